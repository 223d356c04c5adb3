/*
 * Shows one appointment passed in by the caller and lets the user cancel it. The AppointItem
 * arrives as the "appointItem" extra, and every field on screen, including the doctor photo and
 * any attached case images, is read from it without any server call. Cancelling asks for
 * confirmation first and then sends the appointment id and user id to the server. A successful
 * cancel sets the result code Constant.APPOINT_CANCEL and closes the screen, so the calling screen
 * can reload.
 */
package com.zalnetix.patient.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetix.patient.R;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.constants.API;
import com.zalnetix.patient.constants.Config;
import com.zalnetix.patient.constants.Constant;
import com.zalnetix.patient.entity.AppointItem;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.DateUtil;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.ListUtils;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.widget.CircleImageView;
import com.zalnetix.patient.widget.CustomDialog;
import com.zalnetix.patient.widget.MyTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约详情
 * 
 */
@SuppressLint("InflateParams")
public class UserAppointDetailActivity extends BaseActivity {
	@ViewInject(R.id.doctorAppointTitleBar)
	private MyTitleBar titleBar;
	@ViewInject(R.id.appointDetail_doctorHead)
	private CircleImageView doctorHead;
	@ViewInject(R.id.appointDetail_doctorName)
	private TextView doctorName;
	@ViewInject(R.id.appointDetail_doctorPosition)
	private TextView doctorPosition;
	@ViewInject(R.id.appointDetail_hospital)
	private TextView hospital;
	@ViewInject(R.id.appointDetail_office)
	private TextView office;
	@ViewInject(R.id.appointDetail_time)
	private TextView time;
	@ViewInject(R.id.appointDetail_type)
	private TextView type;
	@ViewInject(R.id.appointDetail_price)
	private TextView price;
	@ViewInject(R.id.appointDetail_patientName)
	private TextView patientName;
	@ViewInject(R.id.appointDetail_purpose)
	private TextView purpose;
	@ViewInject(R.id.appointDetail_disease)
	private TextView disease;
	@ViewInject(R.id.appointDetail_lastHospital)
	private TextView lastHospital;
	@ViewInject(R.id.appointDetail_describe)
	private TextView describe;
	@ViewInject(R.id.appointDetail_imgs_ll)
	private LinearLayout appointDetail_imgs_ll;

	/**
	 * Set once in onCreate from the intent extra; it must be present, because its id is read right
	 * away.
	 */
	private AppointItem bean;
	private String appointId;
	// 1普通号2专家号3特需号
	private String[] types = { "", "普通号", "专家号", "特需号" };
	private Context mContext;

	// 图片下载的配置
	DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.doctor_head)
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_appoint_detail);
		ViewUtils.inject(this);
		mContext = this;
		bean = (AppointItem) getIntent().getSerializableExtra("appointItem");
		appointId = bean.getId();
		initViews();
	}

	private void initViews() {
		titleBar.setTitle("预约详情");
		titleBar.setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// 头像
		String headUrl = API.getMainName() + bean.getHead();
		ImageLoader.getInstance().displayImage(headUrl, doctorHead, options);

		doctorName.setText(bean.getDoctor_name());
		doctorPosition.setText(bean.getPosition());
		hospital.setText(Config.HOSPITAL_NAME);
		office.setText(bean.getOffice_name());
		String date = DateUtil.getDateToString(bean.getAddtime());
		String week = DateUtil.getWeek(bean.getAddtime());
		// Joined as date, week and time slot with two spaces between each, all derived from the
		// item's addtime and duan fields.
		time.setText(date + "  " + week + "  " + bean.getDuan());
		type.setText(types[bean.getType()]);
		// The yuan sign is appended to the raw price value, so a price of 50 shows as "50元".
		price.setText(bean.getType_price() + "元");
		patientName.setText(bean.getReal_name());
		purpose.setText(bean.getContent());
		disease.setText(bean.getDisease());
		lastHospital.setText(bean.getLasthospital());
		describe.setText(bean.getDescribe());
		initImgs();
	}

	/**
	 * 初始化显示图片
	 */
	private void initImgs() {
		// Cases holds image URLs separated by '|', and the pipe is escaped because the separator
		// is a regular expression; "a.jpg|b.jpg" adds two rows. These URLs go to the loader as
		// given, with no base prefix.
		String cases = bean.getCases();
		if (!TextUtils.isEmpty(cases)) {
			List<String> urls = ListUtils.stringToList(cases, "\\|");
			if (urls != null && urls.size() > 0) {
				for (String url : urls) {
					// Inflated with a null parent, which the class-level SuppressLint covers; each
					// row is then appended to the linear layout in order.
					View view = LayoutInflater.from(mContext).inflate(R.layout.consult_imgs_item, null);
					ImageView img = (ImageView) view.findViewById(R.id.user_consult_img);
					ImageLoader.getInstance().displayImage(url, img);
					appointDetail_imgs_ll.addView(view);
				}
			}
		}
	}

	/**
	 * The dialog only asks; nothing is sent until the positive button is pressed, and the negative
	 * button just closes the dialog.
	 */
	@OnClick({ R.id.cancel_btn })
	private void cancelAppoint(View v) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("确定要取消该预约吗？");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancel();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * Sends the stored appointment id and the logged-in user id; result code 1 is the only one
	 * treated as a cancelled appointment.
	 */
	private void cancel() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("id", appointId);
		paramsMap.put("userid", WdfApplication.getLoginUserId());
		mDataInterface.cancelAppoint(paramsMap, new OnResponseListener() {

			@Override
			public void onSuccess(Object result) {
				mLoadingDialog.dismiss();
				int resultCode = JsonUtil.getResultCode(result.toString());
				if (resultCode == 1) {
					ToastUtil.show(mContext, "取消预约成功！");
					Intent intent = getIntent();
					// The incoming intent is returned as the result data, with
					// Constant.APPOINT_CANCEL as the code the appointment list checks for before
					// it reloads.
					setResult(Constant.APPOINT_CANCEL, intent);
					UserAppointDetailActivity.this.finish();
				} else {
					// On any other code the screen stays open, so the user can try again.
					ToastUtil.show(mContext, "取消预约失败");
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

	@Override
	public void onBackPressed() {
		finish();
	}
}
