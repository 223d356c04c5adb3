/*
 * Provides a form for sharing a treatment experience about one doctor. onCreate reads the Doctor
 * from the intent, fills three choice spinners and creates a PatientChooser, which immediately
 * loads the user's patients into the patient view. On send, the text fields are checked first,
 * then the patient part. Only after both checks pass is a parameter map built and posted through
 * mDataInterface. A result code of 1 closes the screen.
 */
package com.zalnetix.patient.activity.doctor;

import android.content.Context;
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
import com.zalnetix.patient.widget.MyTitleBar;
import com.zalnetix.patient.widget.SelectPatientsView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享经验：a patient's experience with the doctor in the "doctor" extra.
 */
public class AddDoctorExpActivity extends BaseActivity {

	private static final String TAG = "AddDoctorExpActivity";
	@ViewInject(R.id.addDoctorExpBar)
	private MyTitleBar titleBar;
	@ViewInject(R.id.addExp_doctorName)
	private TextView doctorName;
	@ViewInject(R.id.doctorAddExpApv)
	private SelectPatientsView doctorAddExpApv;
	@ViewInject(R.id.addExp_diseaseEdt)
	private EditText diseaseEdt;
	@ViewInject(R.id.addExp_effectSp)
	private Spinner effectSp;
	@ViewInject(R.id.addExp_methodSp)
	private Spinner methodSp;
	@ViewInject(R.id.addExp_typeSp)
	private Spinner typeSp;
	@ViewInject(R.id.addExp_descEdt)
	private EditText descEdt;

	private Context mContext;
	/**
	 * Read from the "doctor" extra; initViews and sendExp use it without a null check, so callers
	 * must always supply it.
	 */
	private Doctor doctor;
	/**
	 * Created in initViews; it starts the patient-list request at once and holds the patient
	 * choice until sendExp reads it.
	 */
	private PatientChooser patientChooser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_doctor_exp);
		ViewUtils.inject(this);
		mContext = this;
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		initViews();
	}

	private void initViews() {
		titleBar.setTitle("分享经验");
		titleBar.setLeftBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		doctorName.setText(doctor.getDoctor_name());
		initSpinner(effectSp, R.array.effect_type);
		initSpinner(methodSp, R.array.method_type);
		initSpinner(typeSp, R.array.exp_type);
		patientChooser = new PatientChooser(mContext, mDataInterface, doctorAddExpApv);
	}

	/**
	 * The spinner uses the same item layout for its closed view and its drop-down; with no user
	 * choice it stays at position 0, so the array's first entry is what gets sent.
	 */
	private void initSpinner(Spinner spinner, int arrayId) {
		ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_checked_item,
				getResources().getStringArray(arrayId));
		spAdapter.setDropDownViewResource(R.layout.spinner_checked_item);
		spinner.setAdapter(spAdapter);
	}

	/**
	 * 提交经验
	 */
	@OnClick(R.id.sendDoctorExpBtn)
	private void sendExp(View v) {
		String disease = diseaseEdt.getEditableText().toString().trim();
		String content = descEdt.getEditableText().toString().trim();
		if (TextUtils.isEmpty(disease)) {
			ToastUtil.show(mContext, "请输入所患疾病");
			return;
		}
		if (TextUtils.isEmpty(content)) {
			ToastUtil.show(mContext, "请输入您的就医经验");
			return;
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		// putPatient shows its own toast on failure, so returning is enough here; on success it
		// has already added the name under "user_name" together with sex, age, phone and ID
		// fields.
		if (!patientChooser.putPatient(paramsMap, "user_name")) {
			return;
		}
		paramsMap.put("userid", WdfApplication.getLoginUserId());
		paramsMap.put("doctor_id", doctor.getDoctor_id());
		paramsMap.put("name", disease);
		paramsMap.put("content", content);
		// Spinner choices are sent as their display text, not as positions.
		paramsMap.put("effect", effectSp.getSelectedItem().toString());
		paramsMap.put("method", methodSp.getSelectedItem().toString());
		paramsMap.put("type", typeSp.getSelectedItem().toString());
		Log.d(TAG, paramsMap.toString());
		mDataInterface.addDoctorExperence(paramsMap, new OnResponseListener() {
			@Override
			public void onSuccess(Object t) {
				// onStart showed mLoadingDialog, so every outcome dismisses it before reporting.
				mLoadingDialog.dismiss();
				// The reply is JSON whose result code 1 means success; any other code leaves the
				// form open for another try.
				if (JsonUtil.getResultCode(t.toString()) == 1) {
					ToastUtil.show(mContext, "分享成功！");
					finish();
				} else {
					ToastUtil.show(mContext, "分享失败");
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
}
