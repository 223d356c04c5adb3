/*
 * Robolectric tests that drive the doctor tab of MainActivity, the doctor home, the times screen
 * and the MyFormView timetable against the server inherited from AppTest. Each test builds its
 * screen from an intent and waits on server answers with waitUntil, settle or waitForToast. It
 * then reads rendered text by view id and checks which activity the shadow recorded as started
 * next. Logging in is done by adding a user row to the server and marking WdfApplication as logged
 * in. A gated button therefore opens LoginActivity first and its real target once logIn has run.
 */
package com.zalnetix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalnetix.patient.activity.app.LoginActivity;
import com.zalnetix.patient.activity.app.MainActivity;
import com.zalnetix.patient.activity.common.ArticleListActivity;
import com.zalnetix.patient.activity.doctor.DoctorAppointActivity;
import com.zalnetix.patient.activity.doctor.DoctorConsultActivity;
import com.zalnetix.patient.activity.doctor.DoctorConsultListActivity;
import com.zalnetix.patient.activity.doctor.DoctorExpListActivity;
import com.zalnetix.patient.activity.doctor.DoctorHomeActivity;
import com.zalnetix.patient.activity.doctor.DoctorTimesActivity;
import com.zalnetix.patient.activity.doctor.PatientCheckinActivity;
import com.zalnetix.patient.activity.doctor.SearchDoctorActivity;
import com.zalnetix.patient.adapter.DoctorTimesAdapter;
import com.zalnetix.patient.entity.Doctor;
import com.zalnetix.patient.entity.VisitTime;
import com.zalnetix.patient.widget.MyFormView;
import com.zalnetix.patient.widget.refresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Finding a doctor, the doctor's home and times, and the timetable rules they rest on. */
public class DoctorTest extends AppTest {

    /** Department and position spinners, pages, name search, refresh, the no-doctor toast; rows and their gated buttons. */
    @Test
    public void findsDoctors() {
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
        // The extra index 1 picks the doctors tab, whose fragment is then found under the tag
        // "tab1".
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
        View root = main.getSupportFragmentManager().findFragmentByTag("tab1").getView();
        Spinner office = (Spinner) root.findViewById(R.id.doctorOffice_sp);
        PullToRefreshListView pull = (PullToRefreshListView) root.findViewById(R.id.doctor_results_lv);
        ListView list = pull.getRefreshableView();
        // Both the department adapter and the first page must be in; the first page holds ten
        // doctors, and the footer click later raises the count to twelve.
        waitUntil(() -> office.getAdapter() != null && names(list).size() == 10);
        // Robolectric's Spinner reports a selection at once and again on layout, so each change sends its
        // query twice: settle() lets the second answer arrive before the next step.
        settle();
        // Five departments, the first of them being the all-departments entry that leaves the
        // filter open.
        assertEquals(5, office.getAdapter().getCount());
        assertEquals("全部科室", office.getAdapter().getItem(0));
        assertEquals("妇产科", office.getAdapter().getItem(4));
        // The footer is the last item of the header-wrapped adapter, and a click on it asks for
        // the next page. Twelve rows after one click means the second page brought two; a second
        // click has nothing left to load and only toasts.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        waitUntil(() -> names(list).size() == 12);
        footer.performClick();
        assertEquals("已全部加载完毕", ShadowToast.getTextOfLatestToast());

        // Department 1 narrows the list to the three doctors whose names are given in the
        // assertion.
        office.setSelection(1);
        waitUntil(() -> names(list).equals(Arrays.asList("张明华", "陈志强", "周涛")));
        settle();
        // A name search inside that department leaves one doctor. The pull-to-refresh then brings
        // back all three, so a refresh keeps the department but drops the searched name.
        search(main, "陈");
        waitUntil(() -> names(list).equals(Arrays.asList("陈志强")));
        pull(pull);
        waitForToast("刷新完成！");
        assertEquals(Arrays.asList("张明华", "陈志强", "周涛"), names(list));
        ((Spinner) root.findViewById(R.id.doctorPosition_sp)).setSelection(1);
        waitUntil(() -> names(list).equals(Arrays.asList("张明华")));
        settle();

        // A fresh row view for position 0; its doctor is id 101, the same doctor that doctor()
        // builds.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.doctor_item_layout).performClick();
        assertEquals("101", doctorOf(started(main, DoctorHomeActivity.class)).getDoctor_id());
        // Consulting is gated: while logged out the click opens LoginActivity, and after logIn the
        // same click opens DoctorConsultActivity with the row's doctor.
        row.findViewById(R.id.doctor_consult).performClick();
        started(main, LoginActivity.class);
        logIn();
        row.findViewById(R.id.doctor_consult).performClick();
        assertEquals("101", doctorOf(started(main, DoctorConsultActivity.class)).getDoctor_id());
        row.findViewById(R.id.doctor_appoint).performClick();
        assertEquals("101", doctorOf(started(main, DoctorTimesActivity.class)).getDoctor_id());

        // The next page of a name search keeps the name; a filter that finds no doctor empties the list,
        // and a new filter drops the name.
        JSONArray doctors = server.table("doctors");
        for (int i = 0; i < 11; i++) {
            doctors.add(((JSONObject) doctors.getJSONObject(0).clone()).fluentPut("doctor_id", "2" + i).fluentPut("doctor_name", (i < 10 ? "张" : "林") + i));
        }
        search(main, "张");
        waitUntil(() -> names(list).size() == 10);
        footer.performClick();
        waitUntil(() -> names(list).size() > 10);
        settle();
        assertEquals(11, names(list).size());
        ((Spinner) root.findViewById(R.id.doctorPosition_sp)).setSelection(4);
        waitForToast("很抱歉，未能找到相关医生");
        settle();
        assertEquals(0, names(list).size());
        ((Spinner) root.findViewById(R.id.doctorPosition_sp)).setSelection(1);
        waitUntil(() -> names(list).size() == 10);
        settle();
        footer.performClick();
        waitUntil(() -> names(list).size() > 10);
        settle();
        assertEquals(12, names(list).size());
    }

