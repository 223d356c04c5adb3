/*
 * Shows the settings screen. It holds a push-notification switch kept in shared preferences, the
 * app version, and entries for changing the password, opening the about page and logging out.
 * xUtils injects the views in onCreate before initViews reads them, and the click handlers are
 * bound through the OnClick annotations. Logging out asks for confirmation, clears the login state
 * through WdfApplication and reopens MainActivity with index 0.
 */
package com.zalnetix.patient.activity.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalnetix.patient.R;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.activity.hospital.AboutUsActivity;
import com.zalnetix.patient.utils.PhoneUtil;
import com.zalnetix.patient.utils.SharedPreferencesUtil;
import com.zalnetix.patient.widget.CustomDialog;
import com.zalnetix.patient.widget.MyTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 设置
 * */
public class SettingActivity extends BaseActivity {
	
	@ViewInject(R.id.settingTitleBar)
	private MyTitleBar titleBar;
	
	@ViewInject(R.id.push_switch_btn)
	private ToggleButton push_switch;
	
	@ViewInject(R.id.version_code)
	private TextView version_code;
	
	private Context mContext;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ViewUtils.inject(this);
		mContext = this;
		initViews();
	}
	private void initViews() {
		titleBar.setTitle("设置");
		titleBar.setLeftBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The stored "push" value defaults to true when it is absent. It is applied before the
		// listener is attached, so setting the initial state does not write it back.
		push_switch.setChecked(SharedPreferencesUtil.getBoolean(mContext, "push", true));
		push_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle writes the new state straight away under the same "push" key that
				// was read above.
				SharedPreferencesUtil.putBoolean(mContext, "push", isChecked);
			}
		});
		/**获取当前版本号*/
		version_code.setText(PhoneUtil.getVersion(mContext));
	}
	
	
	/**
	 * 修改密码
	 * @param view
	 */
	@OnClick(R.id.changePassword) 
	private void alterPassword(View view){
		Intent intent = new Intent(this, AlterPwdActivity.class);
		startActivity(intent);
	}	
	
	/**
	 * 关于我们
	 */
	@OnClick(R.id.aboutUs) 
	private void aboutUs(View v) {
		// mContext is this activity, so this is the same as passing this, as alterPassword does.
		Intent intent = new Intent(mContext, AboutUsActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 退出登陆
	 */
	@OnClick(R.id.logOutBtn) 
	private void logout(View v) {
		
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("系统提示");
		builder.setMessage("确定要注销登录吗？");
		builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				
				// Clears the login flag and calls logout before navigating.
				// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity,
				// and the index extra of 0 tells it which page to show.
				WdfApplication.setLogined(false);
				WdfApplication.logout();
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("index", 0);
				startActivity(intent);
				finish();
				
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
		
	}	
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
