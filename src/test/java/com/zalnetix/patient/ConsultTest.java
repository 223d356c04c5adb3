/*
 * Tests for asking a question from the main consult tab or of one doctor, the waiting page that
 * follows, and the picture screens: picking and cropping, saving, paging, deleting and
 * tap-to-close. Users and patients are seeded on the stub server by logIn, and the local login
 * state is saved the way LoginActivity does. Screens are built directly with Robolectric. Results
 * of started activities are handed back by hand with receiveResult, because Robolectric does not
 * link activities. Pictures are real PNG files in the cache, so the upload and the save steps can
 * decode them.
 */
package com.zalnetix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalnetix.patient.activity.app.LoginActivity;
import com.zalnetix.patient.activity.app.MainActivity;
import com.zalnetix.patient.activity.common.AddPictureActivity;
import com.zalnetix.patient.activity.common.ImagePagerActivity;
import com.zalnetix.patient.activity.common.WaitReplyActivity;
import com.zalnetix.patient.activity.doctor.DoctorConsultActivity;
import com.zalnetix.patient.activity.user.UserConsultListActivity;
import com.zalnetix.patient.entity.Doctor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Asking a question from the consult tab or of a doctor, the wait page, and the picture screens. */
public class ConsultTest extends AppTest {

    /**
     * The tab starts logged out, so the login layout shows and the consult form is hidden.
     */
    @Test
    public void consultTabAsksTheClinicAfterLogin() throws Exception {
        MainActivity main = consultTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.userLoginLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.userConsultLayout).getVisibility());
        main.findViewById(R.id.loginBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The server row and the saved id must exist before the broadcast, because the tab reloads
        // on "has_login"; settle lets that reload answer.
        logIn(false);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("has_login"));
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.userConsultLayout).getVisibility());

        GridView patients = (GridView) main.findViewById(R.id.patients_gv);
        // User 9001 has no stored patient here, so position 0 is the grid's only item, and the
        // new-patient fields are filled after picking it.
        patients.performItemClick(null, 0, 0);
        newPatient(main, "13900139000", "110105198001011238");
        type(main.getWindow().getDecorView(), R.id.consult_desc_edt, "咳嗽两周");
        type(main.getWindow().getDecorView(), R.id.consult_help_edt, "需要做哪些检查");
        CheckBox terms = (CheckBox) main.findViewById(R.id.serviceTerms_cb);
        Button send = (Button) main.findViewById(R.id.consult_btn);
        // The send button's clickable state follows the terms box both ways.
        terms.setChecked(false);
        assertFalse(send.isClickable());
        terms.setChecked(true);
        assertTrue(send.isClickable());

        GridView imgs = (GridView) main.findViewById(R.id.consult_imgs);
        addPicture(main, R.id.addImgBtn, png("a.png"));
        String kept = png("b.png");
        // kept is the second picture, the one that must stay after the first is deleted.
        addPicture(main, R.id.addImgBtn, kept);
        assertEquals(2, imgs.getAdapter().getCount());
        imgs.performItemClick(null, 0, 0);
        // peek leaves the intent in place for next() to consume, and keeps it so the pager's
        // result can be handed back against it.
        Intent view = shadowOf(main).peekNextStartedActivity();
        ImagePagerActivity pager = next(main, ImagePagerActivity.class);
        // Tapping position 0 opens the pager on the first of two pictures.
        assertEquals("1/2", text(pager.getWindow().getDecorView(), R.id.image_indicator));
        // The title bar's right button deletes the current picture; the result handed back leaves
        // only kept in the grid.
        pager.findViewById(R.id.titleBar_rightBtn).performClick();
        shadowOf(main).receiveResult(view, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        assertEquals(1, imgs.getAdapter().getCount());
        assertEquals(kept, imgs.getAdapter().getItem(0));

        send.performClick();
        // Sending goes through the server first, so the wait page starts only once the answer
        // arrives.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent wait = shadowOf(main).getNextStartedActivity();
        assertEquals(WaitReplyActivity.class.getName(), wait.getComponent().getClassName());
        // from 0 marks the consult tab; waitReplyHintsAndLeadsToMyConsultations shows which hint
        // that selects.
        assertEquals(0, wait.getIntExtra("from", -1));
        JSONObject q = server.table("questions").getJSONObject(0);
        // doctor_id is empty because the tab asks no particular doctor. Age 30岁 is the typed "30"
        // with the suffix added.
        assertEquals("9001||王小明|30岁|咳嗽两周|需要做哪些检查", String.join("|", q.getString("person_user_id"),
                q.getString("doctor_id"), q.getString("user_name"), q.getString("age"), q.getString("problemDescription"), q.getString("bangzhu")));
        assertTrue(q.getString("loadimg").matches("/files/upload/\\d+\\.png"));
        // back from the wait page the new patient is offered
        shadowOf(main).receiveResult(wait, Activity.RESULT_CANCELED, null);
        settle();
        // After returning from the wait page, the patient saved with the question is listed, which
        // makes 2 items in the grid.
        assertEquals(2, patients.getAdapter().getCount());
    }

    /**
     * Each send is refused in turn: first for a missing help text, then for no patient, then for a
     * bad phone, then for a bad ID check digit.
     */
    @Test
    public void consultTabRefusesIncompleteForms() throws Exception {
        logIn(false);
        MainActivity main = consultTab();
        View root = main.getWindow().getDecorView();
        View send = main.findViewById(R.id.consult_btn);
        type(root, R.id.consult_desc_edt, "头痛");
        send.performClick();
        assertEquals("请输入您想要得到的帮助", ShadowToast.getTextOfLatestToast());
        type(root, R.id.consult_help_edt, "用药建议");
        send.performClick();
        assertEquals("请选择或添加一个患者", ShadowToast.getTextOfLatestToast());
        ((GridView) main.findViewById(R.id.patients_gv)).performItemClick(null, 0, 0);
        // Ten digits, one short of the number accepted above, so the phone check fails.
        newPatient(main, "1390013900", "110105198001011238");
        send.performClick();
        assertEquals("请输入正确的患者手机号码！", ShadowToast.getTextOfLatestToast());
        // The same ID as the accepted one except for its last digit, 0 instead of 8, so only the
        // check digit is wrong.
        newPatient(main, "13900139000", "110105198001011230");
        send.performClick();
        assertEquals("身份证号码校验位错误", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(3, server.table("questions").size());
    }

    @Test
    public void doctorConsultAsksTheChosenDoctor() throws Exception {
        // With a patient seeded, picking position 0 chooses that stored patient, which is why
        // is_old is stored as 1 below.
        logIn(true);
        Doctor doctor = JSON.parseObject(server.table("doctors").getJSONObject(0).toJSONString(), Doctor.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorConsultActivity.class).putExtra("doctor", doctor);
        DoctorConsultActivity screen = Robolectric.buildActivity(DoctorConsultActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        // Lets the screen's patient request answer before the grid is used.
        settle();
        assertEquals("张明华", text(root, R.id.doctor_name));
        ((GridView) screen.findViewById(R.id.patients_gv)).performItemClick(null, 0, 0);
        type(root, R.id.doctorConsultDescEdt, "血压偏高");
        type(root, R.id.doctorConsultHelpEdt, "是否需要换药");
        addPicture(screen, R.id.doctorConsultAddImg, png("c.png"));
        screen.findViewById(R.id.doctor_consult_btn).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent wait = shadowOf(screen).getNextStartedActivity();
        assertEquals(WaitReplyActivity.class.getName(), wait.getComponent().getClassName());
        // from 1 marks a question to one doctor. This screen also finishes itself, unlike the tab.
        assertEquals(1, wait.getIntExtra("from", -1));
        assertTrue(screen.isFinishing());
        JSONObject q = server.table("questions").getJSONObject(0);
        assertEquals("101|李桂兰|1|65岁|血压偏高", String.join("|", q.getString("doctor_id"), q.getString("user_name"),
                q.getString("is_old"), q.getString("age"), q.getString("problemDescription")));
        assertTrue(q.getString("loadimg").matches("/files/upload/\\d+\\.png"));
    }

    @Test
    public void waitReplyHintsAndLeadsToMyConsultations() {
        // Each from value selects its own second hint line.
        WaitReplyActivity clinic = waitReply(0);
        assertTrue(text(clinic.getWindow().getDecorView(), R.id.waitReplyHint2).contains("推荐合适的医生"));
        WaitReplyActivity doctor = waitReply(1);
        assertEquals("医生将尽快回复您，回复后可在“我的咨询”中查看。", text(doctor.getWindow().getDecorView(), R.id.waitReplyHint2));
        // The button opens the consultation list and closes the wait page.
        doctor.findViewById(R.id.goto_myQuery).performClick();
        assertEquals(UserConsultListActivity.class.getName(), shadowOf(doctor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(doctor.isFinishing());
    }

    @Test
    public void picturesAreAddedViewedAndRemoved() throws Exception {
        AddPictureActivity original = Robolectric.buildActivity(AddPictureActivity.class).setup().get();
        // The capture button asks for confirmation in a dialog; confirming starts a gallery pick
        // (ACTION_PICK).
        original.findViewById(R.id.capture_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        Intent pick = shadowOf(original).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        shadowOf(original).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        assertTrue(original.isFinishing());
        // The picked URI comes back under result code 201, unchanged and without cropping.
        assertEquals(201, shadowOf(original).getResultCode());
        assertEquals(chosen, shadowOf(original).getResultIntent().getData());

        AddPictureActivity crop = Robolectric.buildActivity(AddPictureActivity.class).setup().get();
        // The pick button's result leads on to a crop request asking for 300 pixels of output
        // width.
        crop.findViewById(R.id.pick_img).performClick();
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(chosen));
        Intent cropper = shadowOf(crop).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", cropper.getAction());
        assertEquals(300, cropper.getIntExtra("outputX", 0));
        // A cancelled crop leaves the screen open.
        shadowOf(crop).receiveResult(cropper, Activity.RESULT_CANCELED, null);
        assertFalse(crop.isFinishing());
        // The activity reads the cropped picture from this URI, so a 300×300 PNG is registered
        // there before the crop succeeds.
        shadowOf(crop.getContentResolver()).registerInputStream(Uri.parse("file:///sdcard/temp.png"),
                new ByteArrayInputStream(pngBytes(300)));
        shadowOf(crop).receiveResult(cropper, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String path = shadowOf(crop).getResultIntent().getStringExtra("pic_path");
        // The saved copy is named PNG_, 8 digits, an underscore, 6 digits, .png, inside a
        // patientapp folder.
        assertTrue(path.matches(".*/patientapp/PNG_\\d{8}_\\d{6}\\.png"));
        BufferedImage saved = ImageIO.read(new File(path));
        assertEquals(300, saved.getWidth());
        assertEquals(300, saved.getHeight());

        ArrayList<String> paths = new ArrayList<String>(Arrays.asList(png("p1.png"), path));
        // image_index 1 opens on the second of two pictures, hence 2/2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
                .putStringArrayListExtra("image_paths", paths).putExtra("image_index", 1);
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        View root = pager.getWindow().getDecorView();
        assertEquals("2/2", text(root, R.id.image_indicator));
        ((ViewPager) pager.findViewById(R.id.myImagePager)).setCurrentItem(0);
        assertEquals("1/2", text(root, R.id.image_indicator));
        pager.findViewById(R.id.titleBar_rightBtn).performClick();
        // Delete returns result code 517 with the index of the picture shown when the button was
        // pressed.
        assertEquals(517, shadowOf(pager).getResultCode());
        assertEquals(0, shadowOf(pager).getResultIntent().getIntExtra("img_position", -1));

        ImagePagerActivity tapped = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        View image = tapped.findViewById(R.id.image);
        long now = SystemClock.uptimeMillis();
        // The tap lands in the middle of the image view.
        float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Closing only happens after the tap is recognised on a delay, so the looper is advanced
        // by 500 ms before checking.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(tapped.isFinishing());

        // Without storage the picture goes to the cache folder; a write that fails keeps the screen open.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // An empty file takes the folder's name in the cache, so the folder cannot be used and
        // saving the crop fails.
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "patientapp").toPath(), new byte[0]);
        AddPictureActivity failed = Robolectric.buildActivity(AddPictureActivity.class).setup().get();
        failed.findViewById(R.id.pick_img).performClick();
        shadowOf(failed).receiveResult(shadowOf(failed).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(chosen));
        shadowOf(failed.getContentResolver()).registerInputStream(Uri.parse("file:///sdcard/temp.png"),
                new ByteArrayInputStream(pngBytes(300)));
        // The crop result needs no data because the picture is read from the registered URI.
        shadowOf(failed).receiveResult(shadowOf(failed).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
        assertFalse(failed.isFinishing());
    }

    /**
     * Extra index 2 opens the consult tab; settle lets its first loads answer.
     */
    private MainActivity consultTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return main;
    }

    /** Registers user 9001 (with patient 李桂兰, 65岁, when asked) on the server and saves it as logged in, as LoginActivity does. */
    private void logIn(boolean withPatient) {
        // User 9001 always, plus, when asked, one patient with sex 0 and age 65岁 linked to that
        // user.
        server.table("users").add(new JSONObject().fluentPut("id", "9001").fluentPut("name", "13800138000")
                .fluentPut("phone", "13800138000").fluentPut("password", "x"));
        if (withPatient) {
            server.table("patients").add(new JSONObject().fluentPut("id", "9101").fluentPut("userid", "9001")
                    .fluentPut("name", "李桂兰").fluentPut("sex", 0).fluentPut("age", "65岁")
                    .fluentPut("phone", "13700137000").fluentPut("code_id", "440304199002150024"));
        }
        WdfApplication.saveUserId("9001");
        WdfApplication.setLogined(true);
    }

    /**
     * Fills the new-patient fields with a fixed name, male and age 30; only the phone and ID vary,
     * so the validation tests can break one at a time.
     */
    private static void newPatient(Activity screen, String phone, String id) {
        View root = screen.getWindow().getDecorView();
        type(root, R.id.apv_patient_name, "王小明");
        type(root, R.id.apv_patient_phone, phone);
        ((RadioButton) screen.findViewById(R.id.apv_patient_male)).setChecked(true);
        type(root, R.id.apv_patient_age, "30");
        type(root, R.id.apv_patient_ID, id);
    }

    /** Taps the add button, answers AddPictureActivity with a saved picture and waits for the upload. */
    private void addPicture(Activity screen, int button, String path) {
        screen.findViewById(button).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddPictureActivity.class.getName(), add.getComponent().getClassName());
        // Clears the earlier upload toast, which would otherwise satisfy the wait below at once.
        ShadowToast.reset();
        shadowOf(screen).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("pic_path", path));
        waitForToast("图片上传成功！");
    }

    /**
     * Builds the wait page for the given from value, as the consult screens start it.
     */
    private WaitReplyActivity waitReply(int from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaitReplyActivity.class).putExtra("from", from);
        return Robolectric.buildActivity(WaitReplyActivity.class, intent).setup().get();
    }

    /**
     * Writes a real 40×40 PNG under name in the cache and returns its absolute path.
     */
    private static String png(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), pngBytes(40));
        return file.getAbsolutePath();
    }

    /**
     * Encodes a blank size×size RGB image as PNG bytes.
     */
    private static byte[] pngBytes(int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
