/*
 * Shows a titled screen that both the title-bar back button and system back close. Pressing the
 * submit button shows a success toast and finishes the screen.
 */
package com.zalnetix.patient.activity.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zalnetix.patient.R;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.widget.MyTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * @ClassName: ForgetPwdActivity
 * @Description: 忘记密码界面
 * 
 */

public class ForgetPwdActivity extends BaseActivity {
	private Context mContext;
	@ViewInject(R.id.resetPwdTitleBar)
	private MyTitleBar resetPwdTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		ViewUtils.inject(this);
		mContext = this;
		initViews();
	}

	private void initViews() {
		resetPwdTitleBar.setTitle("忘记密码");
		// The left title-bar button routes through onBackPressed, so both exits behave the same.
		resetPwdTitleBar.setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@OnClick(R.id.resetPwd)
	private void resetPwd(View v) {
		ToastUtil.show(mContext, "提交成功！");
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
