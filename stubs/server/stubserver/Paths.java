// Part of the stand-in for the clinic's server (see ClinicServer): the paths of DataInterface under /user,
// /hospitalZone and /appointment, and the helpers that ConsultPaths (the /consult paths) shares.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stubserver.ClinicServer.Answer;
import stubserver.ClinicServer.Request;

import static stubserver.ClinicServer.fail;
import static stubserver.ClinicServer.ok;
import static stubserver.ClinicServer.page;

final class Paths {

    static final String[] DAY_TIMES = {"上午", "下午", "晚上"};
    static final String[] WEEK = {"一", "二", "三", "四", "五", "六", "日"};
    static final String[] TYPE_NAMES = {"", "普通号", "专家号", "特需号"};
    static final String[] TYPE_PRICES = {"", "10", "30", "100"};
    static final String[] USER_KEYS = {"id", "name", "user_name", "head", "sex", "birth", "code_id", "dot"};
    static final String[] PATIENT_KEYS = {"id", "name", "sex", "age", "phone", "code_id"};
    static final String[] APPOINT_KEYS = {"id", "status", "order_status", "head", "doctor_name", "position",
            "office_name", "hospital_name", "addtime", "duan", "type", "type_price", "real_name", "content",
            "disease", "lasthospital", "describe", "cases"};
    private static final SecureRandom RANDOM = new SecureRandom();

    private Paths() {
    }

    static void register(ClinicServer s) {
        user(s);
        hospitalZone(s);
        appointment(s);
        ConsultPaths.register(s);
    }

    private static void user(ClinicServer s) {
        JSONArray users = s.table("users");
        JSONArray patients = s.table("patients");
        s.on("/user/getPhoneCode", r -> {
            if (r.get("phone").length() != 11) return fail(-1);
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            System.out.println("短信验证码 " + r.get("phone") + ": " + code);
            s.table("codes").add(row("phone", r.get("phone"), "code", code));
            Answer a = ok("");
            a.extra.put("code", md5(code));
            return a;
        });
        s.on("/user/regist", r -> {
            String phone = r.get("phone");
            if (phone.length() != 11 || r.get("password").isEmpty()) return fail(-3);
            // The code must be one sent to this phone by /user/getPhoneCode.
            if (where(s.table("codes"), c -> phone.equals(c.getString("phone")) && r.get("code").equals(c.getString("code"))).isEmpty()) {
                return fail(-3);
            }
            if (find(users, "phone", phone) != null) return fail(-2);
            if (find(users, "name", phone) != null) return fail(-1);
            JSONObject user = row("id", s.newId(), "name", phone, "phone", phone, "password", r.get("password"),
                    "user_name", "", "head", "", "sex", 1, "birth", "", "code_id", "", "dot", 0);
            users.add(user);
            return ok(pick(user, USER_KEYS));
        });
        s.on("/user/login", r -> {
            JSONObject user = find(users, "name", r.get("loginName"));
            if (user == null) user = find(users, "phone", r.get("loginName"));
            if (user == null) return fail(-1);
            if (!user.getString("password").equalsIgnoreCase(r.get("password"))) return fail(-2);
            return ok(pick(user, USER_KEYS));
        });
        s.on("/user/getUserInfo", r -> {
            JSONObject user = find(users, "id", r.get("userid"));
            return user == null ? fail(-1) : ok(pick(user, USER_KEYS));
        });
        s.on("/user/suppleData", r -> {
            JSONObject user = find(users, "id", r.get("userid"));
            if (user == null) return fail(-1);
            for (String key : new String[] {"phone", "code_id", "user_name", "birth"}) {
                if (!r.get(key).isEmpty()) user.put(key, r.get(key));
            }
            user.put("sex", r.getInt("sex", user.getIntValue("sex")));
            return ok(user.getString("id"));
        });
        s.on("/user/checkPassword", r -> {
            JSONObject user = find(users, "id", r.get("userid"));
            if (user == null) return fail(-1);
            return user.getString("password").equalsIgnoreCase(r.get("oldpass")) ? ok("") : fail(-2);
        });
        s.on("/user/editPassword", r -> {
            JSONObject user = find(users, "id", r.get("userid"));
            if (user == null || r.get("newpass").isEmpty()) return fail(-1);
            if (!user.getString("password").equalsIgnoreCase(r.get("oldpass"))) return fail(-2);
            user.put("password", r.get("newpass"));
            return ok("");
        });
        s.on("/user/patientList", r ->
                ok(pick(where(patients, p -> r.get("userid").equals(p.getString("userid"))), PATIENT_KEYS)));
        s.on("/user/patientAdd", r -> {
            if (find(users, "id", r.get("userid")) == null || r.get("name").isEmpty()) return fail(-1);
            JSONObject patient = row("id", s.newId(), "userid", r.get("userid"));
            patients.add(putPatient(patient, r));
            return ok(patient.getString("id"));
        });
        s.on("/user/patientEdit", r -> {
            JSONObject patient = find(patients, "id", r.get("id"));
            if (patient == null || !r.get("userid").equals(patient.getString("userid")) || r.get("name").isEmpty()) {
                return fail(-1);
            }
            putPatient(patient, r);
            return ok(patient.getString("id"));
        });
    }

