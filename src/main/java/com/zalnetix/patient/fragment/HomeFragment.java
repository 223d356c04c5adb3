/*
 * Builds the hospital home screen: an auto-scrolling banner, a short list of recommended doctors
 * and a set of shortcut tiles. The banner comes from the cached roll-ad list, or from three
 * bundled images when the cache is empty. The doctor list is requested through the host's data
 * interface, and the parsed list is passed to a Handler, whose handleMessage inflates one
 * clickable row per doctor into recommend_list. onActivityCreated must run first: it injects the
 * views, sets mContext and mInflater, and takes the data interface and loading dialog from the
 * host, which must be a MainActivity. Tiles either switch the host's bottom tab or start another
 * screen.
 */
package com.zalnetix.patient.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.R;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.activity.app.MainActivity;
import com.zalnetix.patient.activity.common.ArticleListActivity;
import com.zalnetix.patient.activity.doctor.DoctorHomeActivity;
import com.zalnetix.patient.activity.hospital.HospitalOverviewActivity;
import com.zalnetix.patient.activity.hospital.ServiceGuideActivity;
import com.zalnetix.patient.constants.API;
import com.zalnetix.patient.constants.Config;
import com.zalnetix.patient.entity.ADBean;
import com.zalnetix.patient.entity.Doctor;
import com.zalnetix.patient.entity.Response;
import com.zalnetix.patient.entity.RollAdBean;
import com.zalnetix.patient.interfacz.DataInterface;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.widget.Advertisements;
import com.zalnetix.patient.widget.CircleImageView;
import com.zalnetix.patient.widget.LoadingDialog;
import com.zalnetix.patient.widget.MyTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 医院首页
 * 
 */
public class HomeFragment extends Fragment {

