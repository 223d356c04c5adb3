/*
 * Checks the logged-in account's patients through the list, add and edit screens, and the patient
 * chooser of the consult form, against the server's users, patients and questions tables. logIn
 * runs before each test and makes user 7 the current user. The first test passes results back to
 * the list by hand with receiveResult, since the form is a separate Robolectric activity. The
 * second builds consult screens and reads what their submission stored.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalnetix.patient.activity.app.MainActivity;
import com.zalnetix.patient.activity.doctor.DoctorConsultActivity;
import com.zalnetix.patient.activity.user.PatientListActivity;
import com.zalnetix.patient.activity.user.UserUpdateActivity;
import com.zalnetix.patient.entity.Doctor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The account's patients listed, added and edited, and the patient chooser of the forms. */
public class PatientTest extends AppTest {

    @Before
    public void logIn() {
        // The user row and the saved id must match, so that the app's requests run as user 7.
        server.table("users").add(JSON.parseObject("{\"id\":\"7\",\"name\":\"13800000000\",\"phone\":\"13800000000\"}"));
        WdfApplication.saveUserId("7");
        WdfApplication.setLogined(true);
    }

    @Test
    public void patientsAreAddedAndEditedAndTheListReloads() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 3)).setup().get();
        main.findViewById(R.id.userPatientListLayout).performClick();
        PatientListActivity list = next(main, PatientListActivity.class);
        // With no patients, the list shows this toast instead of rows.
        waitForToast("暂无就诊人信息");

        list.findViewById(R.id.add_patient_btn).performClick();
        UserUpdateActivity form = next(list, UserUpdateActivity.class);
        // The ID's check digit is wrong, so saving stops at the validation toast and the patients
        // table stays empty.
        fill(form, "张三", "13900000001", R.id.userMaleRbn, "30", 0, "110105194912310021");
        form.findViewById(R.id.save_user_data).performClick();
        waitForToast("身份证号码校验位错误");
        assertEquals(0, server.table("patients").size());
        // Replacing the last character with X makes the check digit valid, the same number
        // RulesTest accepts.
        type(root(form), R.id.userIDNumberEdt, "11010519491231002X");
        save(list, form);
        ListView rows = list.findViewById(R.id.user_patient_list);
        waitUntil(() -> rows.getAdapter().getCount() == 1);

        list.findViewById(R.id.add_patient_btn).performClick();
        form = next(list, UserUpdateActivity.class);
        // Spinner position 1 is the 月 unit, and position 0 is 岁, as the edit form's read-back
        // below shows.
        fill(form, "李四", "13900000002", R.id.userFemaleRbn, "5", 1, "440304198506151237");
        save(list, form);
        waitUntil(() -> rows.getAdapter().getCount() == 2);
        // Clicking a row opens the form in edit mode, prefilled from that patient.
        rows.performItemClick(row(rows, 1), 1, 1);
        form = next(list, UserUpdateActivity.class);
        assertEquals("编辑就诊人", text(root(form), R.id.titleBar_title));
        assertEquals("李四|5|月", text(root(form), R.id.userRealNameEdt) + "|" + text(root(form), R.id.userAgeEdt) + "|"
                + ((Spinner) form.findViewById(R.id.ageUnitSpinner)).getSelectedItem());
        fill(form, "李四四", "13900000003", R.id.userMaleRbn, "6", 0, "440304198506151237");
        save(list, form);
        waitUntil(() -> line(row(rows, 1)).equals("李四四 男 6岁 13900000003"));
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("张三 男 30岁 13900000001", line(row(rows, 0)));
        JSONObject edited = server.table("patients").getJSONObject(1);
        // The server keeps age and unit together, as in "6岁", and stores male as sex "1".
        assertEquals("李四四|6岁|1", edited.getString("name") + "|" + edited.getString("age") + "|" + edited.getString("sex"));

        // Patients gone from the server: the reload empties the list and its cache.
        server.table("patients").clear();
        // The add form is started but never built. An OK result for its intent is delivered
        // directly, which makes the list reload from the emptied table.
        list.findViewById(R.id.add_patient_btn).performClick();
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, null);
        waitUntil(() -> rows.getAdapter().getCount() == 0);
        // A new list screen is checked without waiting, so its empty adapter shows that the cached
        // patients were cleared as well.
        PatientListActivity again = Robolectric.buildActivity(PatientListActivity.class).setup().get();
        assertEquals(0, ((ListView) again.findViewById(R.id.user_patient_list)).getAdapter().getCount());
    }

    @Test
    public void chooserTakesAChosenPatientOrTheNewPatientForm() {
        // With one stored patient, the chooser grid holds two items, the patient at 0 and the
        // new-patient entry at 1, which is the count that consult waits for.
        server.table("patients").add(JSON.parseObject("{\"id\":\"p1\",\"userid\":\"7\",\"name\":\"王五\",\"sex\":0,"
                + "\"age\":\"8岁\",\"phone\":\"13900000004\",\"code_id\":\"320102201602290011\"}"));

        DoctorConsultActivity consult = consult();
        // Picking the new-patient entry puts one form view into the container, and picking the
        // stored patient removes it again.
        pick(consult, 1);
        ViewGroup container = consult.findViewById(R.id.patient_info_container);
        assertEquals(1, container.getChildCount());
        pick(consult, 0);
        assertEquals(0, container.getChildCount());
        AdapterView<?> grid = consult.findViewById(R.id.patients_gv);
        assertTrue(grid.getAdapter().getView(0, null, grid).isSelected());
        submit(consult);
        // An existing patient is sent with is_old 1.
        assertEquals("王五|8岁|0|1", question());

        consult = consult();
        pick(consult, 1);
        View form = consult.findViewById(R.id.patient_info_container);
        type(form, R.id.apv_patient_name, "赵六");
        type(form, R.id.apv_patient_phone, "13900000005");
        form.findViewById(R.id.apv_patient_male).performClick();
        type(form, R.id.apv_patient_age, "3");
        ((Spinner) form.findViewById(R.id.apv_patient_ageUnit)).setSelection(1);
        type(form, R.id.apv_patient_ID, "110101199003074477");
        submit(consult);
        // A new patient is sent with is_old 0 and its age joined to its unit. The submission also
        // stores the patient as a second row.
        assertEquals("赵六|3月|1|0", question());
        assertEquals("赵六", server.table("patients").getJSONObject(1).getString("name"));
    }

    /**
     * The decor view lets type and text search the whole window, title bar included.
     */
    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * `sex` is the id of a radio button to click, and `unit` is a spinner position.
     */
    private static void fill(UserUpdateActivity form, String name, String phone, int sex, String age, int unit, String id) {
        type(root(form), R.id.userRealNameEdt, name);
        type(root(form), R.id.userPhoneEdt, phone);
        form.findViewById(sex).performClick();
        type(root(form), R.id.userAgeEdt, age);
        ((Spinner) form.findViewById(R.id.ageUnitSpinner)).setSelection(unit);
        type(root(form), R.id.userIDNumberEdt, id);
    }

    /** Saves the form and hands its result back to the list, which reloads (the caller waits for it). */
    private static void save(PatientListActivity list, UserUpdateActivity form) {
        form.findViewById(R.id.save_user_data).performClick();
        waitUntil(form::isFinishing);
        // The form's own intent names the request the list started, so the list gets the form's
        // result code as though it had returned normally.
        shadowOf(list).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
    }

    private static View row(ListView rows, int position) {
        return rows.getAdapter().getView(position, null, rows);
    }

    private static String line(View row) {
        return text(row, R.id.patient_name) + " " + text(row, R.id.userGender) + " " + text(row, R.id.userAge) + " "
                + text(row, R.id.userPhone);
    }

    private DoctorConsultActivity consult() {
        // The first doctor row is turned into a Doctor through its JSON text, so the intent
        // carries the same fields the server holds.
        Doctor doctor = JSON.parseObject(server.table("doctors").getJSONObject(0).toJSONString(), Doctor.class);
        Intent intent = new Intent().putExtra("doctor", doctor);
        DoctorConsultActivity consult = Robolectric.buildActivity(DoctorConsultActivity.class, intent).setup().get();
        AdapterView<?> grid = consult.findViewById(R.id.patients_gv);
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        return consult;
    }

    private static void pick(DoctorConsultActivity consult, int position) {
        AdapterView<?> grid = consult.findViewById(R.id.patients_gv);
        // The item's own view is passed, with position and id both equal to the position.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static void submit(DoctorConsultActivity consult) {
        type(root(consult), R.id.doctorConsultDescEdt, "头晕三天");
        type(root(consult), R.id.doctorConsultHelpEdt, "是否需要复查");
        consult.findViewById(R.id.doctor_consult_btn).performClick();
        // The screen finishes once the question has been submitted, so waiting for isFinishing
        // means the questions table can be read.
        waitUntil(consult::isFinishing);
    }

    /** The last question's patient: name, age, sex and whether it was an existing patient. */
    private String question() {
        JSONObject r = server.table("questions").getJSONObject(0);
        // Each field is joined with "|" so one assertion checks name, age, sex and is_old.
        return r.getString("user_name") + "|" + r.getString("age") + "|" + r.getString("sex") + "|" + r.getString("is_old");
    }
}