    private static JSONObject putPatient(JSONObject patient, Request r) {
        patient.put("name", r.get("name"));
        patient.put("sex", r.getInt("sex", 1));
        patient.put("age", r.get("age"));
        patient.put("phone", r.get("phone"));
        patient.put("code_id", r.get("code_id"));
        return patient;
    }

    private static void hospitalZone(ClinicServer s) {
        JSONObject hospital = s.store.getJSONObject("hospital");
        JSONArray articles = s.table("articles");
        JSONArray guides = s.table("guides");
        s.on("/hospitalZone/hospitalOverview", r -> ours(s, r) ? ok(hospital.getString("overview")) : fail(-1));
        s.on("/hospitalZone/rollChart", r ->
                ok(pick(where(s.table("ads"), a -> ours(s, r)), "title", "picture", "article_id", "article_type")));
        s.on("/hospitalZone/hArticle", r ->
                page(r, articleItems(s, where(articles, a -> ours(s, r) && a.getString("doctor_id").isEmpty()))));
        s.on("/hospitalZone/dArticle", r ->
                page(r, articleItems(s, where(articles, a -> ours(s, r) && !a.getString("doctor_id").isEmpty()))));
        s.on("/hospitalZone/doctorArticle", r ->
                page(r, articleItems(s, where(articles, a -> r.get("ysqid").equals(a.getString("doctor_id"))))));
        s.on("/hospitalZone/articleDetail", r -> {
            JSONObject article = find(articles, "id", r.get("aid"));
            if (article == null) return fail(-1);
            article.put("read_num", article.getIntValue("read_num") + 1);
            return ok(row("title", article.getString("title"), "doctor_name", doctorName(s, article.getString("doctor_id")),
                    "read_num", article.getString("read_num"), "time", article.getLongValue("time"),
                    "content", article.getString("content")));
        });
        s.on("/hospitalZone/serviceGuide", r -> ok(pick(where(guides, g -> ours(s, r)), "id", "title")));
        s.on("/hospitalZone/serviceGuideDetail", r -> {
            JSONObject guide = find(guides, "id", r.get("id"));
            return guide == null ? fail(-1) : ok(pick(guide, "title", "content"));
        });
        s.on("/hospitalZone/serviceClause", r -> ok(pick(s.store.getJSONObject("terms"), "name", "content")));
    }

