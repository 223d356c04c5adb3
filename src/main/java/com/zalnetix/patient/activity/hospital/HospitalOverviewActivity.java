/*
 * Shows the hospital introduction fetched from the data interface as rich text, with a title bar
 * whose left button closes the screen and whose right icon shares a fixed promotional text
 * together with an image path. onCreate injects the views, wires both title bar buttons, then
 * calls initViews to start the request. The loading dialog is shown in onStart and dismissed in
 * both onSuccess and onFailed.
 */
package com.zalnetix.patient.activity.hospital;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.R;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.constants.Config;
import com.zalnetix.patient.entity.Response;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.AssetsFileUtil;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.ShareUtil;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.utils.URLImageParser;
import com.zalnetix.patient.widget.MyTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class HospitalOverviewActivity extends BaseActivity
{
	@ViewInject(R.id.hospitalDetailBar)
	private MyTitleBar  titleBar;
	
	@ViewInject(R.id.hospitalDetail)
	private TextView  hospitalDetail;
	
	/**
	 * Fixed share text, which includes a link, handed to ShareUtil along with the image path on
	 * each share tap.
	 */
	private String shareText = "样例诊疗中心官网：http://www.clinic.example \n微信公众号:搜索“样例诊疗中心”即可关注";

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_overview);
		// Must run after setContentView so the annotated fields can find their views; before this,
		// titleBar and hospitalDetail are still null.
		ViewUtils.inject(this);
		this.mContext = this;
		titleBar.setTitle("医院概述");
		titleBar.setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		titleBar.setRightIvVisibility(View.VISIBLE);
		titleBar.setRightIvClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The image path is looked up again on every tap rather than cached.
				String codePath = AssetsFileUtil.getCodeImagePath(mContext);
				ShareUtil s = new ShareUtil(mContext,shareText,codePath);
				s.share(s.getShareText(),s.getmImgPath());
			}
		});
		initViews();
	}

	private void initViews()
	{
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("hid", Config.HOSPITAL_ID);
		// The only request parameter is the hospital id from Config.
		mDataInterface.hospitaleOverView(paramsMap, new OnResponseListener() {
			
			@Override
			public void onSuccess(Object t) {
				mLoadingDialog.dismiss();
				// Only a result code of 1 counts as success; any other code puts a fixed error
				// text in the view instead of content.
				if(JsonUtil.getResultCode(t.toString()) == 1){
					Response response = JSON.parseObject(t.toString(), Response.class);
					// The info payload is parsed as HTML; URLImageParser is given the TextView so
					// that images in the HTML are loaded into it, and no tag handler is used.
					hospitalDetail.setText(Html.fromHtml(response.getInfo().toString(), new URLImageParser(mContext, hospitalDetail),null));
					// Without LinkMovementMethod, links in the HTML would render but not respond
					// to taps.
					hospitalDetail.setMovementMethod(LinkMovementMethod.getInstance());  
				}else{
					hospitalDetail.setText("数据出错");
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
