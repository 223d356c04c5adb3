/*
 * Manages the patient part of the doctor forms. On construction it registers itself as the
 * SelectPatientsView listener and requests the logged-in user's patient list. When the server
 * returns a non-empty list, it fills both the view and the application cache. The view then
 * reports back the chosen mode, the chosen existing patient and the holder of the new-patient
 * inputs. putPatient, called when a form is submitted, turns the current choice into request
 * fields, validating the new-patient form first.
 */
package com.zalnetix.patient.activity.doctor;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.R;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.entity.PatientBean;
import com.zalnetix.patient.entity.Response;
import com.zalnetix.patient.interfacz.DataInterface;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.IdCardUtil;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.TextUtil;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.widget.SelectPatientsView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 患者选择：the patient part of the doctor screens' forms, as ConsultFragment has it. Fills a
 * SelectPatientsView with the user's patients, follows the choice, checks a new patient's fields
 * and puts the patient into a request.
 */
class PatientChooser implements SelectPatientsView.PatientSelectListener {

	private Context mContext;
	/**
	 * Last patient reported by onSelected; putPatient reads it only when selectType is 1.
	 */
	private PatientBean patientBean;
	/**
	 * Holder of the new-patient inputs, passed in through initNewPatientView; read when selectType
	 * is not 1.
	 */
	private SelectPatientsView.NewPatientView newPatient;
	/** 0 nothing chosen, 1 an existing patient, 2 the new-patient form */
	private int selectType = 0;
	/**
	 * Unit for a new patient's age, "岁" until the age-unit spinner reports a choice.
	 */
	private String age_unit = "岁";

	PatientChooser(Context context, DataInterface dataInterface, final SelectPatientsView view) {
		mContext = context;
		view.setPatientSelectListener(this);
		// The cache key is per user: the user id followed by "patientList".
		final String cacheKey = WdfApplication.getLoginUserId() + "patientList";
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userid", WdfApplication.getLoginUserId());
		dataInterface.getPatientList(paramsMap, new OnResponseListener() {
			@Override
			public void onSuccess(Object t) {
				// The list reaches the view and cache only on result code 1 with at least one
				// entry; any other reply leaves the view unchanged, so the user can still add a
				// new patient.
				if (JsonUtil.getResultCode(t.toString()) == 1) {
					Response response = JSON.parseObject(t.toString(), Response.class);
					// The patient array is parsed from the Response's info field.
					List<PatientBean> list = JSON.parseArray(response.getInfo().toString(), PatientBean.class);
					if (list != null && list.size() > 0) {
						view.initPatientsData(list);
						WdfApplication.addPatientListToCache(cacheKey, list);
					}
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailed(int resultCode, String errorMsg) {
				ToastUtil.show(mContext, errorMsg);
			}
		});
	}

	/**
	 * Puts is_old, sex (1 male, 0 female), age_1, age_2 (unit), phone, code_id and the name under
	 * nameKey. Returns false after a toast when no patient is chosen or a new patient's field is
	 * missing or wrong.
	 */
	boolean putPatient(Map<String, String> paramsMap, String nameKey) {
		String name, phone, age, unit, codeId;
		int sex;
		if (selectType == 0) {
			ToastUtil.show(mContext, "请选择或添加一个患者");
			return false;
		}
		if (selectType == 1) {
			name = patientBean.getName();
			phone = patientBean.getPhone();
			codeId = patientBean.getCode_id();
			sex = patientBean.getSex();
			// divideAge splits the stored age into a number and a unit, which are sent as age_1
			// and age_2.
			String[] ages = TextUtil.divideAge(patientBean.getAge());
			age = ages[0];
			unit = ages[1];
		} else {
			name = text(newPatient.apv_patient_name);
			phone = text(newPatient.apv_patient_phone);
			age = text(newPatient.apv_patient_age);
			codeId = text(newPatient.apv_patient_ID);
			unit = age_unit;
			String err = null;
			// Checks run in this order and only the first failure is reported; for example, a
			// 10-character phone shows the phone message even if the ID is also empty.
			if (TextUtils.isEmpty(name)) {
				err = "请输入患者姓名";
			} else if (phone.length() != 11) {
				err = "请输入正确的患者手机号码！";
			} else if (!newPatient.apv_patient_male.isChecked() && !newPatient.apv_patient_female.isChecked()) {
				err = "请选择性别！";
			} else if (TextUtils.isEmpty(age)) {
				err = "请输入年龄！";
			} else if (TextUtils.isEmpty(codeId)) {
				err = "请输入身份证号码！";
			} else {
				IdCardUtil idCardUtil = new IdCardUtil(codeId);
				// The ID is parsed only once every other field has passed, and IdCardUtil's own
				// message is shown when the number is rejected.
				if (idCardUtil.isCorrect() != IdCardUtil.OK) {
					err = idCardUtil.getErrMsg();
				}
			}
			if (err != null) {
				ToastUtil.show(mContext, err);
				return false;
			}
			// By this point one box is known to be checked: male gives 1 and female gives 0.
			sex = newPatient.apv_patient_male.isChecked() ? 1 : 0;
		}
		// Every choice other than 1 is sent as a new patient, "0".
		paramsMap.put("is_old", selectType == 1 ? "1" : "0");
		paramsMap.put(nameKey, name);
		paramsMap.put("sex", String.valueOf(sex));
		paramsMap.put("age_1", age);
		paramsMap.put("age_2", unit);
		paramsMap.put("phone", phone);
		paramsMap.put("code_id", codeId);
		return true;
	}

	private static String text(EditText edt) {
		return edt.getEditableText().toString().trim();
	}

	@Override
	public void onSelected(PatientBean bean) {
		patientBean = bean;
	}

	@Override
	public void initNewPatientView(SelectPatientsView.NewPatientView holder) {
		newPatient = holder;
		holder.apv_patient_ageUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner position is looked up in unit_list, so the unit sent is that array's
				// entry at the same position.
				age_unit = mContext.getResources().getStringArray(R.array.unit_list)[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void selectType(int type) {
		// Changing the mode clears neither patientBean nor the form, so switching back keeps the
		// earlier choice.
		selectType = type;
	}
}
