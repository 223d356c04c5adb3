/*
 * Shows the User passed in the serializable "userInfo" extra. The phone and ID numbers are
 * displayed through TextUtil's hide helpers, and no request is made.
 */
package com.zalnetix.patient.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalnetix.patient.R;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.entity.User;
import com.zalnetix.patient.utils.TextUtil;
import com.zalnetix.patient.widget.MyTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * @description 当前用户个人详细信息页面
 */
public class UserInfoActivity extends BaseActivity{
	
	@ViewInject(R.id.userInfoTitleBar)
	private MyTitleBar titleBar;
	@ViewInject(R.id.userRealName)
	private TextView userName;
	@ViewInject(R.id.userPhone)
	private TextView userPhone;
	@ViewInject(R.id.userGender)
	private TextView userGender;
	@ViewInject(R.id.userAge)
	private TextView userAge;
	@ViewInject(R.id.userIDNumber)
	private TextView userIDNumber;
	
	private User userInfo;
	/**
	 * Indexed by the int from getSex(): 0 gives 女 and 1 gives 男.
	 */
	private String[] sex = {"女", "男"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		ViewUtils.inject(this);
		initViews();
	}
	
	private void initViews(){
		titleBar.setTitle("用户详情");
		titleBar.setLeftBtnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});
		
		// getExtras() returns null when the intent carries no extras, so the caller must supply
		// them. A null "userInfo" leaves the text views as the layout set them.
		userInfo = (User) getIntent().getExtras().getSerializable("userInfo");
		if(userInfo != null){
			userName.setText(userInfo.getUser_name());
			// The phone shown is taken from getName() and passed through hidePhoneNumber.
			userPhone.setText(TextUtil.hidePhoneNumber(userInfo.getName()));
			userGender.setText(sex[userInfo.getSex()]);
			userAge.setText(userInfo.getBirth());
			userIDNumber.setText(TextUtil.hideIDNumber(userInfo.getCode_id()));
		}
	}

	@Override
	public void onBackPressed() {		
		// Back just finishes this screen.
		finish();
	}
}
