/*
 * Shows a doctor's profile page. onCreate reads a serialized Doctor from the launching Intent and
 * fills the header views from it. It then gets the detailed DoctorHomeInfo either from the
 * application-wide cache or from a doctorHome request, which stores its parsed result in that
 * cache. Both paths pass the info to the handler as a Message, so all detail rendering happens in
 * one place. Click handlers open related lists. For consultation, check-in, registration and
 * visit-time selection, they open the target screen when the user is logged in and the login
 * screen otherwise.
 */
package com.zalnetix.patient.activity.doctor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.R;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.activity.app.LoginActivity;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.activity.common.ArticleListActivity;
import com.zalnetix.patient.constants.API;
import com.zalnetix.patient.constants.Config;
import com.zalnetix.patient.entity.Doctor;
import com.zalnetix.patient.entity.DoctorHomeInfo;
import com.zalnetix.patient.entity.Response;
import com.zalnetix.patient.entity.VisitTime;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.ShareUtil;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.widget.CircleImageView;
import com.zalnetix.patient.widget.MyFormView;
import com.zalnetix.patient.widget.MyTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the form callback so that tapping a visit-time cell in the schedule form reaches
 * selectVisitTime; the activity registers itself only after data has been bound.
 */
public class DoctorHomeActivity extends BaseActivity implements MyFormView.FormItemClickCallBack{
	@ViewInject(R.id.doctorHome_head)
	private CircleImageView head_doctor;
	@ViewInject(R.id.doctorHome_name)
	private TextView name_doctor;
	@ViewInject(R.id.doctorHome_position)
	private TextView position_doctor;
	@ViewInject(R.id.doctorHome_bangzhu_num)
	private TextView bangzu_doctor;
	@ViewInject(R.id.menzhen_tips)
	private TextView menzhen_tips;
	@ViewInject(R.id.doctorHome_Expenerce_num)
	private TextView experences_doctor;
	@ViewInject(R.id.doctorHomeTitleBar)
	private MyTitleBar doctorHomeTitleBar;
	@ViewInject(R.id.doctorVisitTimeForm)
	private MyFormView doctorVisitTimeForm;
	@ViewInject(R.id.doctorHome_Articl_num)
	private TextView articl_doctor;
	@ViewInject(R.id.doctorHome_goodat)
	private TextView doctorHome_goodat;
	@ViewInject(R.id.doctorHome_introduce)
	private TextView doctorHome_introduce;
	/**
	 * Holds the info found in the application cache; a freshly downloaded result is passed
	 * straight to the handler instead of being stored here.
	 */
	private DoctorHomeInfo mDoctorInfo;
	
	private Doctor doctor;
	private String doctorId;
	/**
	 * Doctor id followed by "doctorHomeInfo", so id "15" gives "15doctorHomeInfo";
	 * DoctorTimesActivity builds the same key, so both screens share one cached entry.
	 */
	private String cacheKey;
	
	private static final String TAG = "DoctorHomeActivity";
	
	private Context mContext;
	/**
	 * Starts as a bare prefix; handleMessage puts the doctor's name in front of it and the loaded
	 * domain after it, so shares made before data arrives carry only the prefix.
	 */
	private String shareText = "大夫的个人主页：";

