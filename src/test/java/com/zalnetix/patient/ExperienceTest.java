/*
 * Robolectric tests of a doctor's experience list and the form that shares one, run against the
 * server inherited from AppTest while logged in as a user with one patient. The first test loads
 * the list, shares an experience through AddDoctorExpActivity, pulls to refresh and votes on the
 * new row once. The second checks the order in which the form refuses empty fields and that
 * nothing reaches the server.
 */
package com.zalnetix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalnetix.patient.activity.doctor.AddDoctorExpActivity;
import com.zalnetix.patient.activity.doctor.DoctorExpListActivity;
import com.zalnetix.patient.entity.Doctor;
import com.zalnetix.patient.widget.refresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** A doctor's experiences, sharing one and voting on it. */
public class ExperienceTest extends AppTest {

    @Test
    public void sharesAnExperienceAndVotesOnceOnIt() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a phone in use: no list selection to keep in view
        logIn();
        DoctorExpListActivity list = Robolectric.buildActivity(DoctorExpListActivity.class, doctorIntent(DoctorExpListActivity.class)).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.doctor_exp_list);
        ListView lv = pull.getRefreshableView();
        // The wrapped adapter leaves out the footer, so it counts only the three experiences
        // already on the server.
        ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        waitUntil(() -> rows.getCount() == 3);
        assertEquals("高血压", text(rows.getView(0, null, lv), R.id.exp_patientDisease));
        // Position 3 of the outer adapter is the load-more footer. With everything shown, a click
        // only toasts.
        lv.getAdapter().getView(3, null, lv).performClick();
        assertEquals("已全部加载完毕", ShadowToast.getTextOfLatestToast());

        list.findViewById(R.id.share_doctor_experience).performClick();
        AddDoctorExpActivity add = next(list, AddDoctorExpActivity.class);
        View root = add.getWindow().getDecorView();
        assertEquals("张明华", text(root, R.id.addExp_doctorName));
        // Lets the patient grid fill from the server before its first patient, the logged-in
        // user's, is picked.
        settle();
        ((GridView) add.findViewById(R.id.patients_gv)).performItemClick(null, 0, 0);
        type(root, R.id.addExp_diseaseEdt, "心律失常");
        type(root, R.id.addExp_descEdt, "复查心电图后调整了用药。");
        ((Spinner) add.findViewById(R.id.addExp_effectSp)).setSelection(1);
        ((Spinner) add.findViewById(R.id.addExp_typeSp)).setSelection(1);
        add.findViewById(R.id.sendDoctorExpBtn).performClick();
        waitForToast("分享成功！");
        assertTrue(add.isFinishing());
        JSONObject e = server.table("experiences").getJSONObject(0);
        // The stored row carries the doctor, the user and patient, the typed disease, and the
        // words chosen at spinner index 1 for effect, method and type.
        assertEquals("101|9001|李桂兰|心律失常|好转|药物治疗|住院", String.join("|", e.getString("doctor_id"), e.getString("userid"),
                e.getString("user_name"), e.getString("name"), e.getString("effect"), e.getString("method"), e.getString("type")));

        // A fake drag down the list, from y 10 through 300 to 600 and then up: a 590-pixel pull
        // that starts a refresh.
        long now = SystemClock.uptimeMillis();
        for (int[] m : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now, m[0], 10, m[1], 0));
        }
        waitForToast("刷新完成");
        // The refresh adds the shared experience as the fourth row, and it is listed first.
        assertEquals(4, rows.getCount());
        View row = rows.getView(0, null, lv);
        assertEquals("心律失常", text(row, R.id.exp_patientDisease));
        assertEquals("(0)", text(row, R.id.exp_usefulNum));
        // The count rises to 1 on screen at once, before the server answers. The server then holds
        // good 1 and a vote row linking the experience, the user and 1.
        row.findViewById(R.id.exp_useful_vote).performClick();
        assertEquals("(1)", text(rows.getView(0, null, lv), R.id.exp_usefulNum));
        waitForToast("投票成功");
        assertEquals(1, e.getIntValue("good"));
        JSONObject vote = server.table("votes").getJSONObject(0);
        assertEquals(e.getString("id") + "|9001|1", String.join("|", vote.getString("cid"), vote.getString("uid"), vote.getString("vote")));
        // A second vote on the same row, even the other kind, is refused on the device: the count
        // stays at 0 and, after settle, the server still holds one vote.
        rows.getView(0, null, lv).findViewById(R.id.exp_unuseful_vote).performClick();
        assertEquals("您已投过票了", ShadowToast.getTextOfLatestToast());
        assertEquals("(0)", text(rows.getView(0, null, lv), R.id.exp_unusefulNum));
        settle();
        assertEquals(1, server.table("votes").size());
    }

    @Test
    public void sharingRefusesEmptyFields() {
        logIn();
        AddDoctorExpActivity add = Robolectric.buildActivity(AddDoctorExpActivity.class, doctorIntent(AddDoctorExpActivity.class)).setup().get();
        View root = add.getWindow().getDecorView();
        View send = add.findViewById(R.id.sendDoctorExpBtn);
        // Each click reports only the first missing item: the disease, then the description, then
        // the patient.
        send.performClick();
        assertEquals("请输入所患疾病", ShadowToast.getTextOfLatestToast());
        type(root, R.id.addExp_diseaseEdt, "高血压");
        send.performClick();
        assertEquals("请输入您的就医经验", ShadowToast.getTextOfLatestToast());
        type(root, R.id.addExp_descEdt, "按时服药");
        send.performClick();
        assertEquals("请选择或添加一个患者", ShadowToast.getTextOfLatestToast());
        settle();
        // None of the refused sends reached the server, so only the three experiences already
        // there remain.
        assertEquals(3, server.table("experiences").size());
    }

    private Intent doctorIntent(Class<?> screen) {
        // The first doctor row on the server becomes a Doctor through a JSON round trip.
        Doctor doctor = JSON.parseObject(server.table("doctors").getJSONObject(0).toJSONString(), Doctor.class);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("doctor", doctor);
    }

    /** Registers user 9001 with patient 李桂兰 on the server and saves it as logged in, as LoginActivity does. */
    private void logIn() {
        server.table("users").add(new JSONObject().fluentPut("id", "9001").fluentPut("name", "13800138000")
                .fluentPut("phone", "13800138000").fluentPut("password", "x"));
        server.table("patients").add(new JSONObject().fluentPut("id", "9101").fluentPut("userid", "9001")
                .fluentPut("name", "李桂兰").fluentPut("sex", 0).fluentPut("age", "65岁")
                .fluentPut("phone", "13700137000").fluentPut("code_id", "440304199002150024"));
        // The saved id must match the rows above, which is why 9001 and the patient's name appear
        // in the stored experience.
        WdfApplication.saveUserId("9001");
        WdfApplication.setLogined(true);
    }
}
