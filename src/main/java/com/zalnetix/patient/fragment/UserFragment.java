/*
 * Shows the personal-center screen, which is a login prompt when no user is logged in and
 * otherwise a profile header with menu entries. onActivityCreated binds the views, takes the
 * shared DataInterface from MainActivity and picks a layout, and later "has_login" and "not_login"
 * local broadcasts switch it. initData fetches the profile, saves it through WdfApplication and
 * posts it to handler, which calls setViews. The dataCompleted flag set in setViews decides which
 * screen updateData opens. A successful result for request code 123 sets that flag and reloads the
 * profile.
 */
package com.zalnetix.patient.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.R;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.activity.app.LoginActivity;
import com.zalnetix.patient.activity.app.MainActivity;
import com.zalnetix.patient.activity.app.RegisterActivity;
import com.zalnetix.patient.activity.app.SettingActivity;
import com.zalnetix.patient.activity.user.PatientListActivity;
import com.zalnetix.patient.activity.user.UserAppointListActivity;
import com.zalnetix.patient.activity.user.UserConsultListActivity;
import com.zalnetix.patient.activity.user.UserInfoActivity;
import com.zalnetix.patient.activity.user.UserUpdateActivity;
import com.zalnetix.patient.constants.API;
import com.zalnetix.patient.entity.Response;
import com.zalnetix.patient.entity.User;
import com.zalnetix.patient.interfacz.DataInterface;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.SharedPreferencesUtil;
import com.zalnetix.patient.utils.TextUtil;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.widget.CircleImageView;
import com.zalnetix.patient.widget.MyTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/***
 * 个人中心
 */
@SuppressLint("InflateParams")
public class UserFragment extends Fragment{

	/**
	 * The hosting activity, set in onActivityCreated, used for broadcasts, toasts and preference
	 * reads.
	 */
	private Context mContext;
	private User userInfo;
	/**
	 * MAIN_NAME is the base address from API, prefixed to the user's head path to form the avatar
	 * URL.
	 */
	private String MAIN_NAME,userid;
	private DataInterface mDataInterface;
	/**
	 * True when the loaded user has a non-empty user_name; updateData uses it to choose between
	 * the detail screen and the edit screen.
	 */
	private boolean dataCompleted = false;
	private BroadcastReceiver mReceiver;
	@ViewInject(R.id.user_img) private CircleImageView user_img;
	@ViewInject(R.id.userName) private TextView userName;
	@ViewInject(R.id.update_data) private TextView update_data;
	@ViewInject(R.id.newAnswerDot) private TextView newAnswerDot;
	@ViewInject(R.id.userHomeTitleBar) private MyTitleBar titleBar;
	@ViewInject(R.id.userLoginLayout) private View userLoginLayout;
	@ViewInject(R.id.userHomeLayout) private View userHomeLayout;
	@ViewInject(R.id.unlogin_hint) private TextView unlogin_hint;
	
	/**
	 * Indexed by user.getSex(), so that value must be 0 or 1: 0 selects user_female and 1 selects
	 * user_male as the avatar shown when loading fails.
	 */
	private int[] heads = {R.drawable.user_female,R.drawable.user_male};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			userInfo = (User)msg.obj;
			setViews(userInfo);
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Binds the @ViewInject fields and @OnClick methods to the inflated layout; every field
		// use below depends on this running first.
		ViewUtils.inject(this, getView());
		
