/*
 * Binds each PatientBean to a patient_add_layout row showing name, sex label, age and phone,
 * recycling rows through a holder kept in the view tag.
 */
package com.zalnetix.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnetix.patient.R;
import com.zalnetix.patient.entity.PatientBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * Lists the user's patients (就诊人) with name, sex, age and phone; the list's item click edits
 * one.
 */
public class PatientListAdapter extends BaseAdapter {

	private List<PatientBean> list;
	private LayoutInflater mInflater;
	/**
	 * Indexed by the sex code: 0 gives "女" and 1 gives "男", the coding that UserUpdateActivity
	 * saves.
	 */
	private String[] sexs = { "女", "男" };

	public PatientListAdapter(Context context, List<PatientBean> data) {
		list = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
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
			convertView = mInflater.inflate(R.layout.patient_add_layout, parent, false);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PatientBean bean = list.get(position);
		holder.patient_name.setText(bean.getName());
		// The sex code is used directly as an index into sexs.
		holder.userGender.setText(sexs[bean.getSex()]);
		// Age is shown as the stored string, unit included.
		holder.userAge.setText(bean.getAge());
		holder.userPhone.setText(bean.getPhone());
		return convertView;
	}

	class ViewHolder {

		@ViewInject(R.id.patient_name)
		private TextView patient_name;

		@ViewInject(R.id.userGender)
		private TextView userGender;

		@ViewInject(R.id.userAge)
		private TextView userAge;

		@ViewInject(R.id.userPhone)
		private TextView userPhone;
	}
}