	private static final String TAG = "HomeFragment";
	@ViewInject(R.id.homeTitleBar)
	private MyTitleBar titleBar;
	@ViewInject(R.id.ad_viewPager)
	private ViewPager ad_viewPager;
	@ViewInject(R.id.ll_points)
	private LinearLayout ll_points;
	@ViewInject(R.id.recommend_list)
	private LinearLayout recommend_list;
	@ViewInject(R.id.llAdvertiseBoard)
	private RelativeLayout llAdvertiseBoard;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Kept as a field so onDestroy can stop the banner that initADView started.
	 */
	private Advertisements ads;
	private List<ADBean> adBeanList;
	private DataInterface mDataInterface;
	private LoadingDialog mLoadingDialog;
	private String[] urls = {
			"http://www.soft6.com/file/upload/201508/11/11-41-14-43-3.jpg",
			"http://www.lzry.com.cn/UploadFiles/Photo/2009/12/2009121891150.jpg",
			"http://www.sinaimg.cn/dy/slidenews/4_img/2010_14/703_42495_375335.jpg",
			"http://i3.dpfile.com/2009-11-26/3223174_b.jpg%28700x700%29/thumb.jpg",
			"http://www.lzry.com.cn/UploadFiles/Photo/2009/12/2009121891118.jpg"};
	/**
	 * Replaced by the list carried in each message that handleMessage receives.
	 */
	private List<Doctor> doctorList = new ArrayList<Doctor>();
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			doctorList = (List<Doctor>) msg.obj;
			// A null or empty list leaves the existing rows untouched.
			if (doctorList == null || doctorList.size() <= 0) {
				return;
			}
			// Rows are appended to recommend_list; existing children are never removed first, so
			// each delivered message adds its rows after any already shown.
			for (int i = 0; i < doctorList.size(); i++) {
				// Passing the parent with attachToRoot false gives the row layout params from
				// recommend_list; the row is attached only by addView below.
				View mView = mInflater.inflate(R.layout.recommend_doctor_item,
						recommend_list, false);
				ViewHolder viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, mView);
				// Final so the click listener opens this row's own doctor rather than a later loop
				// value.
				final Doctor bean = doctorList.get(i);
				// The head field holds a path that is joined onto the API main name to form the
				// full image URL.
				String url = API.getMainName() + bean.getHead();
				ImageLoader.getInstance().displayImage(url, viewHolder.head,
						options);
				viewHolder.name.setText(bean.getDoctor_name());
				viewHolder.office.setText(bean.getOffice_name());
				viewHolder.position.setText(bean.getPosition());
				mView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								DoctorHomeActivity.class);
						intent.putExtra("doctor", bean);
						mContext.startActivity(intent);
					}
				});
				recommend_list.addView(mView);
			}
		}

	};
	/**
	 * Initialised during construction, so it is ready before any message reaches handleMessage; a
	 * failed head image shows the doctor_head drawable.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnFail(R.drawable.doctor_head).build();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fills every @ViewInject field and binds the @OnClick methods; the fields below are null
		// until this runs.
		ViewUtils.inject(this, getView());
		mContext = getActivity();
		mInflater = LayoutInflater.from(mContext);
		// Cast to MainActivity; any other host activity throws ClassCastException here.
		mDataInterface = ((MainActivity) getActivity()).getDataInterface();
		mLoadingDialog = ((MainActivity) getActivity()).getLoadingDialog();
		titleBar.setTitle(Config.HOSPITAL_NAME);
		titleBar.setLeftBtnVisibility(View.GONE);
		initADView();
		initRecommendList();
	}

	private void initADView() {
		// 读取缓存
		List<RollAdBean> list = WdfApplication
				.getrollAdListFromCache(Config.HOSPITAL_ID + "rollAd");
		// A null or empty cache falls back to the three bundled drawables ad1, ad2 and ad3.
		if (list != null && list.size() > 0) {
			adBeanList = convertList(list);
		} else {
			Log.e(TAG, "轮播图数据获取失败");
			adBeanList = new ArrayList<ADBean>();
			ADBean bean = new ADBean();
			bean.setImgPath(R.drawable.ad1);
			adBeanList.add(bean);
			ADBean bean1 = new ADBean();
			bean1.setImgPath(R.drawable.ad2);
			adBeanList.add(bean1);
			ADBean bean2 = new ADBean();
			bean2.setImgPath(R.drawable.ad3);
			adBeanList.add(bean2);
		}

		ads = new Advertisements(ad_viewPager, null, ll_points, mContext,
				adBeanList);
		// Starts the automatic page turn with a 3000 ms period.
		ads.startViewPager(3000L);
	}

	private List<ADBean> convertList(List<RollAdBean> list) {
		List<ADBean> adinfolist = new ArrayList<ADBean>();
		for (RollAdBean bean : list) {
			ADBean ad = new ADBean();
			ad.setAdName(bean.getTitle());
			// Every converted ad carries the local ad1 drawable in addition to its server image
			// URL.
			ad.setImgPath(R.drawable.ad1);
			ad.setImgUrl(API.getMainName() + bean.getPicture());
			ad.setArticle_id(bean.getArticle_id());
			ad.setType(bean.getArticle_type());
			adinfolist.add(ad);
		}
		return adinfolist;
	}

	private void initRecommendList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("hid", Config.HOSPITAL_ID);
		// Requests page 1 with 5 doctors, so at most five rows come from one response in the usual
		// case.
		map.put("page", "1");
		map.put("num", "5");
		mDataInterface.doctorList(map, new OnResponseListener() {
			@Override
			public void onStart() {
				// Shown here and dismissed in both onSuccess and onFailed.
				mLoadingDialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				mLoadingDialog.dismiss();
				int resultCode = JsonUtil.getResultCode(t.toString());
				if (resultCode == 1) { // 成功
					Response response = JSON.parseObject(t.toString(),
							Response.class);
					// The info field is serialised back to text and parsed again as a list of
					// Doctor.
					List<Doctor> list = JSON.parseArray(response.getInfo().toString(), Doctor.class);
					if (list != null && list.size() > 0) {
						// Rows are built in handleMessage, not in this callback.
						Message msg = handler.obtainMessage(291);
						msg.obj = list;
						msg.sendToTarget();
					} else {
						ToastUtil.debug(mContext, "没有医生数据");
					}
				} else {
					ToastUtil.debug(mContext, "数据获取出错");
				}
			}

			@Override
			public void onFailed(int resultCode, String error) {
				mLoadingDialog.dismiss();
				ToastUtil.show(mContext, error);
			}
		});

	}

	@Override
	public void onDestroy() {
		// ads stays null if the fragment is destroyed before onActivityCreated ran.
		if (ads != null) {
			ads.destroyView();
		}
		super.onDestroy();
	}

	/**
	 * Holds the four views of one recommended-doctor row; a new holder is injected from each
	 * inflated row.
	 */
	class ViewHolder {
		@ViewInject(R.id.r_doctor_img)
		public CircleImageView head;
		@ViewInject(R.id.r_doctor_name)
		public TextView name;
		@ViewInject(R.id.r_doctor_keshi)
		public TextView office;
		@ViewInject(R.id.r_doctor_zhiwei)
		public TextView position;
	}
	/**
	 * Each tile below switches the host's bottom tab by checking a radio button in mRadioGroup.
	 */
	@OnClick(R.id.ivFestiveAmd)
	private void fenchenzixun(View view){
		MainActivity activity = (MainActivity) getActivity();
		activity.mRadioGroup.check(R.id.radio_query);
	}
	@OnClick(R.id.ivFestivalGh)
	private void yuyueguahao(View view){
		MainActivity activity = (MainActivity) getActivity();
		activity.mRadioGroup.check(R.id.radio_registration);
	}
	@OnClick(R.id.ivBg)
	private void zhaohaodaifu(View view){
		// Opens the same registration tab as yuyueguahao and recommendMore.
		MainActivity activity = (MainActivity) getActivity();
		activity.mRadioGroup.check(R.id.radio_registration);
	}
	@OnClick(R.id.ivHospitalActivity)
	private void daifuwenzhang(View view){
		Intent intent = new Intent(mContext, ArticleListActivity.class);
		// article_from 1 here and 0 in yiyuandongtai choose which article list ArticleListActivity
		// shows.
		intent.putExtra("article_from", 1);
		startActivity(intent);
	}
	/**
	 * 推荐医生更多
	 * @param view
	 */
	@OnClick(R.id.llRecommendDoctor)
	private void recommendMore(View view){
		MainActivity activity = (MainActivity) getActivity();
		activity.mRadioGroup.check(R.id.radio_registration);
	}
	@OnClick(R.id.hospital_rl_greet)
	private void yiyuangaishu(View view){
		Intent intent = new Intent(mContext, HospitalOverviewActivity.class);
		startActivity(intent);
	}
	@OnClick(R.id.hospital_rl_activity)
	private void yiyuandongtai(View view){
		Intent intent = new Intent(mContext, ArticleListActivity.class);
		intent.putExtra("article_from", 0);
		startActivity(intent);
	}
	@OnClick(R.id.hospital_rl_service)
	private void fuwuzhinan(View view){
		Intent intent = new Intent(mContext, ServiceGuideActivity.class);
		startActivity(intent);
	}
}