	/**
	 * Avatars are cached in memory and on disk, and the doctor_head drawable is shown when loading
	 * fails.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageOnFail(R.drawable.doctor_head).build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_home);
		// Binds the annotated fields to views of the layout just set; it must follow
		// setContentView, or the fields stay null.
		ViewUtils.inject(this);
		mContext = this;
		// The "doctor" extra is required, because the id and cache key are derived from it.
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		doctorId = doctor.getDoctor_id();
		cacheKey = doctorId + "doctorHomeInfo";
		initViews();
	}
	
	private void initViews() {
		// Server base from API.getMainName() joined to the doctor's relative head path; it is used
		// both for the avatar and as the share image.
		final String headUrl = API.getMainName() + doctor.getHead();
		doctorHomeTitleBar.setTitle(doctor.getDoctor_name());
		doctorHomeTitleBar.setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		doctorHomeTitleBar.setRightIvVisibility(View.VISIBLE);
		doctorHomeTitleBar.setRightIvClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads shareText at click time, so a share made after the handler ran includes
				// the name and domain.
				ShareUtil s = new ShareUtil(mContext,shareText,headUrl);
				s.share(s.getShareText(), s.getmImgPath());
			}
		});
		ImageLoader.getInstance().displayImage(headUrl, head_doctor, options);
		name_doctor.setText(doctor.getDoctor_name());
		position_doctor.setText(doctor.getOffice_name());
		bangzu_doctor.setText(doctor.getBangzhu());
		// The "genius" text is parsed as HTML, so markup in it is rendered rather than shown
		// literally.
		doctorHome_goodat.setText(Html.fromHtml(doctor.getGenius()));
		
		// A cache hit skips the network entirely; the cached object goes through the handler just
		// like a fresh result.
		mDoctorInfo = WdfApplication.getDoctorInfoFromCache(cacheKey);
		if(mDoctorInfo == null){
			Log.e(TAG, "缓存中不存在数据");
			initDatas();
		}else{
			// Queues the message on this handler's looper, so rendering runs after initViews
			// returns rather than inside it.
			Message msg = handler.obtainMessage();
			msg.obj = mDoctorInfo;
			msg.sendToTarget();
		}
	}

	/**
	 * Sends ysqid = doctor id and yyid = the hospital id from Config; the loading dialog is shown
	 * in onStart and dismissed on both success and failure.
	 */
	private void initDatas() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("ysqid", doctorId);
		paramsMap.put("yyid", Config.HOSPITAL_ID);
		mDataInterface.doctorHome(paramsMap, new OnResponseListener() {

			@Override
			public void onSuccess(Object result) {
				mLoadingDialog.dismiss();
				// Only result code 1 is parsed; any other code shows a debug toast and leaves the
				// detail views empty.
				int resultCode = JsonUtil.getResultCode(result.toString());
				if (resultCode == 1) {
					Response response = JSON.parseObject(result.toString(),
							Response.class);
					// The response's info part is turned back into a string and parsed again into
					// DoctorHomeInfo.
					DoctorHomeInfo data = JSON.parseObject(response.getInfo().toString(),DoctorHomeInfo.class);
					// Caching before posting lets screens opened later for the same doctor, such
					// as DoctorTimesActivity, reuse the data without a request.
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
	 * Created on the thread that constructs the activity, so handleMessage runs there and may
	 * touch views; it is the single place where DoctorHomeInfo is bound.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DoctorHomeInfo data = (DoctorHomeInfo) msg.obj;
			// Builds on the current value: the name, then the prefix, then the domain.
			shareText = doctor.getDoctor_name() + shareText + data.getDomain();
			experences_doctor.setText(data.getShare_sum());
			articl_doctor.setText(data.getYswz());
			menzhen_tips.setText(Html.fromHtml("<b>门诊提示：  </b>" + data.getOut_info()));
			doctorHome_introduce.setText(Html.fromHtml(data.getIntroduce()));
			// The callback is set after the form gets its data, so cell taps are routed to
			// selectVisitTime.
			doctorVisitTimeForm.initDatas(data.getVisit_time());
			doctorVisitTimeForm.setFormItemCallBack(DoctorHomeActivity.this);
		}

	};

	@OnClick(R.id.doctorHome_Articl_linear)
	private void toDoctorConsultList(View v){
		Intent intent = new Intent(mContext, DoctorConsultListActivity.class);
		intent.putExtra("doctor", doctor);
		startActivity(intent);
	}
	@OnClick(R.id.doctorHome_Expenerce_linear)
	private void toDoctorExpList(View v){
		Intent intent = new Intent(mContext, DoctorExpListActivity.class);
		intent.putExtra("doctor", doctor);
		startActivity(intent);
	}
	/**
	 * Passes the doctor id and an article_from value of 2 instead of the Doctor object.
	 */
	@OnClick(R.id.doctorHome_jzpj_linear)
	private void toDoctorArticleList(View v){
		Intent intent = new Intent(mContext, ArticleListActivity.class);
		intent.putExtra("article_from", 2);
		intent.putExtra("doctor_id", doctorId);
		startActivity(intent);
	}
	/**
	 * The same login gate recurs in the next two handlers: a logged-in user gets the target screen
	 * with the Doctor attached, otherwise the login screen opens.
	 */
	@OnClick(R.id.doctorHomeFenzhenzixun)
	private void fenzhenzixun(View v) {
		Intent intent;
		if (WdfApplication.hasLogin()) {
			intent = new Intent(mContext, DoctorConsultActivity.class);
			intent.putExtra("doctor", doctor);
		} else {
			intent = new Intent(mContext, LoginActivity.class);
		}
		startActivity(intent);
	}

	@OnClick(R.id.doctorHomeDajianDengji)
	private void patientCheckIn(View v) {
		Intent intent;
		if (WdfApplication.hasLogin()) {
			intent = new Intent(mContext, PatientCheckinActivity.class);
			intent.putExtra("doctor", doctor);
		} else {
			intent = new Intent(mContext, LoginActivity.class);
		}
		startActivity(intent);
	}

	@OnClick(R.id.homeRegistered)
	private void patientRegistered(View v) {
		Intent intent;
		if (WdfApplication.hasLogin()) {
			intent = new Intent(mContext, DoctorTimesActivity.class);
			intent.putExtra("doctor", doctor);
		} else {
			intent = new Intent(mContext, LoginActivity.class);
		}
		startActivity(intent);
	}

	@Override
	public void selectVisitTime(VisitTime visitTime) {
		//如果有号
		if(visitTime.getType() != 0){
			Intent intent;
			if(WdfApplication.hasLogin()){
				intent = new Intent(mContext, DoctorAppointActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("doctor", doctor);
				bundle.putSerializable("visitTime", visitTime);
				intent.putExtras(bundle);
			}else{
				intent = new Intent(mContext, LoginActivity.class);
			}
			mContext.startActivity(intent);
		}
	}
	
}