		mContext = getActivity();
		MAIN_NAME = API.getMainName();
		// Casts the host, so this fragment works only inside MainActivity; any other host throws
		// ClassCastException here.
		mDataInterface = ((MainActivity)getActivity()).getDataInterface();
		titleBar.setTitle("个人中心");
		titleBar.setLeftBtnVisibility(View.GONE);
		
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		if(WdfApplication.hasLogin()){
			userLoginLayout.setVisibility(View.GONE);
			userHomeLayout.setVisibility(View.VISIBLE);
			initData();
		}else{
			userLoginLayout.setVisibility(View.VISIBLE);
			userHomeLayout.setVisibility(View.GONE);
			unlogin_hint.setText("登录后才能使用相关功能哦");
		}
		// Registered in both branches, so a later login or logout broadcast switches the layout
		// without recreating the fragment.
		initBroadcast();
	}

	/**
	 * 接收广播
	 */
	private void initBroadcast() {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("has_login");
		intentFilter.addAction("not_login");
		mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// An intent carries one action, so at most one of these two checks matches.
				if(intent.getAction().equals("has_login")){
					userLoginLayout.setVisibility(View.GONE);
					userHomeLayout.setVisibility(View.VISIBLE);
					// Reloads the profile so the header shows the user who just logged in.
					initData();
				}
				
				if(intent.getAction().equals("not_login")){
					userLoginLayout.setVisibility(View.VISIBLE);
					userHomeLayout.setVisibility(View.GONE);
				}
			}
		};
		broadcastManager.registerReceiver(mReceiver, intentFilter);
	}
	
	@Override
	public void onDestroyView() {
		// Pairs with the registration in initBroadcast, so broadcasts stop reaching views that are
		// being destroyed.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
		super.onDestroyView();
	}
	
	/**
	 * 注册
	 */
	@OnClick(R.id.btnUserRegister)
	private void register(View v){
		Intent intent = new Intent(getActivity(), RegisterActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 登录
	 */
	@OnClick(R.id.btnUserLogin)
	private void login(View v){
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 加载用户数据
	 */
	private void initData() {
		// Read at call time, so a reload after a new login sends the new user's id.
		userid = WdfApplication.getLoginUserId();
		
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userid", userid);
		
		mDataInterface.getUserInfo(paramsMap, new OnResponseListener() {
			
			@Override
			public void onStart() {}
			
			@Override
			public void onSuccess(Object result) {
				// Only a body result code of 1 is accepted; any other code is dropped without a
				// toast, while transport errors reach onFailed below.
				if(JsonUtil.getResultCode(result.toString()) == 1){
					Response data = JSON.parseObject(result.toString(), Response.class);
					// The user sits inside the response's info field, so that field's string form
					// is parsed a second time into a User.
					User user = JSON.parseObject(data.getInfo().toString(),User.class);
					WdfApplication.saveUser(user);
					
					// The saved user goes through handler rather than straight to setViews, which
					// also stores it in userInfo.
					Message msg = handler.obtainMessage();
					msg.obj = user;
					msg.sendToTarget();
				}
			}
			
			@Override
			public void onFailed(int resultCode, String errorMsg) {
				ToastUtil.show(mContext, errorMsg);
			}
		});
	}
	
	/**
	 * 绑定用户数据
	 * @param user
	 */
	private void setViews(final User user){
		if(user != null){
			// The head value is a path relative to MAIN_NAME; views are left as they are when user
			// is null.
			String headUrl = MAIN_NAME + user.getHead();
			ImageLoader.getInstance().displayImage(headUrl, user_img, 
					new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).
					showImageOnFail(heads[user.getSex()]).build());
			
			userName.setText(TextUtil.hidePhoneNumber(user.getName()));
			// An empty user_name marks the profile as incomplete, which switches the label and the
			// dataCompleted flag.
			if(TextUtils.isEmpty(user.getUser_name())) {
				dataCompleted = false;
				update_data.setText("完善资料 >");
			}else {
				dataCompleted = true;
				update_data.setText("查看资料>");
			}
			
			// The new-answer dot changes only when the "push" preference is on (default true);
			// when it is off, the dot keeps its current visibility.
			if(SharedPreferencesUtil.getBoolean(mContext, "push", true)){
				if(user.getDot() == 1)newAnswerDot.setVisibility(View.VISIBLE);
				else newAnswerDot.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 点击头像
	 * @param v
	 */
	@OnClick(R.id.user_img)
	private void personImg(View v){
		
	}
	
	/**
	 * 完善个人资料
	 */
	@OnClick(R.id.updateUserLayout)
	private void updateData(View v){
		// A complete profile opens UserInfoActivity with the current userInfo serialized;
		// otherwise UserUpdateActivity opens with update_from set to 0.
		if(dataCompleted){
			Intent intent = new Intent(getActivity(),UserInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("userInfo", userInfo);
			intent.putExtras(bundle);
			// Started from the activity, so the result arrives at the activity first;
			// onActivityResult below sees it only if the host passes it on.
			getActivity().startActivityForResult(intent, 123);
		}else {
			Intent intent = new Intent(getActivity(),UserUpdateActivity.class);
			intent.putExtra("update_from", 0);
			getActivity().startActivityForResult(intent, 123);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 123 must match the request code used in updateData. A successful return marks the
		// profile complete and reloads it for the detail screen.
		if(requestCode == 123 && resultCode == Activity.RESULT_OK) {
			dataCompleted = true;
			update_data.setText("查看资料>");
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 就诊人管理
	 */
	@OnClick(R.id.userPatientListLayout)
	private void patientListManage(View v){
		// This and the menu entries below open their screens with no extras and expect no result
		// back.
		Intent intent = new Intent(getActivity(),PatientListActivity.class);
		getActivity().startActivity(intent);
	}
		
	/**
	 * 我的会诊
	 */
	@OnClick(R.id.userConsultLayout)
	private void myConsultList(View v){
		Intent intent = new Intent(getActivity(),UserConsultListActivity.class);
		getActivity().startActivity(intent);
	}
	
	/**
	 * 我的预约
	 */
	@OnClick(R.id.userAppointLayout)
	private void myAppointList(View v){
		Intent intent = new Intent(getActivity(),UserAppointListActivity.class);
		getActivity().startActivity(intent);
	}
	
	/**
	 * 设置页面
	 */
	@OnClick(R.id.userSettingLayout)
	private void mySetting(View v){
		Intent intent = new Intent(getActivity(),SettingActivity.class);
		getActivity().startActivity(intent);
	}
	
}
