package com.zalnetix.patient.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetix.patient.R;
import com.zalnetix.patient.activity.common.ArticleDetailActivity;
import com.zalnetix.patient.entity.ADBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页轮播广告: one picture per ad in the ViewPager, one dot per ad in the points layout (the
 * current one enabled), and a page turn every interval from startViewPager until destroyView.
 * Tapping an ad that has an article opens it. The title view is not used (the home tab has none).
 */
public class Advertisements implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private LinearLayout mPoints;
	private Context mContext;
	private List<ADBean> mList;
	private long mInterval;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mNextPage = new Runnable() {
		@Override
		public void run() {
			mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mList.size());
			mHandler.postDelayed(this, mInterval);
		}
	};

	public Advertisements(ViewPager viewPager, TextView title, LinearLayout points,
			Context context, List<ADBean> list) {
		mViewPager = viewPager;
		mPoints = points;
		mContext = context;
		mList = list;
		initPoints();
		mViewPager.setAdapter(new AdPagerAdapter());
		mViewPager.setOnPageChangeListener(this);
		onPageSelected(0);
	}

	private void initPoints() {
		mPoints.removeAllViews();
		float density = mContext.getResources().getDisplayMetrics().density;
		int size = (int) (8 * density);
		int margin = (int) (4 * density);
		for (int i = 0; i < mList.size(); i++) {
			ImageView point = new ImageView(mContext);
			point.setImageResource(R.drawable.point_seletor);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = margin;
			params.rightMargin = margin;
			mPoints.addView(point, params);
		}
	}

	public void startViewPager(long interval) {
		mInterval = interval;
		mHandler.removeCallbacks(mNextPage);
		mHandler.postDelayed(mNextPage, interval);
	}

	public void destroyView() {
		mHandler.removeCallbacks(mNextPage);
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < mPoints.getChildCount(); i++) {
			mPoints.getChildAt(i).setEnabled(i == position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class AdPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final ADBean bean = mList.get(position);
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (TextUtils.isEmpty(bean.getImgUrl())) {
				imageView.setImageResource(bean.getImgPath());
			} else {
				// 网络图片加载前和失败时显示本地图片
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(bean.getImgPath()).showImageOnFail(bean.getImgPath())
						.cacheInMemory(true).cacheOnDisk(true).build();
				ImageLoader.getInstance().displayImage(bean.getImgUrl(), imageView, options);
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(bean.getArticle_id())) {
						Intent intent = new Intent(mContext, ArticleDetailActivity.class);
						intent.putExtra("aid", bean.getArticle_id());
						intent.putExtra("type", bean.getType());
						intent.putExtra("title", bean.getAdName());
						mContext.startActivity(intent);
					}
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
