/*
 * Shows the logged-in user's saved patients and lets them open one for editing or add a new one.
 * On create, the list comes from an application-level cache keyed by user id, and the server is
 * asked only when that cache has nothing. The one list instance behind the adapter is refilled in
 * place after each reply, and the cache is rewritten with it. Both editing paths start
 * UserUpdateActivity with request code 123, and a RESULT_OK return from either triggers a fresh
 * fetch.
 */
package com.zalnetix.patient.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.R;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.adapter.PatientListAdapter;
import com.zalnetix.patient.entity.PatientBean;
import com.zalnetix.patient.entity.Response;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.widget.MyTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 就诊人管理activity<br/>
 * 
 */
public class PatientListActivity extends BaseActivity {
	/**
	 * Shared with the adapter and the item-click listener, so after the adapter is built it must
	 * be changed in place and never reassigned.
	 */
	private List<PatientBean> data = new ArrayList<PatientBean>();
	private PatientListAdapter adapter;
	@ViewInject(R.id.patientListTitleBar)
	private MyTitleBar titleBar;
	@ViewInject(R.id.user_patient_list)
	private ListView mListView;
	private Context mContext;
	/**
	 * The login user id with "patientList" appended, so each user has a separate cache entry; user
	 * "42" gives "42patientList".
	 */
	private String cacheKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_list);
		ViewUtils.inject(this);
		mContext = this;
		cacheKey = WdfApplication.getLoginUserId() + "patientList";
		initViews();
	}

	private void initViews() {
		titleBar.setTitle("就诊人管理");
		titleBar.setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Must run before the adapter is created, because the adapter keeps whichever list object
		// data points to here.
		data = WdfApplication.getPatientListFromCache(cacheKey);
		if (data == null) {
			// A fresh empty list is handed to the adapter at once; the fetch started next fills it
			// later through clear and addAll.
			data = new ArrayList<PatientBean>();
			getPatientList();
		}
		adapter = new PatientListAdapter(mContext, data);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PatientBean bean = data.get(position);
				Intent intent = new Intent(mContext, UserUpdateActivity.class);
				Bundle bundle = new Bundle();
				// The tapped patient goes along under "PatientBean", with update_from 1 to mark an
				// edit of an existing entry.
				bundle.putSerializable("PatientBean", bean);
				bundle.putInt("update_from", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, 123);
			}
		});
	}

	/**
	 * Loads the patient list for the logged-in user and shows the loading dialog for the length of
	 * the request.
	 */
	private void getPatientList() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userid", WdfApplication.getLoginUserId());
		mDataInterface.getPatientList(paramsMap, new OnResponseListener() {

			@Override
			public void onSuccess(Object result) {
				mLoadingDialog.dismiss();
				int code = JsonUtil.getResultCode(result.toString());
				// Only result code 1 counts as success; any other code shows the empty-list toast
				// and leaves both the list and the cache as they were.
				if (code == 1) {
					Response response = JSON.parseObject(result.toString(), Response.class);
					List<PatientBean> list = JSON.parseArray(response.getInfo().toString(), PatientBean.class);
					if (list != null && list.size() > 0) {
						if (data != null && data.size() > 0) {
							data.clear();
						}
						data.addAll(list);
						adapter.notifyDataSetChanged();
						// The cache follows every reply; an empty one empties both the shown list
						// and the cache.
						WdfApplication.addPatientListToCache(cacheKey, list);
					} else {
						data.clear();
						adapter.notifyDataSetChanged();
						WdfApplication.addPatientListToCache(cacheKey, new ArrayList<PatientBean>());
						ToastUtil.show(mContext, "暂无就诊人信息");
					}
				} else {
					ToastUtil.show(mContext, "暂无就诊人信息");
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

	@OnClick({ R.id.add_patient_btn })
	private void addPatientBtn(View v) {
		Intent intent = new Intent(mContext, UserUpdateActivity.class);
		// update_from 2 with no patient attached marks the request as a new entry, unlike the edit
		// path, which sends 1 with the bean.
		intent.putExtra("update_from", 2);
		startActivityForResult(intent, 123);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads after any edit or add that returned RESULT_OK under request code 123; a
		// cancelled edit keeps the current list.
		if (requestCode == 123 && resultCode == RESULT_OK) {
			getPatientList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
