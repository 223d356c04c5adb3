/*
 * Shows a full-screen pager over the image paths passed in the intent, starting at the given page
 * and showing "n/total" as a page indicator. Each page is an ImageDetailFragment built from its
 * path and the "from" flag. In local mode a delete button ends the activity and returns the
 * current page position as its result, and the caller removes that image. In any other mode the
 * button is hidden and the screen is view-only.
 */
package com.zalnetix.patient.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zalnetix.patient.R;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.constants.Constant;
import com.zalnetix.patient.fragment.ImageDetailFragment;
import com.zalnetix.patient.widget.MyTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 图片浏览：左右滑动查看 "image_paths" 中的图片，从 "image_index" 开始。
 * "from" 为 0（默认）时是本地图片，可删除当前图片（结果码 517，"img_position"）；否则为服务器图片，只能查看。
 */
public class ImagePagerActivity extends BaseActivity {
	@ViewInject(R.id.imagePagerTitleBar)
	private MyTitleBar titleBar;
	@ViewInject(R.id.myImagePager)
	private ViewPager mPager;
	@ViewInject(R.id.image_indicator)
	private TextView indicator;

	/**
	 * Image paths from the "image_paths" extra; the adapter's page count and the indicator's total
	 * both read this list, so it has to be present.
	 */
	private ArrayList<String> paths;
	/**
	 * 0 marks local, deletable images; the value is also handed to every page fragment.
	 */
	private int from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		ViewUtils.inject(this);
		paths = getIntent().getStringArrayListExtra("image_paths");
		from = getIntent().getIntExtra("from", 0);
		int index = getIntent().getIntExtra("image_index", 0);

		titleBar.setTitle("查看图片");
		titleBar.setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		if (from == 0) {
			titleBar.setRightBtnTxt("删除");
			titleBar.setRightBtnVisibility(View.VISIBLE);
			titleBar.setRightBtnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					// The page position equals the image's index in paths; for example, deleting
					// while on the third image returns 2.
					data.putExtra("img_position", mPager.getCurrentItem());
					setResult(Constant.PHOTO_DELETE, data);
					finish();
				}
			});
		} else {
			titleBar.setRightBtnVisibility(View.GONE);
		}

		mPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		mPager.setCurrentItem(index);
		// When index is already the current page (for example 0), setCurrentItem does not report a
		// page selection, so the indicator is set directly here as well.
		showIndicator(index);
	}

	private void showIndicator(int position) {
		// position is zero-based, so the first of five pages shows 1 and 5 through the
		// viewpager_indicator format.
		indicator.setText(getString(R.string.viewpager_indicator, position + 1, paths.size()));
	}

	/**
	 * A FragmentStatePagerAdapter keeps fragments only for nearby pages and saves the state of the
	 * others, so a long list does not hold every image page in memory.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(paths.get(position), from);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
