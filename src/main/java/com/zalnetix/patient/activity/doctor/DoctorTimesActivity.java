/*
 * Shows the visit times at which a doctor still has slots, together with the doctor's disease,
 * area and patient requirements. Like the home screen, it reads a Doctor extra, looks up the
 * shared cache key and falls back to the doctorHome request, which caches its result. Either way
 * the info is posted to the handler. The handler fills the requirement lines, putting "无" in place
 * of empty values, and builds a DoctorTimesAdapter from the times that getAvailableTime keeps.
 */
package com.zalnetix.patient.activity.doctor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.R;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.adapter.DoctorTimesAdapter;
import com.zalnetix.patient.constants.API;
import com.zalnetix.patient.constants.Config;
import com.zalnetix.patient.entity.Doctor;
import com.zalnetix.patient.entity.DoctorHomeInfo;
import com.zalnetix.patient.entity.Response;
import com.zalnetix.patient.entity.VisitTime;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.widget.CircleImageView;
import com.zalnetix.patient.widget.MyTitleBar;
import com.zalnetix.patient.widget.NoScrollListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据医生个人主页获取的门诊时间获取并显示门诊时间列表
 */
public class DoctorTimesActivity extends BaseActivity {
	@ViewInject(R.id.doctorTimesList)
	private NoScrollListView doctorTimesList;
	/**
	 * Info found in the shared cache; fresh results are passed straight to the handler instead.
	 */
	private DoctorHomeInfo mDoctorInfo;
	@ViewInject(R.id.doctorHomeTitleBar)
	private MyTitleBar titleBar;
	@ViewInject(R.id.doctorTimeHead)
	private CircleImageView doctorTimeHead;
	@ViewInject(R.id.doctor_time_name)
	private TextView doctor_time_name;
	@ViewInject(R.id.doctor_time_position)
	private TextView doctor_time_position;
	@ViewInject(R.id.doctor_disease_request)
	private TextView doctor_disease_request;
	@ViewInject(R.id.doctor_area_request)
	private TextView doctor_area_request;
	@ViewInject(R.id.doctor_patient_request)
	private TextView doctor_patient_request;
	/**
	 * Replaced by a new adapter each time the handler runs.
	 */
	private DoctorTimesAdapter adapter;

	private Context mContext;
	private Doctor doctor;
	private String doctorId;
	private String cacheKey;
	/**
	 * Server base read once in onCreate and used to build the avatar URL.
	 */
	private String MAIN_NAME;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_times);
		// Must follow setContentView so the annotated fields bind to this layout's views.
		ViewUtils.inject(this);
		mContext = this;
		MAIN_NAME = API.getMainName();
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		doctorId = doctor.getDoctor_id();
		// Same key format as the home screen, so info already loaded there is reused here without
		// a request.
		cacheKey = doctorId + "doctorHomeInfo";
		initViews();
	}

	private void initViews() {
		titleBar.setTitle("门诊时间");
		titleBar.setLeftBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String headUrl = MAIN_NAME + doctor.getHead();
		// options is a field initializer, so it is set at construction even though it is declared
		// lower in the class.
		ImageLoader.getInstance().displayImage(headUrl, doctorTimeHead,
				options);
		doctor_time_name.setText(doctor.getDoctor_name());
		// This header shows the position field, whereas the home screen shows the office name.
		doctor_time_position.setText(doctor.getPosition());

		// A cache hit skips the request; both paths reach the views only through the handler.
		mDoctorInfo = WdfApplication.getDoctorInfoFromCache(cacheKey);
		if (mDoctorInfo == null) {
			initDatas();
		} else {
			Message msg = handler.obtainMessage();
			msg.obj = mDoctorInfo;
			msg.sendToTarget();
		}
	}

	/**
	 * Sends ysqid = doctor id and yyid = the hospital id; the dialog opens in onStart and closes
	 * on success or failure.
	 */
	private void initDatas() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("ysqid", doctorId);
		paramsMap.put("yyid", Config.HOSPITAL_ID);
		mDataInterface.doctorHome(paramsMap, new OnResponseListener() {

			@Override
			public void onSuccess(Object result) {
				mLoadingDialog.dismiss();
				int resultCode = JsonUtil.getResultCode(result.toString());
				// Only code 1 is parsed and cached; other codes show a debug toast and leave the
				// list empty.
				if (resultCode == 1) {
					Response response = JSON.parseObject(result.toString(),
							Response.class);
					DoctorHomeInfo data = JSON.parseObject(response.getInfo()
							.toString(), DoctorHomeInfo.class);
					WdfApplication.addDoctorInfoToCache(cacheKey, data);
					Message msg = handler.obtainMessage();
					msg.obj = data;
					msg.sendToTarget();
				} else {
					ToastUtil.debug(mContext, "获取数据出错");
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

	/**
	 * The single place where loaded info is bound to views; it runs on the thread that created the
	 * activity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			DoctorHomeInfo data = (DoctorHomeInfo) msg.obj;

			String diseaseLabel = getString(R.string.doctor_disease_request);
			String areaLabel = getString(R.string.doctor_area_request);
			String patientLabel = getString(R.string.doctor_patient_request);

			// TextUtils.isEmpty treats null and "" alike, so a missing requirement shows as the
			// label followed by "无".
			String disease_request = data.getDisease_require();
			String area_request = data.getArea_require();
			String patient_request = data.getPatient_require();

			if (TextUtils.isEmpty(disease_request)) {
				disease_request = "无";
			}
			if (TextUtils.isEmpty(area_request)) {
				area_request = "无";
			}
			if (TextUtils.isEmpty(patient_request)) {
				patient_request = "无";
			}

			// Label resource and value are joined and then parsed as HTML, so markup in either is
			// rendered.
			doctor_disease_request.setText(Html.fromHtml(diseaseLabel + disease_request));
			doctor_area_request.setText(Html.fromHtml(areaLabel + area_request));
			doctor_patient_request.setText(Html.fromHtml(patientLabel + patient_request));

			// The adapter gets only the filtered times, never the full schedule.
			adapter = new DoctorTimesAdapter(mContext, doctor,
					getAvailableTime(data.getVisit_time()));
			doctorTimesList.setAdapter(adapter);
		};
	};

	/**
	 * 获取有门诊号的时间
	 * @param data 所有时间
	 */
	private List<VisitTime> getAvailableTime(List<VisitTime> data) {
		// Builds a new list and leaves the input unchanged; order is kept, so types [0, 1, 2, 0]
		// keep the second and third entries, and an empty input gives an empty list.
		List<VisitTime> list = new ArrayList<VisitTime>();
		for(VisitTime item : data){
			if(item.getType() != 0){
				list.add(item);
			}
		}
		return list;
	}

	DisplayImageOptions options = new DisplayImageOptions.Builder()// 带参数构造器，使用build模式
			.cacheInMemory(true)
			.cacheOnDisk(true)// 是否把图片存储到sd卡上
			.showImageOnFail(R.drawable.doctor_head).build();

}
