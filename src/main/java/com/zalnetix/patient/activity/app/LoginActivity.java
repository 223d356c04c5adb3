/*
 * Signs a user in with a name or phone and an MD5-hashed password through the inherited data
 * interface, and turns the server result codes into messages. On code 1 it stores the returned
 * user id, sets the login flag and sends a local has_login broadcast before closing. From onCreate
 * to onDestroy the screen also listens for that broadcast, so it closes whenever any part of the
 * app sends it.
 */
package com.zalnetix.patient.activity.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.R;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.entity.Response;
import com.zalnetix.patient.entity.User;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.DialogUtils;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.MD5Util;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.widget.MyTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: LoginActivity
 * @Description: 用户登录界面
 * 
 */

public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.loginTitleBar)
	private MyTitleBar loginTitleBar;
	private Context mContext;
	@ViewInject(R.id.login_phoneNumber)
	private EditText login_phoneNumber;
	@ViewInject(R.id.login_password)
	private EditText login_password;
	/**
	 * Registered in initBroadcast and released in onDestroy, both through the same
	 * LocalBroadcastManager.
	 */
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		mContext = this;
		initViews();
		initBroadcast();
	}

	private void initViews() {
		loginTitleBar.setTitle("用户登录");
		loginTitleBar.setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initBroadcast() {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(mContext);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("has_login");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("has_login")) {// 收到登录成功的广播，则将该页面finish
					finish();
				}
			}
		};
		broadcastManager.registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// Releases the receiver registered in initBroadcast so it does not outlive the screen.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * 快速登录
	 * 
	 * @param v
	 */
	@OnClick(R.id.btn_login)
	private void quickLogin(View v) {
		// Trimmed, so input of only spaces fails the empty checks below.
		final String phone = login_phoneNumber.getEditableText().toString()
				.trim();
		final String pwd = login_password.getEditableText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(mContext, "请输入手机号或用户名");
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			ToastUtil.show(mContext, "请输入密码");
			return;
		}
		// Only the hash of the password is sent to the server.
		String pass = MD5Util.getMD5String(pwd);
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginName", phone);
		params.put("password", pass);
		mDataInterface.login(params, new OnResponseListener() {

			@Override
			public void onSuccess(Object t) {
				mLoadingDialog.dismiss();
				int resultCode = JsonUtil.getResultCode(t.toString());
				// -1 means an unknown account, -2 a wrong password and 1 success; any other code
				// shows the raw response in a dialog.
				switch (resultCode) {
				case -1:
					ToastUtil.show(mContext, "帐号错误，请重新输入！");
					break;
				case -2:
					ToastUtil.show(mContext, "密码错误，请重新输入！");
					break;
				case 1:
					// 用户基本信息解析
					Response data = JSON.parseObject(t.toString(),
							Response.class);// 获取返回的数据中的data
					// The response info field is parsed again as a User; only its id is kept here.
					User user = JSON.parseObject(data.getInfo().toString(),
							User.class);// 得到用户基本信息对象
					WdfApplication.saveUserId(user.getId());
					// Persists the flag so hasLogin returns true on later launches.
					WdfApplication.setLogined(true);
					loginSuccess();
					break;
				default:
					DialogUtils.showMsg(mContext, t.toString());
					break;
				}
			}

			@Override
			public void onStart() {
				mLoadingDialog.show();
			}

			@Override
			public void onFailed(int resultCode, String errorMsg) {
				mLoadingDialog.dismiss();
				ToastUtil.show(mContext, errorMsg);
			}
		});
	}

	/**
	 * 说明:用户登录成功
	 */
	private void loginSuccess() {
		ToastUtil.show(mContext, "登录成功！");
		// Every receiver registered for this action reacts, this screen's own receiver included,
		// which also calls finish.
		Intent intent = new Intent("has_login");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}

	@OnClick(R.id.registNuserBtn)
	private void userRegister(View v) {
		Intent intent = new Intent(mContext, RegisterActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.forgetPassword)
	private void forgetPwd(View v) {
		Intent intent = new Intent(mContext, ForgetPwdActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen without signing in.
		finish();
	}
}
