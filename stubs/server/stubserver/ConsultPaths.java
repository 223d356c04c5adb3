// Part of the stand-in for the clinic's server (see ClinicServer): the /consult paths of DataInterface
// (questions with their answers and follow-ups, check-ins, experiences and votes, picture uploads).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.ClinicServer.Request;

import static stubserver.ClinicServer.fail;
import static stubserver.ClinicServer.ok;
import static stubserver.ClinicServer.page;
import static stubserver.Paths.find;
import static stubserver.Paths.now;
import static stubserver.Paths.ours;
import static stubserver.Paths.pick;
import static stubserver.Paths.row;
import static stubserver.Paths.where;

final class ConsultPaths {

    private static final String[] PATIENT_FIELDS = {"user_name", "phone", "code_id", "is_old"};

    private ConsultPaths() {
    }

    static void register(ClinicServer s) {
        JSONArray users = s.table("users");
        JSONArray doctors = s.table("doctors");
        JSONArray questions = s.table("questions");
        JSONArray experiences = s.table("experiences");
        s.on("/consult/uploads", r -> r.file == null ? fail(-1) : ok(Paths.store(s, r)));
        s.on("/consult/consultToDoctor", r -> {
            if (find(users, "id", r.get("userid")) == null || r.get("problemDescription").isEmpty()
                    || (!r.get("doctor_id").isEmpty() && find(doctors, "doctor_id", r.get("doctor_id")) == null)) {
                return fail(-1);
            }
            JSONObject q = patient(s, row("id", s.newId(), "person_user_id", r.get("userid"), "doctor_id", r.get("doctor_id")), r);
            for (String key : new String[] {"source_id", "problemDescription", "bangzhu", "loadimg"}) q.put(key, r.get(key));
            q.put("addtime", now());
            q.put("answer_list", new JSONArray());
            questions.add(0, q);
            return ok(q.getString("id"));
        });
        s.on("/consult/viewQuestions", r -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject q : where(questions, q -> r.get("userid").equals(q.getString("person_user_id")))) {
                JSONObject d = find(doctors, "doctor_id", q.getString("doctor_id"));
                JSONObject item = pick(q, "id", "doctor_id", "problemDescription", "addtime", "age", "sex");
                item.put("doctor_name", d == null ? "" : d.getString("doctor_name"));
                item.put("head", d == null ? "" : d.getString("head"));
                item.put("isask", firstAnswer(q) == null ? 0 : 1);
                rows.add(item);
            }
            return ok(rows);
        });
        s.on("/consult/viewQuestionDetail", r -> {
            JSONObject q = find(questions, "id", r.get("id"));
            if (q == null) return fail(-1);
            JSONObject question = pick(q, "id", "sex", "age", "addtime", "problemDescription", "bangzhu", "person_user_id", "loadimg");
            return ok(row("question_info", question, "answer_list", q.getJSONArray("answer_list"), "user_mark", 1));
        });
        s.on("/consult/seekAsk", r -> {
            JSONObject q = find(questions, "id", r.get("id"));
            if (q == null || !r.get("userid").equals(q.getString("person_user_id")) || r.get("content").isEmpty()) {
                return fail(-1);
            }
            JSONObject line = row("id", s.newId(), "type", 1, "content", r.get("content"), "picture", r.get("loadimg"), "time", now());
            q.getJSONArray("answer_list").add(line);
            return ok(line.getString("id"));
        });
        s.on("/consult/viewConsultFromDoctor", r -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject q : where(questions, q -> r.get("doctor_id").equals(q.getString("doctor_id")))) {
                JSONObject answer = firstAnswer(q);
                if (answer == null) continue;
                rows.add(row("question_info", row("id", q.getString("id"), "sex", q.getIntValue("sex") == 1 ? "男" : "女",
                        "age", q.getString("age"), "title", q.getString("bangzhu")), "answer_info", pick(answer, "content", "time")));
            }
            return page(r, rows);
        });
        s.on("/consult/report", r -> {
            if (find(users, "id", r.get("userid")) == null || find(doctors, "doctor_id", r.get("doctor_id")) == null
                    || r.get("disease_name").isEmpty()) {
                return fail(-1);
            }
            JSONObject report = patient(s, row("id", s.newId(), "userid", r.get("userid"), "doctor_id", r.get("doctor_id")), r);
            for (String key : new String[] {"disease_num", "disease_name", "disease_date", "disease_type", "patient_purpose", "loadimg"}) {
                report.put(key, r.get(key));
            }
            report.put("addtime", now());
            s.table("reports").add(0, report);
            return ok(report.getString("id"));
        });
        s.on("/consult/shareList", r -> {
            return page(r, pick(where(experiences, e -> ours(s, r) && r.get("doctor_id").equals(e.getString("doctor_id"))),
                    "id", "name", "content", "good", "bad"));
        });
        s.on("/consult/commentVote", r -> {
            JSONObject e = find(experiences, "id", r.get("cid"));
            int vote = r.getInt("vote", -1);
            if (e == null || find(users, "id", r.get("uid")) == null || (vote != 0 && vote != 1)) return fail(-1);
            JSONArray votes = s.table("votes");
            if (!where(votes, v -> r.get("uid").equals(v.getString("uid")) && r.get("cid").equals(v.getString("cid"))).isEmpty()) {
                return fail(-2);
            }
            votes.add(row("uid", r.get("uid"), "cid", r.get("cid"), "vote", vote));
            String key = vote == 1 ? "good" : "bad";
            e.put(key, e.getIntValue(key) + 1);
            return ok(pick(e, "id", "good", "bad"));
        });
        s.on("/consult/doctorShare", r -> {
            if (find(users, "id", r.get("userid")) == null || find(doctors, "doctor_id", r.get("doctor_id")) == null
                    || r.get("name").isEmpty() || r.get("content").isEmpty()) {
                return fail(-1);
            }
            JSONObject e = patient(s, row("id", s.newId(), "userid", r.get("userid"), "doctor_id", r.get("doctor_id")), r);
            for (String key : new String[] {"name", "content", "effect", "method", "type"}) e.put(key, r.get(key));
            e.put("good", 0);
            e.put("bad", 0);
            e.put("addtime", now());
            experiences.add(0, e);
            return ok(e.getString("id"));
        });
    }

    /**
     * The patient fields of PatientChooser (name as user_name), kept on a question, check-in or experience;
     * a patient entered in the new-patient form (is_old 0) joins the user's patients.
     */
    private static JSONObject patient(ClinicServer s, JSONObject target, Request r) {
        for (String key : PATIENT_FIELDS) target.put(key, r.get(key));
        target.put("sex", r.getInt("sex", 1));
        target.put("age", r.get("age_1") + r.get("age_2"));
        if ("0".equals(r.get("is_old"))) {
            s.table("patients").add(row("id", s.newId(), "userid", r.get("userid"), "name", r.get("user_name"),
                    "sex", target.get("sex"), "age", target.get("age"), "phone", r.get("phone"), "code_id", r.get("code_id")));
        }
        return target;
    }

    /** The doctor's first answer (a chat line whose type is not 1), or null while unanswered. */
    static JSONObject firstAnswer(JSONObject q) {
        for (Object o : q.getJSONArray("answer_list")) {
            if (((JSONObject) o).getIntValue("type") != 1) return (JSONObject) o;
        }
        return null;
    }
}
