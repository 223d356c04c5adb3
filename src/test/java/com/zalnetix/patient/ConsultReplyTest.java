/*
 * Tests for the user's consultation list and its detail chat with follow-up questions, a doctor's
 * list of answered consultations with paging and pull-to-refresh, and the check-in report.
 * question() seeds rows asked by user 9001, the id that logIn stores, so the user screens find
 * them. doctor() turns the server's first doctors row into the intent extra, so those screens show
 * data the server already holds. Every screen loads over the stub server, so assertions wait with
 * waitUntil or waitForToast before reading views or server tables.
 */
package com.zalnetix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalnetix.patient.activity.app.LoginActivity;
import com.zalnetix.patient.activity.doctor.DoctorConsultActivity;
import com.zalnetix.patient.activity.doctor.DoctorConsultListActivity;
import com.zalnetix.patient.activity.doctor.DoctorTimesActivity;
import com.zalnetix.patient.activity.doctor.PatientCheckinActivity;
import com.zalnetix.patient.activity.user.UserConsultDetailActivity;
import com.zalnetix.patient.activity.user.UserConsultListActivity;
import com.zalnetix.patient.entity.Doctor;
import com.zalnetix.patient.widget.refresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** My consultations with their chat and follow-ups, a doctor's answered consultations, the check-in. */
public class ConsultReplyTest extends AppTest {
    /**
     * One answer line of type 0; the chat shows it under the doctor-reply label (checked by the
     * first chatLine assertion).
     */
    private static final String ANSWER = "[{\"type\":0,\"content\":\"多喝水\",\"time\":1748003600}]";

