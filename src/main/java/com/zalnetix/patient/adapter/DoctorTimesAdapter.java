/*
 * Lists a doctor's visit slots; each row shows date, weekday, part of day, visit type and price,
 * with a booking button. The button's look and label follow the slot's status. A tap on an open
 * slot starts DoctorAppointActivity with the constructor's doctor and the tapped VisitTime as
 * Serializable extras. The doctor is fixed for the adapter's lifetime and is shared by every row.
 */
package com.zalnetix.patient.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalnetix.patient.R;
import com.zalnetix.patient.activity.doctor.DoctorAppointActivity;
import com.zalnetix.patient.entity.Doctor;
import com.zalnetix.patient.entity.VisitTime;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class DoctorTimesAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<VisitTime> list;
	private Context mContext;
	/**
	 * Labels for day_time values 1 to 3, in that order.
	 */
	private String[] dayTimes = { "上午", "下午", "晚上" };
	/**
	 * Doctor whose slots are listed; it is passed along with every booking.
	 */
	private Doctor doctor;

	public DoctorTimesAdapter(Context context, Doctor doctor,
			List<VisitTime> data) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.doctor = doctor;
		list = data;
	}

	@Override
	public int getCount() {
		// A null list becomes an empty one, so the view shows no rows.
		if (list == null) {
			list = new ArrayList<VisitTime>();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.doctor_time_item, parent,
					false);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final VisitTime bean = list.get(position);

		holder.appointTime.setText(bean.getTime_name1());
		holder.appointWeek.setText("星期" + bean.getDay_name());
		// day_time is 1-based: 1 picks index 0 and 3 picks index 2, and any value outside 1 to 3
		// throws ArrayIndexOutOfBoundsException.
		holder.appointDayTime.setText(dayTimes[bean.getDay_time() - 1]);
		holder.appointType.setText(bean.getType_name());
		// The price is shown with the yuan character appended, e.g. 20 is displayed as 20 followed
		// by that character.
		holder.appointPrice.setText(bean.getType_price() + "元");

		// Status 0 marks a full slot. The button is greyed out and labelled as full; an open slot
		// gets the bookable look back, since its row view may have shown a full one.
		if (bean.getStatus() == 0) {
			holder.appointToday.setBackgroundResource(R.drawable.btn_border_gray);
			holder.appointToday.setText("预约已满");
			holder.appointToday.setClickable(false);
		} else {
			holder.appointToday.setBackgroundResource(R.drawable.btn_border_blue);
			holder.appointToday.setText("预约");
			holder.appointToday.setClickable(true);
		}

		holder.appointToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setOnClickListener makes the button clickable again, so skip full slots here
				if (bean.getStatus() == 0) {
					return;
				}
				Intent it = new Intent(mContext,
						DoctorAppointActivity.class);
				// Both objects travel through putSerializable, so Doctor and VisitTime have to
				// implement Serializable.
				Bundle mBundle = new Bundle();  
		        mBundle.putSerializable("doctor", doctor);  
		        mBundle.putSerializable("visitTime", bean);
				it.putExtras(mBundle);
				mContext.startActivity(it);
			}
		});
		return convertView;
	}

	class ViewHolder {

		@ViewInject(R.id.appointTime)
		private TextView appointTime;

		@ViewInject(R.id.appointWeek)
		private TextView appointWeek;

		@ViewInject(R.id.appointDayTime)
		private TextView appointDayTime;

		@ViewInject(R.id.appointType)
		private TextView appointType;

		@ViewInject(R.id.appointPrice)
		private TextView appointPrice;

		@ViewInject(R.id.appointToday)
		private Button appointToday;

	}
}
