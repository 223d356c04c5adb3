/*
 * A search screen that does not search itself: onSearch trims the keyword, puts it in the result
 * intent with RESULT_OK and finishes, while back leaves with no result.
 */
package com.zalnetix.patient.activity.doctor;

import android.content.Intent;
import android.os.Bundle;

import com.zalnetix.patient.R;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.widget.CustomSearchView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 按姓名搜索医生：把输入的关键字作为 "search_word" 返回给预约挂号页。
 */
public class SearchDoctorActivity extends BaseActivity {
	@ViewInject(R.id.reg_searchView)
	private CustomSearchView searchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Must run after setContentView, because searchView is looked up in the inflated layout.
		ViewUtils.inject(this);
		searchView.setSearchViewListener(new CustomSearchView.SearchViewListener() {

			// No suggestions are offered while typing.
			@Override
			public void onRefreshAutoComplete(String text) {
			}

			@Override
			public void onSearch(String keyword) {
				Intent data = new Intent();
				data.putExtra("search_word", keyword.trim());
				setResult(RESULT_OK, data);
				finish();
			}

			@Override
			public void onBack() {
				onBackPressed();
			}
		});
	}
}
