/*
 * Launch screen that decides where the app goes on start-up. On the first start it opens the guide
 * screen at once and finishes. On later starts it fetches the rolling advertisements for the
 * configured hospital and caches them. It then opens MainActivity after a 1.5 second delay, on
 * both success and failure. A missing network only shows a toast and does not stop the request.
 */
package com.zalnetix.patient.activity.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.R;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.constants.Config;
import com.zalnetix.patient.entity.Response;
import com.zalnetix.patient.entity.RollAdBean;
import com.zalnetix.patient.interfacz.DataInterface;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.NetworkUtils;
import com.zalnetix.patient.utils.StatusBarUtil;
import com.zalnetix.patient.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 欢迎页
 * 
 */
public class WelcomeActivity extends Activity {

	private Context mContext;
	private DataInterface mDataInterface;
	private String hid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		StatusBarUtil.setStatusBarResource(this, R.color.full_transparent);
		mDataInterface = DataInterface.getInstance();
		mContext = this;
		hid = Config.HOSPITAL_ID;
		
		boolean hasNetwork = NetworkUtils.instance().isNetworkConnected();
		if (!hasNetwork) {
			ToastUtil.show(mContext, "无网络链接");
		}
		// On the first start no advertisements are requested, and end() is never reached, so the
		// guide screen is responsible for moving on from there.
		if (WdfApplication.firstStart()) {
			/** 首次启动 */
			Intent intent = new Intent(mContext, GuideActivity.class);
			startActivity(intent);
			finish();
		} else {
			/**获取轮播广告*/
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("hid", hid);
			mDataInterface.rollAdvertisements(paramsMap, new OnResponseListener() {
				@Override
				public void onSuccess(Object t) {
					List<RollAdBean> list;
					int resultcode = JsonUtil.getResultCode(t.toString());
					// Any result code other than 1 caches an empty list, so the cache entry is
					// written even when the server reports no ads.
					if (resultcode == 1) {
						Response response = JSON.parseObject(t.toString(), Response.class);
						list = JSON.parseArray(response.getInfo().toString(), RollAdBean.class);
					} else {
						list = new ArrayList<RollAdBean>();
					}
					// The cache key is the hospital id followed by "rollAd"; for example, id 12
					// gives "12rollAd".
					WdfApplication.addrollAdListToCache(hid+"rollAd", list);
					end();
					
				}

				@Override
				public void onStart() {
				}

				// A failed request skips the cache write but still moves on to MainActivity.
				@Override
				public void onFailed(int resultCode, String errorMsg) {
					ToastUtil.debug(mContext, errorMsg);
					end();
				}
			});
		}
	}
	private void end(){
		// Waits 1500 ms before opening MainActivity and finishing, so the welcome screen stays
		// visible even when the response comes back quickly.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(mContext, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}, 1500);
	}
}
