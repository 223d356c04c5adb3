/*
 * Lists service guide entries and opens the detail screen for the one tapped. The adapter is built
 * over the empty list field before the request, and onSuccess fills that same list in place and
 * notifies the adapter. The click listener reads from the same list, passing the entry's id under
 * the "id" extra key.
 */
package com.zalnetix.patient.activity.hospital;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.R;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.adapter.GuideListAdapter;
import com.zalnetix.patient.constants.Config;
import com.zalnetix.patient.entity.Response;
import com.zalnetix.patient.entity.ServiceGuide;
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

public class ServiceGuideActivity extends BaseActivity
{
	@ViewInject(R.id.serviceGuideTitleBar)
	private MyTitleBar serviceGuideTitleBar;

	@ViewInject(R.id.service_guide_list)
	private ListView service_guide_list;

	private GuideListAdapter adapter;
	/**
	 * Shared by the adapter and the click listener, so it is only ever mutated and never
	 * reassigned.
	 */
	private List<ServiceGuide> list = new ArrayList<ServiceGuide>();
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_guide);
		ViewUtils.inject(this);
		this.mContext = this;
		initViews();
	}

	private void initViews()
	{
		serviceGuideTitleBar.setTitle("服务指南");
		serviceGuideTitleBar.setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Created before any data arrives, so the list starts out empty until onSuccess fills it.
		adapter = new GuideListAdapter(mContext, list);
		service_guide_list.setAdapter(adapter);
		
		service_guide_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is used directly as an index into list, the same list given to the
				// adapter.
				ServiceGuide bean = list.get(position);
				Intent intent = new Intent(mContext, ServiceGuideDetailActivity.class);
				// ServiceGuideDetailActivity reads this key with getStringExtra and makes no
				// request if the value comes back null.
				intent.putExtra("id", bean.getId());
				startActivity(intent);
			}
		});
		initData();
	}

	private void initData()
	{
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("hid", Config.HOSPITAL_ID);
		mDataInterface.serviceGuideList(paramsMap, new OnResponseListener() {

			@Override
			public void onSuccess(Object t) {
				mLoadingDialog.dismiss();
				// Any result code other than 1 leaves the current entries untouched and shows no
				// message.
				if (JsonUtil.getResultCode(t.toString()) == 1) {
					Response response = JSON.parseObject(t.toString(), Response.class);
					List<ServiceGuide> data = JSON.parseArray(response.getInfo().toString(), ServiceGuide.class);
					// A null or empty parse keeps the existing entries: with 5 entries shown and a
					// response holding 0, the 5 remain.
					if (data != null && data.size() > 0) {
						// Clearing before addAll keeps a repeated load from showing each entry
						// twice.
						if (list.size() > 0) {
							list.clear();
						}
						list.addAll(data);
						adapter.notifyDataSetChanged();
					}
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
