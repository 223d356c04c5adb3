/*
 * Loads the logged-in user's consultations when the screen is created and lists them, or shows a
 * hint when there are none. The adapter is bound to the list field before the request. A
 * successful response replaces that list's contents and notifies the adapter, so the adapter keeps
 * the same list instance.
 */
package com.zalnetix.patient.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.R;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.adapter.UserConsultListAdapter;
import com.zalnetix.patient.entity.ConsultItem;
import com.zalnetix.patient.entity.Response;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.widget.MyTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户咨询列表
 */
@SuppressLint("InflateParams")
public class UserConsultListActivity extends BaseActivity{
	
	@ViewInject(R.id.queryListTitleBar)
	private MyTitleBar queryListTitleBar;
	@ViewInject(R.id.useConsultList)
	private ListView useConsultList;
	@ViewInject(R.id.noConsultHint)
	private LinearLayout noConsultHint;
	
	private Context mContext;
	
	private UserConsultListAdapter adapter;
	
	/**
	 * Owned by this activity and shared with the adapter. It is only ever cleared and refilled,
	 * never reassigned.
	 */
	private List<ConsultItem> list = new ArrayList<ConsultItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_consult_list);
		ViewUtils.inject(this);
		mContext = this;
		initViews();
	}
	
	private void initViews(){
		queryListTitleBar.setTitle("我的咨询");
		queryListTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});
		
		// The hint starts hidden and is shown only after a response without entries.
		noConsultHint.setVisibility(View.GONE);
		adapter = new UserConsultListAdapter(mContext, list);
		useConsultList.setAdapter(adapter);
		
		initDatas();
		
	}
	
	private void initDatas(){
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The user id comes from WdfApplication.getLoginUserId().
		paramsMap.put("userid", WdfApplication.getLoginUserId());
		mDataInterface.consultList(paramsMap, new OnResponseListener() {
			
			@Override
			public void onSuccess(Object t) {
				mLoadingDialog.dismiss();
				int resultCode = JsonUtil.getResultCode(t.toString());
				if(resultCode == 1){
					Response response = JSON.parseObject(t.toString(), Response.class);
					List<ConsultItem> data = JSON.parseArray(response.getInfo().toString(), ConsultItem.class);
					// A null or empty array shows the hint and leaves any existing entries in
					// place.
					if(data != null && data.size() > 0){
						noConsultHint.setVisibility(View.GONE);
						if(list.size() > 0){
							list.clear();
						}
						list.addAll(data);
						adapter.notifyDataSetChanged();
					}else{
						noConsultHint.setVisibility(View.VISIBLE);
					}
				}else{
					// Any result code other than 1 is treated like an empty list.
					noConsultHint.setVisibility(View.VISIBLE);
				}
				
			}
			
			@Override
			public void onStart() {
				mLoadingDialog.show();
			}
			
			@Override
			public void onFailed(int resultCode, String errorMsg) {
				// A failed request only dismisses the dialog and shows a toast. The hint stays as
				// it was.
				mLoadingDialog.dismiss();
				ToastUtil.show(mContext, errorMsg);
			}
		});
	}

	@Override
	public void onBackPressed() {		
		finish();
	}
}
