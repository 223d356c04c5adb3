/*
 * Shows a three-page image guide with one indicator dot per page and keeps the dots in step
 * through onPageSelected. Tapping the last page records that the app has started once and opens
 * MainActivity. While the guide is shown, it requests the rolling ads for the configured hospital.
 * On success it stores them in the WdfApplication cache under the hospital id plus "rollAd".
 */
package com.zalnetix.patient.activity.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.R;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.adapter.ViewPagerAdapter;
import com.zalnetix.patient.constants.Config;
import com.zalnetix.patient.entity.Response;
import com.zalnetix.patient.entity.RollAdBean;
import com.zalnetix.patient.interfacz.DataInterface;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.PhoneUtil;
import com.zalnetix.patient.utils.StatusBarUtil;
import com.zalnetix.patient.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: GuideActivity
 * @Description: 引导界面
 * 
 */
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {

	/**
	 * Index of the dot now enabled; it starts at 0 to match the first dot that initDots enables.
	 */
	private int lastPoint = 0;

	private List<View> views;

	private ViewPagerAdapter vpAdapter;

	/**
	 * Its length sets both the page count and the dot count, so the two loops stay in step.
	 */
	private static final int[] pics = { R.drawable.guiding1,
			R.drawable.guiding2, R.drawable.guiding3 };
	private Context mContext;
	@ViewInject(R.id.guideViewpager)
	private ViewPager guideViewpager;
	@ViewInject(R.id.guide_points_ll)
	private LinearLayout ll;
	// 医院Id
	private String hid;
	/**
	 * Taken straight from DataInterface because this activity extends Activity rather than
	 * BaseActivity.
	 */
	private DataInterface mDataInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewUtils.inject(this);
		StatusBarUtil.setStatusBarResource(GuideActivity.this,
				R.color.full_transparent);
		mContext = this;
		mDataInterface = DataInterface.getInstance();
		hid = Config.HOSPITAL_ID;
		initViews();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		// 初始化引导页视图列表
		views = new ArrayList<View>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			iv.setImageResource(pics[i]);
			views.add(iv);
		}
		// 最后一页点击进入主界面，并记下已启动过
		views.get(pics.length - 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes first_start as false, so WdfApplication.firstStart returns false from
				// then on.
				WdfApplication.hasStarted();
				startActivity(new Intent(mContext, MainActivity.class));
				finish();
			}
		});

		// 初始化适配器
		vpAdapter = new ViewPagerAdapter(mContext, views);

		guideViewpager.setAdapter(vpAdapter);

		// Page changes come back to this activity, which moves the dot in onPageSelected.
		guideViewpager.setOnPageChangeListener(this);

		guideViewpager.setCurrentItem(0);

		initDots();
		
		initRollAdData();//获取首页轮播广告列表
	}

	/**
	 * 初始化圆点
	 */
	private void initDots() {
		for (int i = 0; i < pics.length; i++) {
			ImageView point = new ImageView(mContext);
			point.setImageResource(R.drawable.point_seletor2);
			// Each dot is 10 dp square with 20 dp margins on both sides, converted to pixels for
			// the screen density.
			int widthAndHeight = PhoneUtil.dp2px(mContext, 10.0F);
			int margin = PhoneUtil.dp2px(mContext, 20.0F);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					widthAndHeight, widthAndHeight);
			params.leftMargin = margin;
			params.rightMargin = margin;
			point.setLayoutParams(params);
			ll.addView(point);
			// Only the first dot starts enabled, matching lastPoint = 0.
			if (i == 0) {
				point.setEnabled(true);
			} else {
				point.setEnabled(false);
			}
		}
	}
	/**
	 * 说明: 初始化首页滚动广告数据
	 */
	private void initRollAdData() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("hid", hid);
		mDataInterface.rollAdvertisements(paramsMap, new OnResponseListener() {

			@Override
			public void onSuccess(Object t) {
				List<RollAdBean> list;
				// Code 1 means the info field holds the ad array; any other code caches an empty
				// list instead.
				int resultCode = JsonUtil.getResultCode(t.toString());
				if (resultCode == 1) {
					Response response = JSON.parseObject(t.toString(),
							Response.class);
					list = JSON.parseArray(response.getInfo().toString(), RollAdBean.class);
				}else{
					list = new ArrayList<RollAdBean>();
				}
				// The key joins the hospital id and a suffix, so an id of 12 gives 12rollAd.
				WdfApplication.addrollAdListToCache(hid+"rollAd", list);//将roadAdlist保存至本地缓存中
			}

			@Override
			public void onStart() {
				
			}

			@Override
			public void onFailed(int resultCode, String errorMsg) {
				// On failure nothing is cached and only a debug toast is shown.
				ToastUtil.debug(mContext, errorMsg);
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		setCurView(position);
		setCurDot(position);
	}

	private void setCurView(int position) {
		// Ignores positions outside 0 to pics.length - 1.
		if (position < 0 || position >= pics.length) {
			return;
		}
		guideViewpager.setCurrentItem(position);
	}

	private void setCurDot(int positon) {
		// Enables the new dot, disables the previous one and records the new index for the next
		// change.
		ll.getChildAt(positon).setEnabled(true);
		ll.getChildAt(lastPoint).setEnabled(false);
		lastPoint = positon;
	}

}
