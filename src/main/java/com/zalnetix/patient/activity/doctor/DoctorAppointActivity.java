/*
 * Provides a booking form for one visit slot of one doctor. The header shows the doctor and the
 * slot taken from the two intent extras. The form adds a purpose spinner, three required text
 * fields, a PatientChooser for the patient and a PictureGrid for case images, whose picker results
 * come back through onActivityResult. On submit, the text fields are checked, then the patient,
 * and the collected map is sent through commitAppoint. The screen closes on result code 1.
 */
package com.zalnetix.patient.activity.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalnetix.patient.R;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.constants.API;
import com.zalnetix.patient.constants.Config;
import com.zalnetix.patient.entity.Doctor;
import com.zalnetix.patient.entity.VisitTime;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.widget.CircleImageView;
import com.zalnetix.patient.widget.LoadingDialog;
import com.zalnetix.patient.widget.MyTitleBar;
import com.zalnetix.patient.widget.NoScrollGridView;
import com.zalnetix.patient.widget.SelectPatientsView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 预约挂号：books the visit slot in the "visitTime" extra with the doctor in the "doctor" extra.
 */
public class DoctorAppointActivity extends BaseActivity {

	private static final String TAG = "DoctorAppointActivity";
	@ViewInject(R.id.doctorAppointTitleBar)
	private MyTitleBar titleBar;
	@ViewInject(R.id.doctor_appoint_head)
	private CircleImageView doctorHead;
	@ViewInject(R.id.doctor_appoint_name)
	private TextView doctorName;
	@ViewInject(R.id.doctor_appoint_position)
	private TextView doctorPosition;
	@ViewInject(R.id.doctor_appoint_hospital)
	private TextView hospital;
	@ViewInject(R.id.doctor_appoint_office)
	private TextView office;
	@ViewInject(R.id.doctor_appoint_time)
	private TextView time;
	@ViewInject(R.id.doctor_appoint_type)
	private TextView type;
	@ViewInject(R.id.doctor_appoint_price)
	private TextView price;
	@ViewInject(R.id.doctorAppointApv)
	private SelectPatientsView doctorAppointApv;
	@ViewInject(R.id.appointPurpose_sp)
	private Spinner appointPurpose_sp;
	@ViewInject(R.id.disease_edt)
	private EditText disease_edt;
	@ViewInject(R.id.lasthospital_edt)
	private EditText lasthospital_edt;
	@ViewInject(R.id.describe_edt)
	private EditText describe_edt;
	@ViewInject(R.id.appoint_user_imgs)
	private NoScrollGridView user_imgs;

	private Context mContext;
	private Doctor doctor;
	/**
	 * Read from the "visitTime" extra; its id, date label, day_time, type and price are both
	 * displayed and sent.
	 */
	private VisitTime visitTime;
	private PatientChooser patientChooser;
	/**
	 * Collects case images; its urls() string is sent as "cases".
	 */
	private PictureGrid pictures;
	// day_time 1上午 2下午 3晚上
	private String[] dayTimes = { "上午", "下午", "晚上" };

	/**
	 * Caches the doctor's head image in memory and on disk, and shows the default head drawable if
	 * loading fails.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnFail(R.drawable.doctor_head).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_appoint);
		ViewUtils.inject(this);
		mContext = this;
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		visitTime = (VisitTime) getIntent().getSerializableExtra("visitTime");
		initViews();
	}

	private void initViews() {
		titleBar.setTitle("预约挂号");
		titleBar.setLeftBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The doctor's head path is appended to API.getMainName() to form the image address.
		ImageLoader.getInstance().displayImage(API.getMainName() + doctor.getHead(), doctorHead, options);
		doctorName.setText(doctor.getDoctor_name());
		doctorPosition.setText(doctor.getPosition());
		hospital.setText(Config.HOSPITAL_NAME);
		office.setText(doctor.getOffice_name());
		// For example, day_name "三" with day_time 2 reads as time_name1 followed by "  星期三  下午".
		time.setText(visitTime.getTime_name1() + "  星期" + visitTime.getDay_name() + "  "
				+ dayTimes[visitTime.getDay_time() - 1]);
		type.setText(visitTime.getType_name());
		price.setText(visitTime.getType_price() + "元");

		ArrayAdapter<String> purposeAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_checked_item,
				getResources().getStringArray(R.array.appoint_purpose));
		purposeAdapter.setDropDownViewResource(R.layout.spinner_checked_item);
		appointPurpose_sp.setAdapter(purposeAdapter);

		patientChooser = new PatientChooser(mContext, mDataInterface, doctorAppointApv);

		pictures = new PictureGrid(this, user_imgs, true);
	}

	/**
	 * 添加病历图片
	 */
	@OnClick(R.id.appoint_addUserImg)
	private void addImg(View v) {
		pictures.add();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the grid before the base class, so images requested through
		// pictures.add() reach the grid.
		pictures.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 提交预约
	 */
	@OnClick(R.id.userSendAppointBtn)
	private void sendAppoint(View v) {
		String disease = disease_edt.getEditableText().toString().trim();
		String lasthospital = lasthospital_edt.getEditableText().toString().trim();
		String describe = describe_edt.getEditableText().toString().trim();
		if (TextUtils.isEmpty(disease)) {
			ToastUtil.show(mContext, "请输入所患疾病");
			return;
		}
		if (TextUtils.isEmpty(lasthospital)) {
			ToastUtil.show(mContext, "请输入上次就诊医院");
			return;
		}
		if (TextUtils.isEmpty(describe)) {
			ToastUtil.show(mContext, "请输入您的病情描述");
			return;
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		// This form sends the patient name under "real_name", while the other doctor forms use
		// "user_name".
		if (!patientChooser.putPatient(paramsMap, "real_name")) {
			return;
		}
		paramsMap.put("userid", WdfApplication.getLoginUserId());
		paramsMap.put("doctor_id", doctor.getDoctor_id());
		paramsMap.put("time_id", visitTime.getId());
		paramsMap.put("time_name1", visitTime.getTime_name1());
		// Sends the same time-of-day label that is displayed, derived again from day_time - 1.
		paramsMap.put("duan", dayTimes[visitTime.getDay_time() - 1]);
		// type is numeric on VisitTime and is converted to text for the string map.
		paramsMap.put("type", String.valueOf(visitTime.getType()));
		paramsMap.put("type_price", visitTime.getType_price());
		paramsMap.put("content", appointPurpose_sp.getSelectedItem().toString());
		paramsMap.put("disease", disease);
		paramsMap.put("lasthospital", lasthospital);
		paramsMap.put("describe", describe);
		paramsMap.put("cases", pictures.urls());
		Log.d(TAG, paramsMap.toString());
		mDataInterface.commitAppoint(paramsMap, new OnResponseListener() {
			@Override
			public void onSuccess(Object t) {
				mLoadingDialog.dismiss();
				if (JsonUtil.getResultCode(t.toString()) == 1) {
					ToastUtil.show(mContext, "预约成功！");
					finish();
				} else {
					ToastUtil.show(mContext, "预约失败");
				}
			}

			@Override
			public void onStart() {
				// Replaces mLoadingDialog with a dialog carrying the booking message; onSuccess
				// and onFailed dismiss this same field.
				LoadingDialog.Builder builder = new LoadingDialog.Builder(mContext);
				builder.setLoadMessage("预约提交中，请稍候...");
				mLoadingDialog = builder.create();
				mLoadingDialog.show();
			}

			@Override
			public void onFailed(int resultCode, String errorMsg) {
				mLoadingDialog.dismiss();
				ToastUtil.show(mContext, errorMsg);
			}
		});
	}
}
