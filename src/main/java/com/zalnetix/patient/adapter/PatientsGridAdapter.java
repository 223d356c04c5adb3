/*
 * Shows the caller's patients plus one trailing cell, so the count is the list size plus one and
 * the position equal to list.size() is the new-patient cell. getItem returns null for that cell,
 * which tells it apart from a patient. setSeclection stores the chosen position, and each bind
 * marks only that cell as selected.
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
 * The patient picker grid: one cell per patient by name, then a last cell for a new patient. The
 * chosen cell is shown selected.
 */
public class PatientsGridAdapter extends BaseAdapter {

	private List<PatientBean> list;
	private LayoutInflater mInflater;
	/**
	 * -1 matches no position, so no cell starts out selected.
	 */
	private int selection = -1;

	public PatientsGridAdapter(Context context, List<PatientBean> data) {
		list = data;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only stores the position; the cells change on their next bind, so the caller has to call
	 * notifyDataSetChanged for the selection to show at once.
	 */
	public void setSeclection(int position) {
		selection = position;
	}

	@Override
	public int getCount() {
		// For example, three patients give four cells: positions 0 to 2 are named and 3 is the add
		// cell.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < list.size() ? list.get(position) : null;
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
			convertView = mInflater.inflate(R.layout.patient_select_layout, parent, false);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The trailing cell is given a fixed label instead of a patient.
		if (position < list.size()) {
			holder.patient_name.setText(list.get(position).getName());
		} else {
			holder.patient_name.setText("+ 新就诊人");
		}
		// Set on every bind so a recycled cell drops the selected state of the cell it showed
		// before.
		holder.patient_name.setSelected(position == selection);
		return convertView;
	}

	class ViewHolder {

		@ViewInject(R.id.patient_name)
		private TextView patient_name;
	}
}