    /** The department list that comes after the tab's screen is gone is dropped. */
    @Test
    public void departmentsAfterLeavingAreDropped() {
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 1);
        // The server's lock is held while the tab is created, paused, stopped and destroyed. Any
        // answer the server gives under that same lock can only arrive after the screen is gone.
        // settle then lets the late department list land, and the test fails only if handling it
        // throws.
        synchronized (server) {
            Robolectric.buildActivity(MainActivity.class, tab).setup().pause().stop().destroy();
        }
        settle();
    }

    /** Profile and counts from the server, share, the 7-day timetable, a bookable slot, the links and the login gate. */
    @Test
    public void showsDoctorHome() {
        // The profile from the intent shows at once, but the introduction comes from the server,
        // so its text appearing marks the answer as loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorHomeActivity.class).putExtra("doctor", doctor());
        DoctorHomeActivity home = Robolectric.buildActivity(DoctorHomeActivity.class, intent).setup().get();
        View root = home.getWindow().getDecorView();
        waitUntil(() -> !text(root, R.id.doctorHome_introduce).isEmpty());
        assertEquals("张明华", text(root, R.id.doctorHome_name));
        assertEquals("内科", text(root, R.id.doctorHome_position));
        assertEquals("高血压、冠心病、心力衰竭", text(root, R.id.doctorHome_goodat));
        // The tips label and its text are joined by whitespace of some length, hence the regex.
        assertTrue(text(root, R.id.menzhen_tips).matches("门诊提示：\\s+请携带既往病历及检查结果就诊。"));
        // The counts must equal the rows for doctor 101 in the server tables, as count() works
        // them out.
        assertEquals(count("experiences"), text(root, R.id.doctorHome_Expenerce_num));
        assertEquals(count("articles"), text(root, R.id.doctorHome_Articl_num));
        // The share button starts a chooser, and the text to share sits in the intent wrapped
        // under EXTRA_INTENT.
        root.findViewById(R.id.titleBar_rightIv).performClick();
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("张明华大夫的个人主页：http://www.clinic.example", share.getStringExtra(Intent.EXTRA_TEXT));

        LocalDate today = LocalDate.now();
        ListView day1 = (ListView) root.findViewById(R.id.doctor_day1_lv);
        View head = day1.getAdapter().getView(0, null, day1);
        // getValue runs 1 for Monday to 7 for Sunday, so Monday picks '一' and Sunday '日'. The date
        // cell is the ISO date with its first five characters, the year and dash, cut off.
        assertEquals("周" + "一二三四五六日".charAt(today.getDayOfWeek().getValue() - 1), text(head, R.id.form_cell_text1));
        assertEquals(today.toString().substring(5), text(head, R.id.form_cell_text2));
        int[] days = {R.id.doctor_day1_lv, R.id.doctor_day2_lv, R.id.doctor_day3_lv, R.id.doctor_day4_lv,
                R.id.doctor_day5_lv, R.id.doctor_day6_lv, R.id.doctor_day7_lv};
        ListView column = null;
        int slot = 0;
        // Row 0 of each column is the day head, so only rows 1 to 3 are scanned. Both loops stop
        // at the first slot with status 1, and column keeps the day it was found in.
        for (int d = 0; d < 7 && slot == 0; d++) {
            column = (ListView) root.findViewById(days[d]);
            for (int p = 1; p < 4 && slot == 0; p++) {
                if (((VisitTime) column.getAdapter().getItem(p)).getStatus() == 1) slot = p;
            }
        }
        VisitTime bookable = (VisitTime) column.getAdapter().getItem(slot);
        View cell = column.getAdapter().getView(slot, null, column);
        assertEquals(bookable.getType_name(), text(cell, R.id.form_cell_text1));
        assertEquals(bookable.getType_price() + "元", text(cell, R.id.form_cell_text2));

        // The first click, made while logged out, opens login. After logIn the same click opens
        // DoctorAppointActivity carrying the doctor and that exact slot.
        column.performItemClick(cell, slot, slot);
        started(home, LoginActivity.class);
        logIn();
        column.performItemClick(cell, slot, slot);
        Intent appoint = started(home, DoctorAppointActivity.class);
        assertEquals("101", doctorOf(appoint).getDoctor_id());
        assertEquals(bookable.getId(), ((VisitTime) appoint.getSerializableExtra("visitTime")).getId());
        // Row 0 is the head, and clicking it starts nothing.
        column.performItemClick(null, 0, 0);
        assertNull(shadowOf(home).getNextStartedActivity());

        // Each link on the home opens its own screen. The third one also passes article_from 2 and
        // the doctor's id.
        root.findViewById(R.id.doctorHome_Articl_linear).performClick();
        started(home, DoctorConsultListActivity.class);
        root.findViewById(R.id.doctorHome_Expenerce_linear).performClick();
        started(home, DoctorExpListActivity.class);
        root.findViewById(R.id.doctorHome_jzpj_linear).performClick();
        Intent articles = started(home, ArticleListActivity.class);
        assertEquals(2, articles.getIntExtra("article_from", 0));
        assertEquals("101", articles.getStringExtra("doctor_id"));
        root.findViewById(R.id.doctorHomeFenzhenzixun).performClick();
        started(home, DoctorConsultActivity.class);
        root.findViewById(R.id.doctorHomeDajianDengji).performClick();
        started(home, PatientCheckinActivity.class);
        root.findViewById(R.id.homeRegistered).performClick();
        assertEquals("101", doctorOf(started(home, DoctorTimesActivity.class)).getDoctor_id());
    }

    /** Requirements (无 when empty), the bookable slots, a full one grey 预约已满, a slot opens the booking. */
    @Test
    public void showsDoctorTimes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorTimesActivity.class).putExtra("doctor", doctor());
        DoctorTimesActivity times = Robolectric.buildActivity(DoctorTimesActivity.class, intent).setup().get();
        View root = times.getWindow().getDecorView();
        ListView list = (ListView) root.findViewById(R.id.doctorTimesList);
        waitUntil(() -> list.getAdapter() != null);
        // An empty area requirement is shown as 无, while the other two carry the server's text.
        assertEquals("擅长疾病：高血压", text(root, R.id.doctor_disease_request));
        assertEquals("地区要求：无", text(root, R.id.doctor_area_request));
        assertEquals("患者要求：初诊患者请提前预约", text(root, R.id.doctor_patient_request));
        // 张明华's week: "2b0", "020", "200", "002", "220", "100", "000" (Monday first), b a full 专家号
        assertEquals(8, list.getAdapter().getCount());
        int fullAt = -1;
        int openAt = -1;
        // fullAt ends on the last full slot and openAt on the last open one; the week has one full
        // slot.
        for (int i = 0; i < 8; i++) {
            if (((VisitTime) list.getAdapter().getItem(i)).getStatus() == 0) fullAt = i;
            else openAt = i;
        }
        View full = list.getAdapter().getView(fullAt, null, list);
        // ListView hands a row view made for a full slot on to an open one
        View open = list.getAdapter().getView(openAt, list.getAdapter().getView(fullAt, null, list), list);
        assertEquals("预约已满", text(full, R.id.appointToday));
        assertEquals("星期一", text(full, R.id.appointWeek));
        assertEquals("下午", text(full, R.id.appointDayTime));
        assertEquals("专家号", text(full, R.id.appointType));
        assertEquals("30元", text(full, R.id.appointPrice));
        assertEquals("预约", text(open, R.id.appointToday));
        // An open slot's button starts the booking; the time the row shows must be the slot's
        // time_name1.
        open.findViewById(R.id.appointToday).performClick();
        Intent appoint = started(times, DoctorAppointActivity.class);
        assertEquals("101", doctorOf(appoint).getDoctor_id());
        assertEquals(text(open, R.id.appointTime), ((VisitTime) appoint.getSerializableExtra("visitTime")).getTime_name1());
    }

    /** MyFormView puts slot 3k+r of the 21 in column k, row r+1, under a head of the day and date; DoctorTimesAdapter refuses a full slot. */
    @Test
    public void timetableColumnsAndFullSlots() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyFormView form = new MyFormView(activity);
        List<VisitTime> week = new ArrayList<VisitTime>();
        // Slot i belongs to day i/3 and to row i%3+1, and every third slot has type 0. For
        // example, slot 10 is day 3 (Thursday, column day4), row 2.
        for (int i = 0; i < 21; i++) {
            VisitTime slot = new VisitTime();
            slot.setDay_name("一二三四五六日".substring(i / 3, i / 3 + 1));
            slot.setTime_name1("2026-06-" + (10 + i / 3));
            slot.setType(i % 3 == 2 ? 0 : 1);
            slot.setType_name("号" + i);
            week.add(slot);
        }
        List<VisitTime> picked = new ArrayList<VisitTime>();
        form.setFormItemCallBack(picked::add);
        // A list of 20 is not a full week. It leaves day4 as a head plus three blank slots, with
        // no day name on them.
        form.initDatas(week.subList(0, 20));
        ListView day4 = (ListView) form.findViewById(R.id.doctor_day4_lv);
        assertEquals(4, day4.getAdapter().getCount());
        assertNull(((VisitTime) day4.getAdapter().getItem(1)).getDay_name());
        // With all 21 slots, day4 holds slots 9, 10 and 11. Row 2 shows slot 10's type name. Row 3
        // is slot 11, a type-0 slot, whose cell has no form_cell_text1.
        form.initDatas(week);
        View head = day4.getAdapter().getView(0, null, day4);
        assertEquals("周四", text(head, R.id.form_cell_text1));
        assertEquals("06-13", text(head, R.id.form_cell_text2));
        assertEquals("号10", text(day4.getAdapter().getView(2, null, day4), R.id.form_cell_text1));
        assertNull(day4.getAdapter().getView(3, null, day4).findViewById(R.id.form_cell_text1));
        // Row 3 of column 3 is slot 3×3+2 = 11, and that slot is what the callback receives.
        day4.performItemClick(null, 3, 3);
        assertEquals(week.get(11), picked.get(0));

        VisitTime full = week.get(0);
        // day_time 3 is shown as 晚上, and status 0 marks the slot full, so its button starts
        // nothing.
        full.setDay_time(3);
        full.setStatus(0);
        DoctorTimesAdapter adapter = new DoctorTimesAdapter(activity, doctor(), Arrays.asList(full));
        View row = adapter.getView(0, null, new ListView(activity));
        assertEquals("晚上", text(row, R.id.appointDayTime));
        row.findViewById(R.id.appointToday).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * User 500 is added to the server and marked as logged in, which is what the gated clicks
     * check.
     */
    private void logIn() {
        server.table("users").add(JSONObject.parseObject("{\"id\":\"500\",\"name\":\"13800000000\",\"phone\":\"13800000000\"}"));
        WdfApplication.saveUserId("500");
        WdfApplication.setLogined(true);
    }

    private String count(String table) {
        // Rows of the table whose doctor_id is "101", counted and turned into the string the home
        // screen shows.
        return String.valueOf(server.table(table).stream().filter(r -> "101".equals(((JSONObject) r).getString("doctor_id"))).count());
    }

    private static Doctor doctor() {
        // A fixed doctor 101 passed as the "doctor" extra; its id matches the server's rows for
        // this doctor.
        Doctor doctor = new Doctor();
        doctor.setDoctor_id("101");
        doctor.setDoctor_name("张明华");
        doctor.setHead("/files/seed/doctor101.png");
        doctor.setOffice_name("内科");
        doctor.setPosition("主任医师");
        doctor.setGenius("高血压、冠心病、心力衰竭");
        return doctor;
    }

    /** Types the name into SearchDoctorActivity, started from the tab, and hands its result back. */
    private static void search(MainActivity main, String word) {
        main.findViewById(R.id.actionImgBtn_search).performClick();
        // Robolectric only records the start, so the search screen is built by hand from the
        // recorded intent.
        Intent intent = started(main, SearchDoctorActivity.class);
        SearchDoctorActivity search = Robolectric.buildActivity(SearchDoctorActivity.class, intent).setup().get();
        type(search.getWindow().getDecorView(), R.id.search_et_input, word);
        search.findViewById(R.id.start_search).performClick();
        // Starting the search finishes the screen; its result is then handed to main as the result
        // of the recorded intent.
        assertTrue(search.isFinishing());
        shadowOf(main).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    private static Intent started(Activity from, Class<?> type) {
        // Takes the next recorded start, so calls check the starts in the order they happened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Doctor doctorOf(Intent intent) {
        // The doctor travels as a Serializable extra under "doctor".
        return (Doctor) intent.getSerializableExtra("doctor");
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        // Only the wrapped adapter is read, so the load-more footer is not counted. Each row is
        // rendered to read its doctor name.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
            names.add(text(adapter.getWrappedAdapter().getView(i, null, list), R.id.doctor_name));
        }
        return names;
    }

}