    @Test
    public void myConsultationsChatAndFollowUp() throws Exception {
        // The first screen is built while no question exists, to see the empty hint. The questions
        // are added afterwards and a second screen is built, because the first has already loaded.
        logIn();
        UserConsultListActivity empty = Robolectric.buildActivity(UserConsultListActivity.class).setup().get();
        waitUntil(() -> empty.findViewById(R.id.noConsultHint).getVisibility() == View.VISIBLE);
        // Two paths joined by '|' in loadimg show up as two pictures in the detail.
        server.table("questions").add(question("701", "101", ANSWER).fluentPut("loadimg", "/files/a.png|/files/b.png"));
        // No doctor and no answers, so this row's title is the waiting text instead of a doctor
        // name.
        server.table("questions").add(question("702", "", "[]"));
        UserConsultListActivity screen = Robolectric.buildActivity(UserConsultListActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.useConsultList);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("等待推荐医生", text(list.getAdapter().getView(1, null, list), R.id.consult_title));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张明华", text(row, R.id.consult_title));
        row.findViewById(R.id.user_consult_item).performClick();
        UserConsultDetailActivity detail = next(screen, UserConsultDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        // The detail fills its text only after its own request answers.
        waitUntil(() -> !text(root, R.id.user_consult_question).isEmpty());
        // Title = sex 1 shown as 男, two spaces, age, in parentheses, then bangzhu; the question
        // text is problemDescription.
        assertEquals("(男  30岁)要吃药吗|咳嗽一周", text(root, R.id.user_consult_title) + "|" + text(root, R.id.user_consult_question));
        assertEquals(2, ((AdapterView<?>) detail.findViewById(R.id.consultDetailImgs)).getAdapter().getCount());
        ListView chat = (ListView) detail.findViewById(R.id.userConsultAnswerList);
        assertEquals("医生回复|多喝水", chatLine(chat, 0));

        // A picture is attached before the first follow-up, so that follow-up must carry it.
        addPicture(detail, R.id.consultMoreQImgBtn);
        type(root, R.id.moreQuestionEdt, "还咳");
        detail.findViewById(R.id.sendMoreQuestionBtn).performClick();
        // The chat grows from 1 to 2 lines once the server has taken the follow-up.
        waitUntil(() -> chat.getAdapter().getCount() == 2);
        assertEquals("我的追问|还咳", chatLine(chat, 1));
        JSONObject line = server.table("questions").getJSONObject(3).getJSONArray("answer_list").getJSONObject(1);
        assertTrue(line.getString("picture").matches("/files/upload/\\d+\\.png"));
        // The input is emptied after a successful send.
        assertEquals("", text(root, R.id.moreQuestionEdt));
        type(root, R.id.moreQuestionEdt, "好多了");
        detail.findViewById(R.id.sendMoreQuestionBtn).performClick();
        waitUntil(() -> chat.getAdapter().getCount() == 3);
        // The second follow-up attaches nothing, so the first one's picture is not reused and an
        // empty string is stored.
        assertEquals("", server.table("questions").getJSONObject(3).getJSONArray("answer_list").getJSONObject(2).getString("picture"));
    }

    @Test
    public void doctorsAnsweredConsultations() {
        // Nine answered questions for doctor 101, ids "710" to "718" built by string
        // concatenation, plus 720 with no answers.
        for (int i = 0; i < 9; i++) server.table("questions").add(question("71" + i, "101", ANSWER));
        server.table("questions").add(question("720", "101", "[]"));
        DoctorConsultListActivity screen = Robolectric.buildActivity(DoctorConsultListActivity.class, doctor(DoctorConsultListActivity.class)).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.doctor_consult_list);
        // The inner ListView's adapter also counts the load-more footer as its last position.
        ListView list = pull.getRefreshableView();
        waitUntil(() -> list.getAdapter().getCount() == 11);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("(男 58岁)需要吃药吗？|建议先连续监测一周血压并低盐饮食。", text(row, R.id.patient_question) + "|" + text(row, R.id.doctor_answer));
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // One footer click loads the next page (11 to 13).
        footer.performClick();
        waitUntil(() -> list.getAdapter().getCount() == 13);
        footer.performClick();
        // Read right after the click without waiting, so the end of the list is known without a
        // new request.
        assertEquals("已全部加载完毕", ShadowToast.getTextOfLatestToast());
        // Scrolling back to the top and settling first makes the drag start a refresh instead of a
        // scroll.
        list.setSelection(0);
        settle();
        // A pull that fails hides the footer; the next pull brings rows and the footer back.
        String port = System.getProperty("http.proxyPort");
        // Port 1 is not the stub server's port, so the refresh fails with the network toast; the
        // saved port is restored before the next pull.
        System.setProperty("http.proxyPort", "1");
        pull(pull);
        waitForToast("联网异常，请检查您的网络设置");
        assertEquals(View.GONE, footer.getVisibility());
        System.setProperty("http.proxyPort", port);
        pull(pull);
        waitForToast("刷新完成");
        // A successful refresh starts from the first page again, so the count drops back to 11.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, footer.getVisibility());

        // The row view was built before the refresh but still opens the detail for its question.
        row.findViewById(R.id.doctor_consult_item).performClick();
        UserConsultDetailActivity detail = next(screen, UserConsultDetailActivity.class);
        ListView chat = (ListView) detail.findViewById(R.id.userConsultAnswerList);
        waitUntil(() -> chat.getAdapter() != null);
        assertEquals("我的追问|监测一周平均145/92。", chatLine(chat, 1));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.consultImgsHint).getVisibility());

        // For each of the three buttons, being logged out leads to LoginActivity and being logged
        // in leads to the matching screen. getNextStartedActivity consumes each intent, so every
        // assertion sees only the start just made.
        int[] buttons = {R.id.consult_doctor, R.id.check_doctor, R.id.registered_doctor};
        Class<?>[] screens = {DoctorConsultActivity.class, PatientCheckinActivity.class, DoctorTimesActivity.class};
        for (int i = 0; i < 3; i++) {
            WdfApplication.setLogined(false);
            screen.findViewById(buttons[i]).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            WdfApplication.setLogined(true);
            screen.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void checkinReportedWithPicture() throws Exception {
        logIn();
        // logIn adds no patient; this row gives user 9001 one, and the grid then counts 2.
        server.table("patients").add(new JSONObject().fluentPut("id", "9101").fluentPut("userid", "9001").fluentPut("name", "李桂兰")
                .fluentPut("sex", 0).fluentPut("age", "65岁").fluentPut("phone", "13700137000").fluentPut("code_id", "440304199002150024"));
        PatientCheckinActivity screen = Robolectric.buildActivity(PatientCheckinActivity.class, doctor(PatientCheckinActivity.class)).setup().get();
        View root = screen.getWindow().getDecorView();
        assertEquals("张明华", text(root, R.id.patient_check_doctor_name));
        AdapterView<?> patients = (AdapterView<?>) screen.findViewById(R.id.patients_gv);
        waitUntil(() -> patients.getAdapter().getCount() == 2);
        type(root, R.id.disease_name_et, "高血压");
        screen.findViewById(R.id.userCheckinBtn).performClick();
        // The purpose check runs before any request, so the toast is read at once.
        assertEquals("请输入就诊目的", ShadowToast.getTextOfLatestToast());
        type(root, R.id.patient_purpose_et, "复查");
        ((Spinner) screen.findViewById(R.id.disease_type_sp)).setSelection(1);
        patients.performItemClick(null, 0, 0);
        // The file behind this picture holds one byte; only its upload is checked here.
        addPicture(screen, R.id.checkin_addImg);
        screen.findViewById(R.id.userCheckinBtn).performClick();
        waitForToast("报到成功！");
        assertTrue(screen.isFinishing());
        JSONObject r = server.table("reports").getJSONObject(0);
        assertEquals("李桂兰|65岁|高血压|复诊|复查", String.join("|", r.getString("user_name"), r.getString("age"),
                r.getString("disease_name"), r.getString("disease_type"), r.getString("patient_purpose")));
        assertTrue(r.getString("loadimg").matches("/files/upload/\\d+\\.png"));
    }

    /**
     * Every seeded question is asked by user 9001 with sex 1 and age 30岁. answers is parsed as the
     * JSON array stored in answer_list.
     */
    private static JSONObject question(String id, String doctorId, String answers) {
        return new JSONObject().fluentPut("id", id).fluentPut("person_user_id", "9001").fluentPut("doctor_id", doctorId).fluentPut("sex", 1)
                .fluentPut("age", "30岁").fluentPut("problemDescription", "咳嗽一周").fluentPut("bangzhu", "要吃药吗")
                .fluentPut("addtime", 1748000000).fluentPut("answer_list", JSON.parseArray(answers));
    }

    /**
     * The row's first child is the label TextView (reply or follow-up); it is joined by '|' to the
     * line's content.
     */
    private static String chatLine(ListView chat, int i) {
        ViewGroup row = (ViewGroup) chat.getAdapter().getView(i, null, chat);
        return ((TextView) row.getChildAt(0)).getText() + "|" + text(row, R.id.consult_chat_content);
    }

    /**
     * A JSON round trip copies the server's first doctors row into a Doctor, so the extra matches
     * what the server returns.
     */
    private Intent doctor(Class<?> type) {
        Doctor doctor = JSON.parseObject(server.table("doctors").getJSONObject(0).toJSONString(), Doctor.class);
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("doctor", doctor);
    }

    /** Saves user 9001 as logged in, as LoginActivity does. */
    private void logIn() {
        // User row for id 9001, which the question rows and the patient rows point to.
        server.table("users").add(new JSONObject().fluentPut("id", "9001").fluentPut("phone", "13800138000").fluentPut("password", "x"));
        WdfApplication.saveUserId("9001");
        WdfApplication.setLogined(true);
    }

    /** Taps the add button, answers AddPictureActivity with a saved picture and waits for the upload. */
    private static void addPicture(Activity screen, int button) throws Exception {
        // Each call writes p.png anew with one byte and hands back its absolute path as
        // "pic_path".
        screen.findViewById(button).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        Files.write(file.toPath(), new byte[] {1});
        shadowOf(screen).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("pic_path", file.getAbsolutePath()));
        waitForToast("图片上传成功！");
    }
}
