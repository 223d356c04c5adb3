/*
 * Provides a check-in form through which a patient reports a case to a doctor. The doctor's name
 * from the "doctor" extra heads the form, a spinner picks the patient type, a PatientChooser
 * supplies the patient and a PictureGrid gathers images. Disease name and purpose are required,
 * while the case number and date are sent exactly as typed, even when empty. After the checks, the
 * map goes through commitPatientInfo, and a result code of 1 closes the screen.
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
import com.zalnetix.patient.entity.Doctor;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.widget.LoadingDialog;
import com.zalnetix.patient.widget.MyTitleBar;
import com.zalnetix.patient.widget.NoScrollGridView;
import com.zalnetix.patient.widget.SelectPatientsView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

/**
 * 患者报到：reports a patient's case, with pictures, to the doctor in the "doctor" extra.
 */
public class PatientCheckinActivity extends BaseActivity {

	private static final String TAG = "PatientCheckinActivity";
	@ViewInject(R.id.checkInTitleBar)
	private MyTitleBar titleBar;
	@ViewInject(R.id.patient_check_doctor_name)
	private TextView doctorName;
	@ViewInject(R.id.patientCheckinApv)
	private SelectPatientsView patientCheckinApv;
	/**
	 * Optional case number; checkin sends its trimmed text without validating it.
	 */
	@ViewInject(R.id.disease_num_et)
	private EditText disease_num_et;
	@ViewInject(R.id.disease_name_et)
	private EditText disease_name_et;
	/**
	 * Free-text disease date; sent as typed, with no format check.
	 */
	@ViewInject(R.id.disease_date_et)
	private EditText disease_date_et;
	@ViewInject(R.id.disease_type_sp)
	private Spinner disease_type_sp;
	@ViewInject(R.id.patient_purpose_et)
	private EditText patient_purpose_et;
	@ViewInject(R.id.checkin_imgs)
	private NoScrollGridView user_imgs;

	private Context mContext;
	private Doctor doctor;
	private PatientChooser patientChooser;
	private PictureGrid pictures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_checkin);
		ViewUtils.inject(this);
		mContext = this;
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		initViews();
	}

	private void initViews() {
		titleBar.setTitle("患者报到");
		titleBar.setLeftBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		doctorName.setText(doctor.getDoctor_name());

		// The chosen patient_type entry is sent as its text under "disease_type".
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_checked_item,
				getResources().getStringArray(R.array.patient_type));
		typeAdapter.setDropDownViewResource(R.layout.spinner_checked_item);
		disease_type_sp.setAdapter(typeAdapter);

		patientChooser = new PatientChooser(mContext, mDataInterface, patientCheckinApv);

		pictures = new PictureGrid(this, user_imgs, false);
	}

	/**
	 * 添加图片
	 */
	@OnClick(R.id.checkin_addImg)
	private void addImg(View v) {
		pictures.add();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passing results to the grid first lets images chosen through pictures.add() reach it.
		pictures.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 提交报到
	 */
	@OnClick(R.id.userCheckinBtn)
	private void checkin(View v) {
		String disease_name = disease_name_et.getEditableText().toString().trim();
		String patient_purpose = patient_purpose_et.getEditableText().toString().trim();
		// Only disease name and purpose are required; the other two text fields may be empty.
		if (TextUtils.isEmpty(disease_name)) {
			ToastUtil.show(mContext, "请输入疾病名称");
			return;
		}
		if (TextUtils.isEmpty(patient_purpose)) {
			ToastUtil.show(mContext, "请输入就诊目的");
			return;
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The patient name goes under "user_name"; a false result means putPatient has already
		// shown the reason.
		if (!patientChooser.putPatient(paramsMap, "user_name")) {
			return;
		}
		paramsMap.put("userid", WdfApplication.getLoginUserId());
		paramsMap.put("doctor_id", doctor.getDoctor_id());
		paramsMap.put("disease_num", disease_num_et.getEditableText().toString().trim());
		paramsMap.put("disease_name", disease_name);
		paramsMap.put("disease_date", disease_date_et.getEditableText().toString().trim());
		paramsMap.put("disease_type", disease_type_sp.getSelectedItem().toString());
		paramsMap.put("patient_purpose", patient_purpose);
		// Image addresses gathered by the grid are sent under "loadimg".
		paramsMap.put("loadimg", pictures.urls());
		Log.d(TAG, paramsMap.toString());
		mDataInterface.commitPatientInfo(paramsMap, new OnResponseListener() {
			@Override
			public void onSuccess(Object t) {
				mLoadingDialog.dismiss();
				if (JsonUtil.getResultCode(t.toString()) == 1) {
					ToastUtil.show(mContext, "报到成功！");
					finish();
				} else {
					ToastUtil.show(mContext, "报到失败");
				}
			}

			@Override
			public void onStart() {
				// A fresh dialog carries the check-in message and replaces mLoadingDialog, which
				// the result callbacks dismiss.
				LoadingDialog.Builder builder = new LoadingDialog.Builder(mContext);
				builder.setLoadMessage("提交中，请稍候...");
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
