package com.zalnetix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.zalnetix.patient.activity.app.AlterPwdActivity;
import com.zalnetix.patient.activity.app.ForgetPwdActivity;
import com.zalnetix.patient.activity.app.LoginActivity;
import com.zalnetix.patient.activity.app.MainActivity;
import com.zalnetix.patient.activity.app.RegisterActivity;
import com.zalnetix.patient.activity.app.SettingActivity;
import com.zalnetix.patient.activity.hospital.AboutUsActivity;
import com.zalnetix.patient.activity.user.UserInfoActivity;
import com.zalnetix.patient.activity.user.UserUpdateActivity;
import com.zalnetix.patient.utils.MD5Util;
import com.zalnetix.patient.widget.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Account and profile: register, log in, passwords, log out, the user tab and profile, settings. */
public class AccountTest extends AppTest {

    private static final String PHONE = "13800001111";

    private static MainActivity userTab() {
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 3)).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The prompt last shown (a loading dialog may have come after it). */
    private static Dialog prompt() {
        Dialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CustomDialog) last = d;
        }
        return last;
    }

    private static void confirmDialog() {
        prompt().findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject user() {
        for (Object row : server.table("users")) {
            if (PHONE.equals(((JSONObject) row).getString("phone"))) return (JSONObject) row;
        }
        return null;
    }

    /** A user on the server, logged in as LoginActivity saves it. */
    private void loggedIn(int dot) {
        JSONObject row = new JSONObject();
        row.fluentPut("id", "7").fluentPut("name", PHONE).fluentPut("phone", PHONE)
                .fluentPut("password", MD5Util.getMD5String("abc123")).fluentPut("user_name", "")
                .fluentPut("head", "").fluentPut("sex", 1).fluentPut("birth", "").fluentPut("code_id", "").fluentPut("dot", dot);
        server.table("users").add(row);
        WdfApplication.saveUserId("7");
        WdfApplication.setLogined(true);
    }

    private String sentCode() {
        JSONObject last = (JSONObject) server.table("codes").get(server.table("codes").size() - 1);
        return last.getString("code");
    }

    @Test
    public void registerLoginChangePasswordAndLogout() {
        MainActivity main = userTab();
        click(main, R.id.btnUserRegister);
        RegisterActivity reg = next(main, RegisterActivity.class);
        View r = root(reg);
        type(r, R.id.registerPhoneNumber, PHONE);
        click(reg, R.id.getCheckCodeBtn);
        assertEquals("验证码已发送到您的手机，请注意查收，60秒后可再次获取", text(prompt().getWindow().getDecorView(), R.id.message));
        confirmDialog();
        waitUntil(() -> server.table("codes").size() == 1);
        settle();
        Button codeBtn = reg.findViewById(R.id.getCheckCodeBtn);
        assertFalse(codeBtn.isEnabled());
        assertTrue(codeBtn.getText().toString().matches("[0-9]+秒"));
        type(r, R.id.registerCheckCode, sentCode());
        click(reg, R.id.fastLoginBtn);
        assertEquals("请设置帐号密码", getTextOfLatestToast());
        type(r, R.id.registerPassword, "abc123");
        click(reg, R.id.fastLoginBtn);
        waitForToast("注册成功！");
        assertTrue(reg.isFinishing());
        assertEquals(MD5Util.getMD5String("abc123"), user().getString("password"));
        waitUntil(() -> text(root(main), R.id.userName).equals("138****1111"));
        assertEquals(View.GONE, main.findViewById(R.id.userLoginLayout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(codeBtn.isEnabled());
        assertEquals("获取验证码", codeBtn.getText().toString());

        // 修改密码后回到个人中心，需重新登录
        click(main, R.id.userSettingLayout);
        SettingActivity setting = next(main, SettingActivity.class);
        click(setting, R.id.changePassword);
        AlterPwdActivity alter = next(setting, AlterPwdActivity.class);
        type(root(alter), R.id.old_pass, "abc123");
        type(root(alter), R.id.new_pass, "abc456");
        type(root(alter), R.id.new_pass_confirm, "abc456");
        click(alter, R.id.resetPwd);
        waitForToast("密码修改成功，请重新登录！");
        assertEquals(MD5Util.getMD5String("abc456"), user().getString("password"));
        assertFalse(WdfApplication.hasLogin());
        Intent back = shadowOf(alter).getNextStartedActivity();
        assertEquals(3, back.getIntExtra("index", 0));

        MainActivity tab = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.userLoginLayout).getVisibility());
        click(tab, R.id.btnUserLogin);
        LoginActivity login = next(tab, LoginActivity.class);
        click(login, R.id.forgetPassword);
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
        click(forget, R.id.resetPwd);
        assertEquals("提交成功！", getTextOfLatestToast());
        assertTrue(forget.isFinishing());
        click(login, R.id.btn_login);
        assertEquals("请输入手机号或用户名", getTextOfLatestToast());
        type(root(login), R.id.login_phoneNumber, "13900000000");
        type(root(login), R.id.login_password, "abc456");
        click(login, R.id.btn_login);
        waitForToast("帐号错误，请重新输入！");
        type(root(login), R.id.login_phoneNumber, PHONE);
        type(root(login), R.id.login_password, "abc123");
        click(login, R.id.btn_login);
        waitForToast("密码错误，请重新输入！");
        type(root(login), R.id.login_password, "abc456");
        click(login, R.id.btn_login);
        waitForToast("登录成功！");
        assertTrue(login.isFinishing());
        assertEquals(user().getString("id"), WdfApplication.getLoginUserId());
        waitUntil(() -> text(root(tab), R.id.userName).equals("138****1111"));

        // 设置里确认后注销，回到首页
        click(tab, R.id.userSettingLayout);
        setting = next(tab, SettingActivity.class);
        click(setting, R.id.logOutBtn);
        confirmDialog();
        assertFalse(WdfApplication.hasLogin());
        assertEquals("", WdfApplication.getLoginUserId());
        assertEquals(0, shadowOf(setting).getNextStartedActivity().getIntExtra("index", -1));
        assertTrue(setting.isFinishing());
    }

    /** The logout recreates the tabs (CLEAR_TOP): the next login reaches only the new ones. */
    @Test
    public void loginAfterLogoutFromTheConsultTabShowsTheForm() {
        loggedIn(0);
        ActivityController<MainActivity> old = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 3)).setup();
        ((RadioButton) old.get().findViewById(R.id.radio_query)).setChecked(true);
        ((RadioButton) old.get().findViewById(R.id.radio_user)).setChecked(true);
        settle();
        click(old.get(), R.id.userSettingLayout);
        SettingActivity setting = next(old.get(), SettingActivity.class);
        click(setting, R.id.logOutBtn);
        confirmDialog();
        Intent back = shadowOf(setting).getNextStartedActivity();
        old.pause().stop().destroy();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        ((RadioButton) main.findViewById(R.id.radio_query)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.userConsultLayout).getVisibility());
        click(main, R.id.loginBtn);
        LoginActivity login = next(main, LoginActivity.class);
        type(root(login), R.id.login_phoneNumber, PHONE);
        type(root(login), R.id.login_password, "abc123");
        click(login, R.id.btn_login);
        waitForToast("登录成功！");
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.userConsultLayout).getVisibility());
    }

    @Test
    public void registerAndPasswordRulesRefuse() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View r = root(reg);
        type(r, R.id.registerPhoneNumber, "1380000");
        click(reg, R.id.getCheckCodeBtn);
        assertEquals("请输入正确的手机号", getTextOfLatestToast());
        type(r, R.id.registerPhoneNumber, PHONE);
        click(reg, R.id.getCheckCodeBtn);
        waitUntil(() -> server.table("codes").size() == 1);
        settle();
        type(r, R.id.registerCheckCode, "000000");
        type(r, R.id.registerPassword, "abc123");
        click(reg, R.id.fastLoginBtn);
        assertEquals("验证码有误", getTextOfLatestToast());
        type(r, R.id.registerCheckCode, sentCode());
        type(r, R.id.registerPassword, "123abc");
        click(reg, R.id.fastLoginBtn);
        assertEquals("密码格式不正确\n密码必须是以字母开头的6到15位字符", getTextOfLatestToast());
        loggedIn(0);
        type(r, R.id.registerPassword, "abc123");
        click(reg, R.id.fastLoginBtn);
        waitForToast("手机号已注册！");
        type(r, R.id.registerPhoneNumber, "13800002222");
        click(reg, R.id.fastLoginBtn);
        waitForToast("注册失败,请重新填写注册信息");
        assertEquals(1, server.table("users").size());

        AlterPwdActivity alter = Robolectric.buildActivity(AlterPwdActivity.class).setup().get();
        View a = root(alter);
        type(a, R.id.old_pass, "abc999");
        type(a, R.id.new_pass, "abc456");
        type(a, R.id.new_pass_confirm, "abc457");
        click(alter, R.id.resetPwd);
        assertEquals("新密码不一致", getTextOfLatestToast());
        type(a, R.id.new_pass_confirm, "abc456");
        click(alter, R.id.resetPwd);
        waitForToast("原密码有误");
        type(a, R.id.old_pass, "abc123");
        type(a, R.id.new_pass, "12345");
        type(a, R.id.new_pass_confirm, "12345");
        click(alter, R.id.resetPwd);
        waitForToast("密码格式不正确");
        assertEquals(MD5Util.getMD5String("abc123"), user().getString("password"));
        assertTrue(WdfApplication.hasLogin());
    }

    @Test
    public void userTabPromptsThenProfileIsCompletedAndShown() {
        MainActivity main = userTab();
        assertEquals("登录后才能使用相关功能哦", text(root(main), R.id.unlogin_hint));
        assertEquals(View.GONE, main.findViewById(R.id.userHomeLayout).getVisibility());
        loggedIn(0);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("has_login"));
        waitUntil(() -> text(root(main), R.id.userName).equals("138****1111"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.userHomeLayout).getVisibility());
        assertEquals("完善资料 >", text(root(main), R.id.update_data));

        click(main, R.id.updateUserLayout);
        UserUpdateActivity update = next(main, UserUpdateActivity.class);
        View u = root(update);
        assertEquals(PHONE, text(u, R.id.userPhoneEdt));
        type(u, R.id.userRealNameEdt, "张三");
        ((RadioButton) update.findViewById(R.id.userFemaleRbn)).setChecked(true);
        type(u, R.id.userAgeEdt, "30");
        type(u, R.id.userIDNumberEdt, "11010519491231002X");
        click(update, R.id.save_user_data);
        waitForToast("保存成功！");
        assertEquals("张三", user().getString("user_name"));
        assertEquals("30岁", user().getString("birth"));
        assertEquals(0, user().getIntValue("sex"));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("查看资料>", text(root(main), R.id.update_data));
        ImageView head = main.findViewById(R.id.user_img);
        waitUntil(() -> head.getDrawable() != null && shadowOf(head.getDrawable()).getCreatedFromResId() == R.drawable.user_female);

        click(main, R.id.updateUserLayout);
        UserInfoActivity info = next(main, UserInfoActivity.class);
        View v = root(info);
        assertEquals("张三", text(v, R.id.userRealName));
        assertEquals("138****1111", text(v, R.id.userPhone));
        assertEquals("女", text(v, R.id.userGender));
        assertEquals("30岁", text(v, R.id.userAge));
        assertEquals("110105********002X", text(v, R.id.userIDNumber));
    }

    @Test
    public void settingsKeepPushWhichHidesTheDotShowVersionAndAbout() {
        loggedIn(1);
        MainActivity main = userTab();
        waitUntil(() -> main.findViewById(R.id.newAnswerDot).getVisibility() == View.VISIBLE);
        click(main, R.id.userSettingLayout);
        SettingActivity setting = next(main, SettingActivity.class);
        assertEquals("1.0", text(root(setting), R.id.version_code));
        ToggleButton push = setting.findViewById(R.id.push_switch_btn);
        assertTrue(push.isChecked());
        push.performClick();
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((ToggleButton) setting.findViewById(R.id.push_switch_btn)).isChecked());

        MainActivity again = userTab();
        waitUntil(() -> text(root(again), R.id.userName).equals("138****1111"));
        assertEquals(View.GONE, again.findViewById(R.id.newAnswerDot).getVisibility());

        click(setting, R.id.aboutUs);
        AboutUsActivity about = next(setting, AboutUsActivity.class);
        assertEquals("关于我们", text(root(about), R.id.titleBar_title));
        assertEquals("file:///android_asset/about.html", shadowOf((WebView) about.findViewById(R.id.about_us_webView)).getLastLoadedUrl());
    }
}
