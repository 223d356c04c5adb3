/*
 * Shows a confirmation screen after a consult is submitted, with the second hint line chosen by
 * the "from" extra and a button that opens the user's consult list. Both the button and back
 * finish this activity, so the page does not stay behind on the back stack.
 */
package com.zalnetix.patient.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalnetix.patient.R;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.activity.user.UserConsultListActivity;
import com.zalnetix.patient.widget.MyTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 咨询提交成功后的等待回复页。"from" 为 0 表示未指定医生（等待推荐医生），否则已指定医生。
 */
public class WaitReplyActivity extends BaseActivity {
	@ViewInject(R.id.waitReplyTitleBar)
	private MyTitleBar titleBar;
	@ViewInject(R.id.waitReplyHint1)
	private TextView waitReplyHint1;
	@ViewInject(R.id.waitReplyHint2)
	private TextView waitReplyHint2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_reply);
		ViewUtils.inject(this);
		titleBar.setTitle("提交成功");
		titleBar.setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		waitReplyHint1.setText("您的咨询已提交成功！");
		// DoctorConsultActivity passes 1 after a consult to a named doctor; 0, which is also the
		// value when the extra is missing, gives the doctor-recommendation text.
		if (getIntent().getIntExtra("from", 0) == 0) {
			waitReplyHint2.setText("我们将尽快为您推荐合适的医生，医生回复后可在“我的咨询”中查看。");
		} else {
			waitReplyHint2.setText("医生将尽快回复您，回复后可在“我的咨询”中查看。");
		}
	}

	/**
	 * 查看我的咨询
	 */
	@OnClick(R.id.goto_myQuery)
	private void gotoMyQuery(View v) {
		Intent intent = new Intent(this, UserConsultListActivity.class);
		startActivity(intent);
		// Finishing here means that pressing back in the consult list skips this confirmation
		// page.
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
