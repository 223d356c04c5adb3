/*
 * A form for one person's details that, depending on the launch mode, prefills from the stored
 * user or a passed patient, checks the input in a fixed order, and posts it to one of three server
 * calls. onCreate reads the age units and the mode before initViews, because the prefill, the
 * title and save() all depend on them. save() stops at the first failing check with a toast,
 * builds the parameters every mode shares, then adds the mode's own keys. One listener serves all
 * three calls and closes the screen with RESULT_OK only when the reply's result code is 1.
 */
package com.zalnetix.patient.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.zalnetix.patient.R;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.entity.PatientBean;
import com.zalnetix.patient.entity.User;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.IdCardUtil;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.SharedPreferencesUtil;
import com.zalnetix.patient.utils.TextUtil;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.widget.MyTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 资料填写页面。"update_from"：0 完善本人资料，1 编辑传入的就诊人（"PatientBean"），2 添加就诊人。
 * 保存成功后返回 RESULT_OK。
 */
public class UserUpdateActivity extends BaseActivity {
	@ViewInject(R.id.userUpdateTitleBar)
	private MyTitleBar titleBar;
	@ViewInject(R.id.userRealNameEdt)
	private EditText nameEdt;
	@ViewInject(R.id.userPhoneEdt)
	private EditText phoneEdt;
	@ViewInject(R.id.userMaleRbn)
	private RadioButton maleRbn;
	@ViewInject(R.id.userFemaleRbn)
	private RadioButton femaleRbn;
	@ViewInject(R.id.userAgeEdt)
	private EditText ageEdt;
	@ViewInject(R.id.ageUnitSpinner)
	private Spinner ageUnitSpinner;
	@ViewInject(R.id.userIDNumberEdt)
	private EditText idNumberEdt;

	private Context mContext;
	private int from;
	private PatientBean patientBean;
	/**
	 * Age unit labels from R.array.unit_list; the spinner position indexes this array, and the
	 * saved age is the number followed by the chosen label.
	 */
	private String[] units;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_update);
		ViewUtils.inject(this);
		mContext = this;
		units = getResources().getStringArray(R.array.unit_list);
		// A missing extra gives 0, the own-profile mode.
		from = getIntent().getIntExtra("update_from", 0);
		initViews();
	}

	private void initViews() {
		// Any value other than 0 or 1 is treated as adding a patient, here and in save().
		titleBar.setTitle(from == 0 ? "完善资料" : from == 1 ? "编辑就诊人" : "添加就诊人");
		titleBar.setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		if (from == 0) {
			User user = SharedPreferencesUtil.getUser(mContext);
			if (user != null) {
				// Mode 0 fills only the phone field, with the stored user's name; the other fields
				// start empty.
				phoneEdt.setText(user.getName());
			}
		} else if (from == 1) {
			// Mode 1 needs the "PatientBean" extra; its id is sent on save to name the record
			// being edited.
			patientBean = (PatientBean) getIntent().getSerializableExtra("PatientBean");
			nameEdt.setText(patientBean.getName());
			phoneEdt.setText(patientBean.getPhone());
			// Sex 1 checks male and 0 female; any other value leaves both unchecked, which save()
			// rejects until one is chosen.
			maleRbn.setChecked(patientBean.getSex() == 1);
			femaleRbn.setChecked(patientBean.getSex() == 0);
			// The stored age is split in two: age[0] goes to the text box and age[1] is looked up
			// among the unit labels.
			String[] age = TextUtil.divideAge(patientBean.getAge());
			ageEdt.setText(age[0]);
			// A unit not found in units gives indexOf -1, which Math.max turns into the first unit
			// instead of an invalid selection.
			ageUnitSpinner.setSelection(Math.max(0, Arrays.asList(units).indexOf(age[1])));
			idNumberEdt.setText(patientBean.getCode_id());
		}
	}

	/**
	 * 保存：校验与咨询页新建患者的校验一致
	 */
	@OnClick(R.id.save_user_data)
	private void save(View v) {
		String name = nameEdt.getEditableText().toString().trim();
		String phone = phoneEdt.getEditableText().toString().trim();
		String age = ageEdt.getEditableText().toString().trim();
		String codeId = idNumberEdt.getEditableText().toString().trim();
		// Built before the checks, but its result is read only after the number is known to be
		// non-empty.
		IdCardUtil idCardUtil = new IdCardUtil(codeId);
		if (TextUtils.isEmpty(name)) {
			ToastUtil.show(mContext, "请输入患者姓名");
			return;
		}
		// The phone must be exactly 11 characters long; the characters themselves are not checked
		// here.
		if (TextUtils.isEmpty(phone) || phone.length() != 11) {
			ToastUtil.show(mContext, "请输入正确的患者手机号码！");
			return;
		} else if (!maleRbn.isChecked() && !femaleRbn.isChecked()) {
			ToastUtil.show(mContext, "请选择性别！");
			return;
		} else if (TextUtils.isEmpty(age)) {
			ToastUtil.show(mContext, "请输入年龄！");
			return;
		} else if (TextUtils.isEmpty(codeId)) {
			ToastUtil.show(mContext, "请输入身份证号码！");
			return;
		} else if (idCardUtil.isCorrect() != IdCardUtil.OK) {
			ToastUtil.show(mContext, idCardUtil.getErrMsg());
			return;
		}
		int sex = maleRbn.isChecked() ? 1 : 0;
		// Number and unit are joined with no separator, the form that initViews splits with
		// TextUtil.divideAge when a patient is edited.
		age = age + units[ageUnitSpinner.getSelectedItemPosition()];

		Map<String, String> paramsMap = new HashMap<String, String>();
		// userid, phone, sex and code_id are sent in every mode; sex is "1" for male and "0" for
		// female.
		paramsMap.put("userid", WdfApplication.getLoginUserId());
		paramsMap.put("phone", phone);
		paramsMap.put("sex", String.valueOf(sex));
		paramsMap.put("code_id", codeId);
		// The own-profile call names the fields user_name and birth, while both patient calls use
		// name and age for the same values.
		if (from == 0) {
			paramsMap.put("user_name", name);
			paramsMap.put("birth", age);
			mDataInterface.updateUserInfo(paramsMap, saveListener);
		} else {
			paramsMap.put("name", name);
			paramsMap.put("age", age);
			if (from == 1) {
				// Only editing sends the patient id; adding sends none.
				paramsMap.put("id", patientBean.getId());
				mDataInterface.editPatient(paramsMap, saveListener);
			} else {
				mDataInterface.addPatient(paramsMap, saveListener);
			}
		}
	}

	/**
	 * Shared by all three save calls; mLoadingDialog, from BaseActivity, is shown at start and
	 * dismissed on either outcome.
	 */
	private OnResponseListener saveListener = new OnResponseListener() {

		@Override
		public void onStart() {
			mLoadingDialog.show();
		}

		@Override
		public void onSuccess(Object t) {
			mLoadingDialog.dismiss();
			if (JsonUtil.getResultCode(t.toString()) == 1) {
				ToastUtil.show(mContext, "保存成功！");
				setResult(RESULT_OK);
				finish();
			} else {
				// Any other result code keeps the screen open with the input intact, so the user
				// can save again.
				ToastUtil.show(mContext, "保存失败");
			}
		}

		@Override
		public void onFailed(int resultCode, String errorMsg) {
			mLoadingDialog.dismiss();
			ToastUtil.show(mContext, errorMsg);
		}
	};

	@Override
	public void onBackPressed() {
		// Closes without setting a result, so the caller receives RESULT_CANCELED.
		finish();
	}
}
