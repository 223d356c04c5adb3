/*
 * Registers a new account by phone number. The user first asks for an SMS verification code, then
 * submits the phone, the code and a password. getCheckCode checks the phone, disables the code
 * button, starts a 60-second countdown and calls sendCode. When sendCode succeeds, it stores the
 * code hash the server returns in code_md5. quickLogin later checks the typed code against that
 * hash before it sends the registration request, so a code must be requested earlier in the same
 * activity instance. A successful registration saves the user id, marks the app as logged in,
 * broadcasts that fact and closes the screen.
 */
package com.zalnetix.patient.activity.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.R;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.entity.PhoneCodeResponse;
import com.zalnetix.patient.entity.Response;
import com.zalnetix.patient.entity.User;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.DialogUtils;
import com.zalnetix.patient.utils.InputUtil;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.MD5Util;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.widget.CustomDialog;
import com.zalnetix.patient.widget.MyTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册
 * */
public class RegisterActivity extends BaseActivity {

	@ViewInject(R.id.registerTitleBar)
	private MyTitleBar registerTitleBar;
	
	@ViewInject(R.id.registerPhoneNumber)
	private EditText registerPhoneNumber;
	
	@ViewInject(R.id.registerCheckCode)
	private EditText registerCheckCode;
	
	@ViewInject(R.id.registerPassword)
	private EditText registerPassword;
	
	@ViewInject(R.id.getCheckCodeBtn)
	private Button getCheckCodeBtn;
	
	/**
	 * Counts down 60 s in 1 s steps while the code button is disabled. onTick shows whole seconds
	 * through integer division, so 59,990 ms left shows "59秒".
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			getCheckCodeBtn.setText(millisUntilFinished/1000 + "秒");
		}

		// sendCode also calls this directly after a failed send, so the button comes back without
		// waiting for the countdown.
		@Override
		public void onFinish() {
			getCheckCodeBtn.setEnabled(true);
			getCheckCodeBtn.setText("获取验证码");
		}
	};

	/**
	 * Filled from the input boxes on each click. code_md5 holds the code hash from the last
	 * successful sendCode and stays null until one succeeds.
	 */
	private String phone, code, pass, code_md5;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ViewUtils.inject(this);
		mContext = this;
		initViews();
	}
	private void initViews() {
		registerTitleBar.setTitle("用户注册");
		registerTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	/**
	 * 获取验证码
	 * @param v
	 */
	@OnClick(R.id.getCheckCodeBtn) 
	private void getCheckCode(View v){
		phone = registerPhoneNumber.getEditableText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(mContext, "请输入手机号或用户名");
			return;
		}
		// Only the length is checked: any 11-character input passes, and any other length is
		// rejected here and never reaches sendCode.
		if (phone.length() != 11 ) {
			ToastUtil.show(mContext, "请输入正确的手机号");
			return;
		}else {
			// The notice dialog, the disabled button and the countdown all appear before the
			// request is made, so the user sees them even if the send later fails.
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle("系统提示");
			builder.setMessage("验证码已发送到您的手机，请注意查收，60秒后可再次获取");
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			getCheckCodeBtn.setEnabled(false);
			timer.start();
			sendCode();
		}
	}
	
	
	private void sendCode(){
		// Reads the phone field again rather than reusing the value getCheckCode just checked.
		phone = registerPhoneNumber.getEditableText().toString().trim();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("phone", phone);
		paramsMap.put("type", String.valueOf(1));
		mDataInterface.getCheckCode(paramsMap, new OnResponseListener() {
			@Override
			public void onSuccess(Object t) {
				mLoadingDialog.dismiss();
			// A result code of 1 means the code was sent, and the response then carries the code
			// hash that quickLogin compares against.
			int result=	JsonUtil.getResultCode(t.toString());
			if (result==1) {
				PhoneCodeResponse data= JSON.parseObject(t.toString(), PhoneCodeResponse.class);
				code_md5=data.getCode();
			}else {
				// Cancelling stops further ticks, and the explicit onFinish re-enables the button
				// and resets its label at once.
				timer.cancel();
				timer.onFinish();
				ToastUtil.show(mContext, "验证码发送失败，请重新获取");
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
	 * 快速注册登录
	 * @param v
	 */
	@OnClick(R.id.fastLoginBtn) 
	private void quickLogin(View v) {
		phone = registerPhoneNumber.getEditableText().toString().trim();
		code = registerCheckCode.getEditableText().toString().trim();
		pass = registerPassword.getEditableText().toString().trim();

		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(mContext, "请输入手机号或用户名");
			return;
		}
		if (phone.length() != 11 ) {
			ToastUtil.show(mContext, "请输入正确的手机号");
			return;
		}
		if (TextUtils.isEmpty(code)) {
			ToastUtil.show(mContext, "请输入验证码");
			return;
		}
		// Hashes the typed code with MD5 and compares it case-insensitively with the stored hash.
		// If no code was ever received, code_md5 is null, equalsIgnoreCase returns false, and this
		// reports a wrong code.
		if (!MD5Util.getMD5String(code).equalsIgnoreCase(code_md5)) {
			ToastUtil.show(mContext, "验证码有误");
			return;
		}
		if (TextUtils.isEmpty(pass)) {
			ToastUtil.show(mContext, "请设置帐号密码");
			return;
		}
		// InputUtil.isPassword decides which passwords are accepted; the message describes the
		// rule as 6 to 15 characters starting with a letter.
		if (!InputUtil.isPassword(pass)) {
			ToastUtil.show(mContext, "密码格式不正确\n密码必须是以字母开头的6到15位字符");
			return;
		}else {
			Map<String, String> paramsMap = new HashMap<String, String>();
			// The password is sent as its MD5 hash, while the verification code is sent exactly as
			// typed.
			paramsMap.put("password",  MD5Util.getMD5String(pass));
			paramsMap.put("phone", phone);
			paramsMap.put("code", code);
			mDataInterface.register(paramsMap, new OnResponseListener() {
				
				@Override
				public void onSuccess(Object t) {
					mLoadingDialog.dismiss();
					int resultcode = JsonUtil.getResultCode(t.toString());
					// Result 1 is success, and -1, -2 and -3 each map to a fixed message. Any
					// other code shows the raw response text in a dialog.
					switch (resultcode) {
					case 1: 
						Response data= JSON.parseObject(t.toString(), Response.class);
						// The info part of the generic response is turned back into a string and
						// parsed again as a User to read its id.
						User user=	JSON.parseObject(data.getInfo().toString(), User.class);
						WdfApplication.saveUserId(user.getId());
						registerSuccess();
						break;
					case -1:
						ToastUtil.show(mContext, "用户名已注册！");
						break;
					case -2:
						ToastUtil.show(mContext, "手机号已注册！");
						break;
					case -3:
						ToastUtil.show(mContext, "注册失败,请重新填写注册信息");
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
	}
	/**
	 * Sets the logged-in flag before sending the "has_login" local broadcast, so receivers see the
	 * new state, then closes the screen.
	 */
	private void registerSuccess() {
		ToastUtil.show(mContext, "注册成功！");
		WdfApplication.setLogined(true);
		Intent intent = new Intent("has_login");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so its callbacks do not touch the button after the activity is
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}
	

}
