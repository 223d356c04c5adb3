/*
 * Lists the logged-in user's appointments and shows a hint view when there are none. On create the
 * adapter is bound to an empty list, and one request fetches the appointments. Items with status 3
 * are dropped from the reply before the shared list is refilled in place. The fetch is repeated
 * when a child screen started with request code 819 returns Constant.APPOINT_CANCEL.
 */
package com.zalnetix.patient.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.R;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.adapter.UserAppointsAdapter;
import com.zalnetix.patient.constants.Constant;
import com.zalnetix.patient.entity.AppointItem;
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

public class UserAppointListActivity extends BaseActivity {
	@ViewInject(R.id.userAppointListTitleBar)
	private MyTitleBar titleBar;
	@ViewInject(R.id.user_appoint_list)
	private ListView userAppointList;
	private Context mContext;
	/**
	 * Owned by the adapter after initViews, so replies change its contents instead of replacing
	 * it.
	 */
	private List<AppointItem> list = new ArrayList<AppointItem>();
	private UserAppointsAdapter adapter;
	@ViewInject(R.id.noAppointHint)
	private LinearLayout noAppointHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_appointlist);
		ViewUtils.inject(this);
		mContext = this;
		initViews();
	}

	private void initViews() {
		titleBar.setTitle("我的预约");
		titleBar.setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Hidden until a reply arrives, so the hint never shows during the first load.
		noAppointHint.setVisibility(View.GONE);
		adapter = new UserAppointsAdapter(mContext, list);
		userAppointList.setAdapter(adapter);
		initDatas();
	}

	private void initDatas() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userid", WdfApplication.getLoginUserId());
		mDataInterface.appointList(paramsMap, new OnResponseListener() {

			@Override
			public void onSuccess(Object result) {
				mLoadingDialog.dismiss();
				int resultCode = JsonUtil.getResultCode(result.toString());
				// A non-1 code is handled like an empty reply: the list is cleared and the hint is
				// shown.
				if (resultCode == 1) {
					Response response = JSON.parseObject(result.toString(), Response.class);
					List<AppointItem> data = JSON.parseArray(response.getInfo().toString(), AppointItem.class);
					List<AppointItem> appoints = filterData(data);
					if (appoints != null && appoints.size() > 0) {
						noAppointHint.setVisibility(View.GONE);
						if (list.size() > 0) {
							list.clear();
						}
						list.addAll(appoints);
						adapter.notifyDataSetChanged();
					} else {
						list.clear();
						adapter.notifyDataSetChanged();
						noAppointHint.setVisibility(View.VISIBLE);
					}
				} else {
					list.clear();
					adapter.notifyDataSetChanged();
					noAppointHint.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onStart() {
				mLoadingDialog.show();
			}

			@Override
			public void onFailed(int resultCode, String errorMsg) {
				mLoadingDialog.dismiss();
				// A network failure shows the hint but leaves any items already in the list in
				// place.
				noAppointHint.setVisibility(View.VISIBLE);
				ToastUtil.show(mContext, errorMsg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a cancel result from request 819 triggers a reload; other results leave the list as
		// it is.
		if (requestCode == 819 && resultCode == Constant.APPOINT_CANCEL) {
			initDatas();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns a new list that is never null and holds every item whose status is not 3, in the
	 * same order; statuses 1, 3, 2 give items with statuses 1 and 2. A null or empty input gives
	 * an empty list.
	 */
	private List<AppointItem> filterData(List<AppointItem> data) {
		List<AppointItem> list = new ArrayList<AppointItem>();
		if (data != null && data.size() > 0) {
			for (AppointItem bean : data) {
				if (bean.getStatus() != 3)
					list.add(bean);
			}
			return list;
		}
		return list;
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
