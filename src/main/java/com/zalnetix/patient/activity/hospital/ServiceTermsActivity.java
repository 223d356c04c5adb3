/*
 * Shows the service terms fetched from the data interface. The title bar starts with a fixed title
 * and switches to the name from the response on success, while the response content is rendered as
 * HTML. The left button calls onBackPressed, which finishes the screen.
 */
package com.zalnetix.patient.activity.hospital;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.R;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.entity.Response;
import com.zalnetix.patient.entity.ServiceTerms;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.widget.MyTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class ServiceTermsActivity extends BaseActivity
{
	@ViewInject(R.id.serviceTermsBar)
	private MyTitleBar  titleBar;
	@ViewInject(R.id.serviceTermsTv)
	private TextView serviceTerms;
	
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_terms);
		ViewUtils.inject(this);
		this.mContext = this;
		initViews();
	}

	private void initViews()
	{
		// Shown only until a successful response replaces it with the terms' name.
		titleBar.setTitle("服务条款");
		titleBar.setLeftBtnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		initDatas();
	}
	
	private void initDatas()
	{
		// The map stays empty, so the request carries no parameters.
		Map<String, String> paramsMap = new HashMap<String, String>();
		mDataInterface.serviceTerms(paramsMap, new OnResponseListener() {
			
			@Override
			public void onSuccess(Object t) {
				mLoadingDialog.dismiss();
				// Only a result code of 1 updates the screen; other codes leave it unchanged and
				// show no message.
				if (JsonUtil.getResultCode(t.toString()) == 1) {
					Response response = JSON.parseObject(t.toString(), Response.class);
					ServiceTerms data = JSON.parseObject(response.getInfo().toString(), ServiceTerms.class);
					titleBar.setTitle(data.getName());
					// There is no image getter and no link movement method here, so images in the
					// HTML are not fetched and links do not respond to taps, unlike the other
					// detail screens.
					serviceTerms.setText(Html.fromHtml(data.getContent()));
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

	@Override
	public void onBackPressed()
	{
		finish();
	}
}
