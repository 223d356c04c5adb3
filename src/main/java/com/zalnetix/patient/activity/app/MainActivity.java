/*
 * Hosts the app's four bottom tabs, keeping one fragment per tab and switching between them by
 * hiding and showing instead of replacing. onCreate first recovers any fragments the
 * FragmentManager restored under the tags "tab0" to "tab3". It then wires the RadioGroup so that
 * every checked change goes through showTab, which creates a tab the first time it is shown.
 * mIndex records the visible tab so that selecting it again does nothing. Results of activities
 * started from the consult and user tabs are passed on to those fragments.
 */
package com.zalnetix.patient.activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.zalnetix.patient.R;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.constants.Constant;
import com.zalnetix.patient.fragment.AppointFragment;
import com.zalnetix.patient.fragment.ConsultFragment;
import com.zalnetix.patient.fragment.HomeFragment;
import com.zalnetix.patient.fragment.UserFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 主界面：底部四个标签（首页、预约挂号、咨询、个人中心），切换时隐藏/显示保留的fragment。
 * intent 的 "index" 选择标签：0 首页，1 挂号，2 咨询，3 个人中心。
 */
public class MainActivity extends BaseActivity {
	/**
	 * Radio button ids in tab order; a button's position here is the tab index used for mFragments
	 * and for the "tab" + index tag.
	 */
	private static final int[] TAB_IDS = { R.id.radio_home, R.id.radio_registration,
			R.id.radio_query, R.id.radio_user };

	@ViewInject(R.id.tabs_radio_group)
	public RadioGroup mRadioGroup;

	/**
	 * One slot per tab, null until that tab is first shown or recovered after the activity is
	 * recreated.
	 */
	private Fragment[] mFragments = new Fragment[4];
	/**
	 * Index of the tab currently shown; -1 means none yet, so the first showTab call always runs.
	 */
	private int mIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		// 恢复时取回系统已重建的fragment，避免重复添加
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < mFragments.length; i++) {
			mFragments[i] = fm.findFragmentByTag("tab" + i);
		}
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TAB_IDS.length; i++) {
					if (TAB_IDS[i] == checkedId) {
						showTab(i);
					}
				}
			}
		});
		// index must lie in 0..3, because it indexes TAB_IDS and mFragments directly.
		selectTab(getIntent().getIntExtra("index", 0));
	}

	private void selectTab(int index) {
		mRadioGroup.check(TAB_IDS[index]);
		// If the button was already checked, check() fires no change event, so this call makes
		// sure the tab is shown; when the listener has already shown it, the mIndex guard turns
		// this call into a no-op.
		showTab(index);
	}

	private void showTab(int index) {
		if (index == mIndex) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Hides every other existing tab in the same transaction, so only the chosen tab stays
		// visible whatever was shown before.
		for (int i = 0; i < mFragments.length; i++) {
			if (i != index && mFragments[i] != null) {
				ft.hide(mFragments[i]);
			}
		}
		if (mFragments[index] == null) {
			mFragments[index] = newTab(index);
			// The tag is what onCreate searches for to find this fragment again after recreation.
			ft.add(R.id.fragment_container, mFragments[index], "tab" + index);
		} else {
			ft.show(mFragments[index]);
		}
		// Committing this way does not throw after the state has been saved; a change made then
		// may be lost if the activity is later restored.
		ft.commitAllowingStateLoss();
		mIndex = index;
	}

	private Fragment newTab(int index) {
		switch (index) {
		case 1:
			return new AppointFragment();
		case 2:
			return new ConsultFragment();
		case 3:
			return new UserFragment();
		// Index 0, and any index not listed above, creates the home tab.
		default:
			return new HomeFragment();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 标签页通过 getActivity() 发起的请求（咨询 3、个人资料 123）结果交还给对应fragment
		if (requestCode == Constant.CONSULT) {
			mFragments[2].onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 123) {
			mFragments[3].onActivityResult(requestCode, resultCode, data);
		}
	}
}
