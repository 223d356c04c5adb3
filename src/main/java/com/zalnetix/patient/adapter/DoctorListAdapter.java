/*
 * Lists doctors with head photo, name, title, department, specialities, bangzhu text and last
 * login time; each row carries two buttons and a clickable body. When WdfApplication reports a
 * login, the consult and appoint buttons open DoctorConsultActivity or DoctorTimesActivity with
 * the doctor as an extra; otherwise they open LoginActivity. Tapping the row body always opens
 * DoctorHomeActivity. Head images load asynchronously through the Universal Image Loader
 * singleton, which has to be initialised before any row is bound.
 */
package com.zalnetix.patient.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetix.patient.R;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.activity.app.LoginActivity;
import com.zalnetix.patient.activity.doctor.DoctorConsultActivity;
import com.zalnetix.patient.activity.doctor.DoctorHomeActivity;
import com.zalnetix.patient.activity.doctor.DoctorTimesActivity;
import com.zalnetix.patient.constants.API;
import com.zalnetix.patient.entity.Doctor;
import com.zalnetix.patient.utils.DateUtil;
import com.zalnetix.patient.widget.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DoctorListAdapter extends BaseAdapter {

	private List<Doctor> list;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Server base address, read once at construction; each head path from the data is appended to
	 * it.
	 */
	private String MAIN_NAME;

	public DoctorListAdapter(Context context, List<Doctor> data) {
		mContext = context;
		list = data;
		mInflater = LayoutInflater.from(mContext);
		MAIN_NAME = API.getMainName();
	}

	@Override
	public int getCount() {
		// A null list becomes an empty one, so no rows are shown.
		if (list == null) {
			list = new ArrayList<Doctor>();
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared by every row: images are cached in memory and on disk, and a failed load shows the
	 * default doctor_head drawable.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnFail(R.drawable.doctor_head).build();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.doctor_list_item, parent,
					false);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Doctor bean = list.get(position);

		// The head field is appended to the base as it stands, so it has to be a path relative to
		// that base.
		String headUrl = MAIN_NAME + bean.getHead();
		ImageLoader.getInstance().displayImage(headUrl, holder.doctor_head,
				options);
		holder.doctor_name.setText(bean.getDoctor_name());
		holder.doctor_position.setText(bean.getPosition());
		holder.doctor_office_name.setText(bean.getOffice_name());
		// Html.fromHtml renders a bold label followed by the doctor's specialities, and any markup
		// inside the specialities text is rendered as well.
		holder.doctor_genius.setText(Html.fromHtml("<b>擅长:  </b>"
				+ bean.getGenius()));
		holder.doctor_bangzhu.setText(bean.getBangzhu());
		holder.doctor_lastLoginTime.setText(DateUtil.getDateToString(bean.getLastLoginTime()));

		holder.doctor_consult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it;
				// Without a login only LoginActivity is started, and the doctor is not passed on.
				if (WdfApplication.hasLogin()) {
					it = new Intent(mContext, DoctorConsultActivity.class);
					it.putExtra("doctor", bean);
				} else {
					it = new Intent(mContext, LoginActivity.class);
				}
				mContext.startActivity(it);
			}
		});

		holder.doctor_appoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it;
				if (WdfApplication.hasLogin()) {
					it = new Intent(mContext,
							DoctorTimesActivity.class);
					// The appoint and row listeners read the doctor from the list by position at
					// click time, while the consult listener uses the bean captured at bind time.
					Doctor doctor = list.get(position);
					it.putExtra("doctor", doctor);
				} else {
					it = new Intent(mContext, LoginActivity.class);
				}
				mContext.startActivity(it);
			}
		});

		holder.doctor_item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the doctor's home page has no login check.
				Intent it = new Intent(mContext, DoctorHomeActivity.class);
				Doctor doctor = list.get(position);
				it.putExtra("doctor", doctor);
				mContext.startActivity(it);
			}
		});

		return convertView;
	}

	class ViewHolder {

		@ViewInject(R.id.doctor_head)
		private CircleImageView doctor_head;

		@ViewInject(R.id.doctor_name)
		private TextView doctor_name;

		@ViewInject(R.id.doctor_position)
		private TextView doctor_position;

		@ViewInject(R.id.doctor_office_name)
		private TextView doctor_office_name;

		@ViewInject(R.id.doctor_genius)
		private TextView doctor_genius;

		@ViewInject(R.id.doctor_bangzhu)
		private TextView doctor_bangzhu;

		@ViewInject(R.id.doctor_lastLoginTime)
		private TextView doctor_lastLoginTime;
		
		@ViewInject(R.id.doctor_consult)
		private Button doctor_consult;

		@ViewInject(R.id.doctor_appoint)
		private Button doctor_appoint;

		@ViewInject(R.id.doctor_item_layout)
		private LinearLayout doctor_item_layout;

	}
}
