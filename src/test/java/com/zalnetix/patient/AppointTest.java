/*
 * Tests that drive booking from a doctor's time slots through the appointment form into the
 * server's appoints table, then the user's appointment list, its detail and cancelling. Before
 * each test, logIn seeds user 500 with one patient and stores that user as logged in. AppTest
 * provides the fresh in-process server and the looper helpers. Views fill in only after requests
 * answered on other threads, so every UI step that sends a request is followed by waitUntil,
 * waitForToast or settle before views or server rows are read.
 */
package com.zalnetix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalnetix.patient.activity.app.MainActivity;
import com.zalnetix.patient.activity.doctor.DoctorAppointActivity;
import com.zalnetix.patient.activity.doctor.DoctorTimesActivity;
import com.zalnetix.patient.activity.user.UserAppointDetailActivity;
import com.zalnetix.patient.activity.user.UserAppointListActivity;
import com.zalnetix.patient.entity.Doctor;
import com.zalnetix.patient.entity.VisitTime;
import com.zalnetix.patient.utils.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Booking an appointment and the user's appointments. */
public class AppointTest extends AppTest {

    @Before
    public void logIn() {
        // Id 500 is the id saved locally below, and the patient row's userid is also 500, so that
        // patient belongs to this user.
        server.table("users").add(JSONObject.parseObject("{\"id\":\"500\",\"name\":\"13800000000\",\"phone\":\"13800000000\"}"));
        server.table("patients").add(JSONObject.parseObject(
                "{\"id\":\"600\",\"userid\":\"500\",\"name\":\"李四\",\"sex\":1,\"age\":\"30岁\",\"phone\":\"13900000000\",\"code_id\":\"110101199001011234\"}"));
        // Storing the id and the logged-in flag replaces a pass through a login screen; the
        // screens under test read these two values.
        WdfApplication.saveUserId("500");
        WdfApplication.setLogined(true);
    }