    private static List<JSONObject> articleItems(ClinicServer s, List<JSONObject> articles) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject a : articles) {
            items.add(row("id", a.getString("id"), "title", a.getString("title"),
                    "doctor_name", doctorName(s, a.getString("doctor_id")), "time", a.getLongValue("time")));
        }
        return items;
    }

    private static void appointment(ClinicServer s) {
        JSONArray doctors = s.table("doctors");
        JSONArray appoints = s.table("appoints");
        s.on("/appointment/departmentNames", r ->
                ok(pick(where(s.table("departments"), d -> ours(s, r)), "office_id", "office_name")));
        s.on("/appointment/doctorList", r -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject d : where(doctors, d -> ours(s, r)
                    && (r.get("office").isEmpty() || r.get("office").equals(d.getString("office_id")))
                    && (r.get("position").isEmpty() || r.get("position").equals(d.getString("position")))
                    && d.getString("doctor_name").contains(r.get("name")))) {
                rows.add(doctorItem(s, d));
            }
            return page(r, rows);
        });
        s.on("/appointment/doctorIntroduce", r -> {
            JSONObject d = find(doctors, "doctor_id", r.get("ysqid"));
            if (d == null || !ours(s, r)) return fail(-1);
            String id = d.getString("doctor_id");
            JSONObject info = pick(d, "genius", "introduce", "out_info", "disease_require", "area_require", "patient_require");
            info.put("bangzhu", bangzhu(s, id));
            info.put("share_sum", String.valueOf(where(s.table("experiences"), e -> id.equals(e.getString("doctor_id"))).size()));
            info.put("yswz", String.valueOf(where(s.table("articles"), a -> id.equals(a.getString("doctor_id"))).size()));
            info.put("domain", s.store.getJSONObject("hospital").getString("domain"));
            info.put("visit_time", visitTimes(s, d));
            return ok(info);
        });
        s.on("/appointment/submitReserveInfo", r -> {
            JSONObject d = find(doctors, "doctor_id", r.get("doctor_id"));
            if (find(s.table("users"), "id", r.get("userid")) == null || d == null || r.get("real_name").isEmpty()) {
                return fail(-1);
            }
            JSONObject slot = find(visitTimes(s, d), "id", r.get("time_id"));
            if (slot == null) return fail(-1);
            if (slot.getIntValue("status") == 0) return fail(-2);
            JSONObject doctor = doctorItem(s, d);
            JSONObject appoint = row("id", s.newId(), "userid", r.get("userid"), "doctor_id", d.getString("doctor_id"),
                    "time_id", slot.getString("id"), "status", 1, "order_status", 0, "head", doctor.getString("head"),
                    "doctor_name", doctor.getString("doctor_name"), "position", doctor.getString("position"),
                    "office_name", doctor.getString("office_name"),
                    "hospital_name", s.store.getJSONObject("hospital").getString("name"),
                    "addtime", LocalDate.parse(slot.getString("time_name1")).atStartOfDay(ZoneId.systemDefault()).toEpochSecond(),
                    "duan", DAY_TIMES[slot.getIntValue("day_time") - 1], "type", slot.getIntValue("type"),
                    "type_price", slot.getString("type_price"), "real_name", r.get("real_name"),
                    "sex", r.getInt("sex", 1), "age", r.get("age_1") + r.get("age_2"), "phone", r.get("phone"),
                    "code_id", r.get("code_id"), "is_old", r.get("is_old"));
            for (String key : new String[] {"content", "disease", "lasthospital", "describe", "cases"}) {
                appoint.put(key, r.get(key));
            }
            appoints.add(0, appoint);
            if ("0".equals(r.get("is_old"))) {
                s.table("patients").add(row("id", s.newId(), "userid", r.get("userid"), "name", r.get("real_name"),
                        "sex", appoint.get("sex"), "age", appoint.get("age"), "phone", r.get("phone"), "code_id", r.get("code_id")));
            }
            return ok(appoint.getString("id"));
        });
        s.on("/appointment/reserveList", r ->
                ok(pick(where(appoints, a -> r.get("userid").equals(a.getString("userid"))), APPOINT_KEYS)));
        s.on("/appointment/viewReserveDetail", r -> {
            JSONObject appoint = find(appoints, "id", r.get("id"));
            if (appoint == null || !(r.get("userid").isEmpty() || r.get("userid").equals(appoint.getString("userid")))) {
                return fail(-1);
            }
            return ok(pick(appoint, APPOINT_KEYS));
        });
        s.on("/appointment/reserveCancel", r -> {
            JSONObject appoint = find(appoints, "id", r.get("id"));
            if (appoint == null || !r.get("userid").equals(appoint.getString("userid"))) return fail(-1);
            appoint.put("status", 3);
            return ok(appoint.getString("id"));
        });
        s.on("/appointment/uploads", r -> r.file == null ? fail(-1) : ok("http://" + r.host + store(s, r)));
    }

    /** The doctor as the lists show him (entity Doctor). */
    static JSONObject doctorItem(ClinicServer s, JSONObject d) {
        JSONObject office = find(s.table("departments"), "office_id", d.getString("office_id"));
        JSONObject item = pick(d, "doctor_id", "doctor_name", "head", "position", "genius", "lastLoginTime");
        item.put("office_name", office == null ? "" : office.getString("office_name"));
        item.put("bangzhu", bangzhu(s, d.getString("doctor_id")));
        return item;
    }

    /** How many consultations the doctor has answered. */
    static String bangzhu(ClinicServer s, String doctorId) {
        return String.valueOf(where(s.table("questions"),
                q -> doctorId.equals(q.getString("doctor_id")) && ConsultPaths.firstAnswer(q) != null).size());
    }

    static String doctorName(ClinicServer s, String doctorId) {
        JSONObject d = find(s.table("doctors"), "doctor_id", doctorId);
        return d == null ? "" : d.getString("doctor_name");
    }

    /**
     * The 21 slots of today and the next six days, three a day. The doctor's schedule holds one
     * text per weekday (Monday first), one character per half-day: 0 no clinic, 1-3 the type of
     * number, a-c the same types already fully booked. A slot is also full once quota bookings
     * that are not cancelled hold it.
     */
    static JSONArray visitTimes(ClinicServer s, JSONObject d) {
        JSONArray slots = new JSONArray();
        int quota = s.store.getJSONObject("hospital").getIntValue("quota");
        LocalDate today = LocalDate.now();
        for (int day = 0; day < 7; day++) {
            LocalDate date = today.plusDays(day);
            int weekday = date.getDayOfWeek().getValue() - 1;
            String plan = d.getJSONArray("schedule").getString(weekday);
            for (int half = 0; half < 3; half++) {
                char c = plan.charAt(half);
                int type = c >= 'a' ? c - 'a' + 1 : c - '0';
                String id = d.getString("doctor_id") + "-" + date.format(DateTimeFormatter.BASIC_ISO_DATE) + "-" + (half + 1);
                int booked = where(s.table("appoints"), a -> id.equals(a.getString("time_id")) && a.getIntValue("status") != 3).size();
                slots.add(row("id", id, "day_name", WEEK[weekday], "time_name1", date.toString(), "day_time", half + 1,
                        "type", type, "type_name", TYPE_NAMES[type], "type_price", TYPE_PRICES[type],
                        "status", type != 0 && c < 'a' && booked < quota ? 1 : 0));
            }
        }
        return slots;
    }

    /** Keeps an upload's bytes under a new /files/upload/ path and returns that path. */
    static String store(ClinicServer s, Request r) {
        String name = r.fileName == null ? "" : r.fileName;
        String path = "/files/upload/" + s.newId() + (name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg");
        s.files.put(path, r.file);
        return path;
    }

    /** True when the request names no hospital (hid or yyid) or this clinic. */
    static boolean ours(ClinicServer s, Request r) {
        String hid = r.get("hid").isEmpty() ? r.get("yyid") : r.get("hid");
        return hid.isEmpty() || hid.equals(s.store.getJSONObject("hospital").getString("id"));
    }

    static JSONObject find(List<?> table, String key, String value) {
        for (Object o : table) {
            JSONObject row = (JSONObject) o;
            if (!value.isEmpty() && value.equals(row.getString(key))) return row;
        }
        return null;
    }

    static List<JSONObject> where(JSONArray table, Predicate<JSONObject> test) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object o : table) {
            if (test.test((JSONObject) o)) rows.add((JSONObject) o);
        }
        return rows;
    }

    static JSONObject pick(JSONObject source, String... keys) {
        JSONObject out = new JSONObject(true);
        for (String key : keys) out.put(key, source.get(key));
        return out;
    }

    static List<JSONObject> pick(List<JSONObject> rows, String... keys) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject row : rows) out.add(pick(row, keys));
        return out;
    }

    static JSONObject row(Object... pairs) {
        JSONObject out = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) out.put((String) pairs[i], pairs[i + 1]);
        return out;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
