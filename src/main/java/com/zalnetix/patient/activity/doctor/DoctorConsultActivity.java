/*
 * Provides a consult form addressed to one doctor. The header shows the doctor's head image,
 * title, bangzhu text, last login time and specialities. The form takes the patient through a
 * PatientChooser, plus a description, the help wanted and optional images. The service-terms
 * checkbox's listener sets whether the submit button is clickable. On submit, the fields are
 * checked, the patient is added and consultDoctor sends the map. On result code 1,
 * WaitReplyActivity opens with "from" 1 and this screen closes.
 */
package com.zalnetix.patient.activity.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnetix.patient.R;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.activity.common.WaitReplyActivity;
import com.zalnetix.patient.activity.hospital.ServiceTermsActivity;
import com.zalnetix.patient.constants.API;
import com.zalnetix.patient.entity.Doctor;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.DateUtil;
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
 * 分诊咨询：the consult form of ConsultFragment addressed to the doctor in the "doctor" extra.
 * Success opens WaitReplyActivity.
 */
public class DoctorConsultActivity extends BaseActivity {

	private static final String TAG = "DoctorConsultActivity";
	@ViewInject(R.id.doctorQueryTitleBar)
	private MyTitleBar titleBar;
	@ViewInject(R.id.doctorConsultHead)
	private CircleImageView doctorHead;
	@ViewInject(R.id.doctor_name)
	private TextView doctor_name;
	@ViewInject(R.id.doctor_position)
	private TextView doctor_position;
	@ViewInject(R.id.doctor_bangzhu)
	private TextView doctor_bangzhu;
	@ViewInject(R.id.doctor_lastLoginTime)
	private TextView doctor_lastLoginTime;
	@ViewInject(R.id.doctor_goodat)
	private TextView doctor_goodat;
	@ViewInject(R.id.doctorConsultApv)
	private SelectPatientsView doctorConsultApv;
	@ViewInject(R.id.doctorConsultDescEdt)
	private EditText consult_desc_edt;
	@ViewInject(R.id.doctorConsultHelpEdt)
	private EditText consult_help_edt;
	@ViewInject(R.id.doctorConsultImgs)
	private NoScrollGridView consult_imgs;
	@ViewInject(R.id.serviceTerms_cb)
	private CheckBox serviceTerms_cb;
	@ViewInject(R.id.serviceTerms_tv)
	private TextView serviceTerms_tv;
	@ViewInject(R.id.doctor_consult_btn)
	private Button consult_btn;

	private Context mContext;
	private Doctor doctor;
	private PatientChooser patientChooser;
	private PictureGrid pictures;

	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnFail(R.drawable.doctor_head).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_consult);
		ViewUtils.inject(this);
		mContext = this;
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		initViews();
	}

	private void initViews() {
		titleBar.setTitle("分诊咨询");
		titleBar.setLeftBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageLoader.getInstance().displayImage(API.getMainName() + doctor.getHead(), doctorHead, options);
		doctor_name.setText(doctor.getDoctor_name());
		doctor_position.setText(doctor.getPosition());
		doctor_bangzhu.setText(doctor.getBangzhu());
		// DateUtil turns the doctor's stored last-login value into display text.
		doctor_lastLoginTime.setText(DateUtil.getDateToString(doctor.getLastLoginTime()));
		// Html.fromHtml renders the label in bold before the speciality text.
		doctor_goodat.setText(Html.fromHtml("<b>擅长:  </b>" + doctor.getGenius()));

		patientChooser = new PatientChooser(mContext, mDataInterface, doctorConsultApv);

		pictures = new PictureGrid(this, consult_imgs, false);

		// 同意服务条款才能提交
		serviceTerms_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A view that is not clickable ignores taps, so the @OnClick submit handler cannot
				// be triggered by a tap while the box is unchecked; the colour only mirrors that
				// state.
				consult_btn.setClickable(isChecked);
				consult_btn.setBackgroundColor(getResources().getColor(
						isChecked ? R.color.light_blue : R.color.line_gray));
			}
		});
		// The terms label is HTML from a string resource; tapping it opens ServiceTermsActivity.
		serviceTerms_tv.setText(Html.fromHtml(getString(R.string.service_terms)));
		serviceTerms_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, ServiceTermsActivity.class));
			}
		});
	}

	/**
	 * 添加图片
	 */
	@OnClick(R.id.doctorConsultAddImg)
	private void addImg(View v) {
		pictures.add();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picture results must reach the grid, or images chosen through pictures.add() never
		// appear in the form.
		pictures.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 提交咨询
	 */
	@OnClick(R.id.doctor_consult_btn)
	private void consult(View v) {
		String consult_des = consult_desc_edt.getEditableText().toString().trim();
		String consult_help = consult_help_edt.getEditableText().toString().trim();
		// Both text fields are required; images are optional.
		if (TextUtils.isEmpty(consult_des)) {
			ToastUtil.show(mContext, "请输入您的病情描述");
			return;
		}
		if (TextUtils.isEmpty(consult_help)) {
			ToastUtil.show(mContext, "请输入您想要得到的帮助");
			return;
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (!patientChooser.putPatient(paramsMap, "user_name")) {
			return;
		}
		paramsMap.put("userid", WdfApplication.getLoginUserId());
		paramsMap.put("loadimg", pictures.urls());
		// source_id is the fixed value 6 on every consult sent from this screen.
		paramsMap.put("source_id", String.valueOf(6));
		paramsMap.put("problemDescription", consult_des);
		paramsMap.put("bangzhu", consult_help);
		// doctor_id addresses the consult to this doctor, which is why success passes "from" 1 to
		// the waiting page.
		paramsMap.put("doctor_id", doctor.getDoctor_id());
		Log.d(TAG, paramsMap.toString());
		mDataInterface.consultDoctor(paramsMap, new OnResponseListener() {
			@Override
			public void onSuccess(Object t) {
				mLoadingDialog.dismiss();
				if (JsonUtil.getResultCode(t.toString()) == 1) {
					Intent intent = new Intent(mContext, WaitReplyActivity.class);
					// 1 selects WaitReplyActivity's hint for a consult with a named doctor.
					intent.putExtra("from", 1);
					startActivity(intent);
					finish();
				} else {
					ToastUtil.show(mContext, "咨询失败");
				}
			}

			@Override
			public void onStart() {
				// Builds a dialog with the consult message and stores it in mLoadingDialog, so the
				// result callbacks dismiss this dialog.
				LoadingDialog.Builder builder = new LoadingDialog.Builder(mContext);
				builder.setLoadMessage("咨询提交中，请稍候...");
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