    /** A bookable slot of the doctor's times opens the booking; a patient chosen, the fields, a picture; stored on the server. */
    @Test
    public void booksAnAppointment() throws Exception {
        // The doctor is built in code and passed as the "doctor" extra; the assertions below
        // expect its name back on the booking screen.
        Doctor doctor = new Doctor();
        doctor.setDoctor_id("101");
        doctor.setDoctor_name("张明华");
        doctor.setPosition("主任医师");
        doctor.setOffice_name("内科");
        Intent times = new Intent(RuntimeEnvironment.getApplication(), DoctorTimesActivity.class).putExtra("doctor", doctor);
        DoctorTimesActivity timesActivity = Robolectric.buildActivity(DoctorTimesActivity.class, times).setup().get();
        ListView slots = (ListView) timesActivity.findViewById(R.id.doctorTimesList);
        // The adapter appears only once the slot request has answered, so reading items before
        // this wait would fail on null.
        waitUntil(() -> slots.getAdapter() != null);
        // Finds the first slot whose status is 1. The loop has no upper bound, so the server must
        // return at least one such slot.
        int open = 0;
        while (((VisitTime) slots.getAdapter().getItem(open)).getStatus() != 1) open++;
        VisitTime slot = (VisitTime) slots.getAdapter().getItem(open);
        // Builds a fresh row view for that position and clicks its button; that click starts
        // DoctorAppointActivity, which next() then builds from the started intent.
        slots.getAdapter().getView(open, null, slots).findViewById(R.id.appointToday).performClick();
        DoctorAppointActivity activity = next(timesActivity, DoctorAppointActivity.class);
        View root = activity.getWindow().getDecorView();
        // Lets the booking screen's own requests answer, so the patient grid below has its final
        // count.
        settle();
        assertEquals("张明华", text(root, R.id.doctor_appoint_name));
        // Expected form: time_name1, two spaces, 星期 and day_name. The check uses startsWith
        // because more text may follow.
        assertTrue(text(root, R.id.doctor_appoint_time).startsWith(slot.getTime_name1() + "  星期" + slot.getDay_name()));
        assertEquals(slot.getType_price() + "元", text(root, R.id.doctor_appoint_price));

        GridView patients = (GridView) root.findViewById(R.id.patients_gv);
        // The server holds one patient for user 500, yet the grid counts 2, so the grid holds one
        // item besides the patients.
        assertEquals(2, patients.getAdapter().getCount());
        // Position 0 is the seeded patient, whose name must reach the stored appointment as
        // real_name.
        patients.performItemClick(null, 0, 0);
        type(root, R.id.lasthospital_edt, "市一院");
        type(root, R.id.describe_edt, "胸闷一周");
        // This first send has no disease, so it is refused at once with the disease prompt. The
        // toast is read without waiting because the check runs before any request.
        root.findViewById(R.id.userSendAppointBtn).performClick();
        assertEquals("请输入所患疾病", ShadowToast.getTextOfLatestToast());
        type(root, R.id.disease_edt, "高血压");

        // A real 8×8 PNG is written to the cache so the upload gets a decodable file; its path
        // goes back under "pic_path".
        File picture = new File(activity.getCacheDir(), "case.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        root.findViewById(R.id.appoint_addUserImg).performClick();
        // The add button starts an activity for result; the test answers that start directly
        // instead of running the picker screen.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("pic_path", picture.getPath()));
        waitForToast("图片上传成功！");
        assertEquals(1, ((GridView) root.findViewById(R.id.appoint_user_imgs)).getAdapter().getCount());

        // Now every field passes, so the request goes out; the success toast and finish only
        // follow the server's answer.
        root.findViewById(R.id.userSendAppointBtn).performClick();
        waitForToast("预约成功！");
        assertTrue(activity.isFinishing());
        // Index 0 works because each test gets a new ClinicServer, so this booking is the only
        // appoint row.
        JSONObject stored = server.table("appoints").getJSONObject(0);
        assertEquals("李四", stored.getString("real_name"));
        assertEquals(slot.getId(), stored.getString("time_id"));
        // No purpose was picked, so the stored content is the first entry of the appoint_purpose
        // array.
        assertEquals(activity.getResources().getStringArray(R.array.appoint_purpose)[0], stored.getString("content"));
        assertEquals("高血压", stored.getString("disease"));
        assertEquals("市一院", stored.getString("lasthospital"));
        assertEquals("胸闷一周", stored.getString("describe"));
        // The stored case is the uploaded file's URL with a numeric name, not the local cache
        // path.
        assertTrue(stored.getString("cases").matches("http://.*/files/upload/\\d+\\.png"));
    }

    /** From the user tab, the list hides cancelled ones; the detail; cancel after confirming, the list reloads empty. */
    @Test
    public void showsAndCancelsAppointments() {
        // Same seconds value as addtime in appoint(), so the expected time text is computed with
        // the app's DateUtil instead of being written out.
        long day = 1767225600L;
        // Row 701 has status 3 and row 702 status 1. The list ends up with one row, so the
        // status-3 row is the hidden one.
        server.table("appoints").add(appoint("701", 3));
        server.table("appoints").add(appoint("702", 1));

        // Extra index 3 opens MainActivity on the tab that holds userAppointLayout.
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
        main.findViewById(R.id.userAppointLayout).performClick();
        UserAppointListActivity list = next(main, UserAppointListActivity.class);
        ListView listView = (ListView) list.findViewById(R.id.user_appoint_list);
        waitUntil(() -> listView.getAdapter().getCount() > 0);
        // waitUntil returns on the first row; settle lets the remaining requests finish so the
        // exact count is stable.
        settle();
        assertEquals(1, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("李四", text(row, R.id.appointRealName));
        assertEquals("预约申请中", text(row, R.id.appointStatus));
        // Date string, a space, the weekday, a space, then duan from the seeded row.
        assertEquals(DateUtil.getDateToString(day) + " " + DateUtil.getWeek(day) + " 上午", text(row, R.id.appointTime));

        row.findViewById(R.id.appointItem).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        // The list later takes the detail's result back under this request code (see receiveResult
        // below).
        assertEquals(819, opened.requestCode);
        UserAppointDetailActivity detail = Robolectric.buildActivity(UserAppointDetailActivity.class, opened.intent).setup().get();
        View root = detail.getWindow().getDecorView();
        assertEquals("张明华", text(root, R.id.appointDetail_doctorName));
        assertEquals("专家号", text(root, R.id.appointDetail_type));
        assertEquals("30元", text(root, R.id.appointDetail_price));
        assertEquals("李四", text(root, R.id.appointDetail_patientName));
        assertEquals("复诊", text(root, R.id.appointDetail_purpose));
        assertEquals("高血压", text(root, R.id.appointDetail_disease));
        assertEquals("市一院", text(root, R.id.appointDetail_lastHospital));
        assertEquals("胸闷一周", text(root, R.id.appointDetail_describe));
        // cases holds two URLs joined by '|', so the detail lays out two image views.
        assertEquals(2, ((LinearLayout) root.findViewById(R.id.appointDetail_imgs_ll)).getChildCount());

        // Cancel only opens a confirm dialog; the request is sent by the dialog's confirm button.
        root.findViewById(R.id.cancel_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_btn).performClick();
        waitForToast("取消预约成功！");
        assertTrue(detail.isFinishing());
        // Row 702 sits at index 1. After cancelling, its status becomes 3, the same as the hidden
        // row 701.
        assertEquals(3, server.table("appoints").getJSONObject(1).getIntValue("status"));

        // Robolectric does not pass results between activities, so the detail's result code and
        // intent are handed to the list by hand; that triggers the reload.
        shadowOf(list).receiveResult(opened.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        View hint = list.findViewById(R.id.noAppointHint);
        waitUntil(() -> hint.getVisibility() == View.VISIBLE);
        // Both rows now have status 3, so the reload shows none and the empty hint appears.
        assertEquals(0, listView.getAdapter().getCount());
    }

    /**
     * A stored appointment of user 500 with doctor 101 and the given status. Its fields match what
     * the detail assertions expect.
     */
    private static JSONObject appoint(String id, int status) {
        return JSONObject.parseObject("{\"id\":\"" + id + "\",\"userid\":\"500\",\"doctor_id\":\"101\",\"status\":" + status
                + ",\"order_status\":0,\"head\":\"/files/seed/doctor101.png\",\"doctor_name\":\"张明华\",\"position\":\"主任医师\","
                + "\"office_name\":\"内科\",\"hospital_name\":\"示例诊所\",\"addtime\":1767225600,\"duan\":\"上午\",\"type\":2,"
                + "\"type_price\":\"30\",\"real_name\":\"李四\",\"content\":\"复诊\",\"disease\":\"高血压\",\"lasthospital\":\"市一院\","
                + "\"describe\":\"胸闷一周\",\"cases\":\"http://api.clinic.example/files/upload/1.png|http://api.clinic.example/files/upload/2.png\"}");
    }

}
