/*
 * Changes the signed-in user's password in two server round trips. After the three fields pass
 * local checks, checkPssword verifies the old password. Only when it returns result code 1 and
 * InputUtil.isPassword accepts the new password does editPass send the change. Both requests send
 * passwords as MD5 hashes and use the inherited data interface and loading dialog. A successful
 * change clears the login state and returns to MainActivity with index 3.
 */
package com.zalnetix.patient.activity.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalnetix.patient.R;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.InputUtil;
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
 * @ClassName: AlterPwdActivity
 * @Description: 修改密码界面
 * 
 */

public class AlterPwdActivity extends BaseActivity {
	private Context mContext;
	@ViewInject(R.id.resetPwdTitleBar)
	private MyTitleBar resetPwdTitleBar;
	@ViewInject(R.id.old_pass)
	private EditText old_pass;
	@ViewInject(R.id.new_pass)
	private EditText new_pass;
	@ViewInject(R.id.new_pass_confirm)
	private EditText new_pass_confirm;
	private String oldPass;
	private String newPass;
	private String newPassConfirm;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_pwd);
		ViewUtils.inject(this);
		mContext = this;
		// Read once at creation; both requests send this id.
		userId = WdfApplication.getLoginUserId();
		initViews();
	}

	private void initViews() {
		resetPwdTitleBar.setTitle("更改密码");
		resetPwdTitleBar.setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@OnClick(R.id.resetPwd)
	private void resetPwd(View v) {
		// Input is trimmed, so a field of only spaces counts as empty and the match check below
		// ignores outer spaces.
		oldPass = old_pass.getEditableText().toString().trim();
		newPass = new_pass.getEditableText().toString().trim();
		newPassConfirm = new_pass_confirm.getEditableText().toString().trim();
		if (TextUtils.isEmpty(oldPass)) {
			ToastUtil.show(mContext, "请输入原密码");
			return;
		}
		if (TextUtils.isEmpty(newPass)) {
			ToastUtil.show(mContext, "请输入新密码");
			return;
		}
		if (TextUtils.isEmpty(newPassConfirm)) {
			ToastUtil.show(mContext, "请再次输入新密码");
			return;
		}
		if (!newPassConfirm.equals(newPass)) {
			ToastUtil.show(mContext, "新密码不一致");
			return;
		}
		//先验证原密码是否正确
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userid", userId);
		// editPass hashes the old password the same way, so both requests send the same oldpass
		// value.
		paramsMap.put("oldpass", MD5Util.getMD5String(oldPass));
		mDataInterface.checkPssword(paramsMap, new OnResponseListener() {

			@Override
			public void onSuccess(Object t) {
				// Closed before the result is read, so the dialog goes away on every outcome.
				mLoadingDialog.dismiss();
				int result = JsonUtil.getResultCode(t.toString());
				if(result == 1){//说明原密码正确
					// The format rule runs only after the server accepts the old password, so a
					// badly formed new password still costs one check request but sends no change.
					if(InputUtil.isPassword(newPass)){
						editPass();//更改密码
					}else{
						ToastUtil.show(mContext, "密码格式不正确");
					}
				}else{
					ToastUtil.show(mContext, "原密码有误");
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
	 * 说明:更改密码
	 */
	private void editPass(){
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userid", userId);
		paramsMap.put("oldpass", MD5Util.getMD5String(oldPass));
		paramsMap.put("newpass", MD5Util.getMD5String(newPass));
		mDataInterface.editPssword(paramsMap, new OnResponseListener() {
			
			@Override
			public void onSuccess(Object t) {
				mLoadingDialog.dismiss();
				int result = JsonUtil.getResultCode(t.toString());
				if(result == 1){
					ToastUtil.show(mContext, "密码修改成功，请重新登录！");
					// Clears the flag, then the stored and cached user, so the next screen treats
					// the user as signed out.
					WdfApplication.setLogined(false);
					WdfApplication.logout();
					Intent intent = new Intent(mContext,MainActivity.class);
					// If MainActivity is already in the back stack, the activities above it are
					// closed and it comes to the front.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index", 3);
					startActivity(intent);
					finish();
				}else{
					ToastUtil.show(mContext, "密码修改失败");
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
	 * Back closes the screen and leaves the password unchanged.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}
