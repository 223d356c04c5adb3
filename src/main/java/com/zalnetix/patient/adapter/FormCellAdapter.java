/*
 * Drives a timetable-style grid of VisitTime cells using three row layouts. The first position is
 * a header showing weekday and end time, cells whose type is 0 get an empty layout, and every
 * other cell shows visit type and price. getItemViewType picks the layout, and getView binds text
 * only for header and priced cells. getData returns the same list the adapter reads, so edits made
 * through it appear after notifyDataSetChanged.
 */
package com.zalnetix.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnetix.patient.R;
import com.zalnetix.patient.entity.VisitTime;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class FormCellAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<VisitTime> list;
	private Context mContext;

	public FormCellAdapter(Context context, List<VisitTime> data) {
		mContext = context;
		list = data;
		mInflater = LayoutInflater.from(mContext);
	}

	public List<VisitTime> getData() {
		return list;
	}

	@Override
	public int getCount() {
		if (list == null) {
			list = new ArrayList<VisitTime>();
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Position 0 is always the header, whatever its type; after that, type 0 means an empty cell.
	 */
	@Override
	public int getItemViewType(int position) {
		VisitTime bean = list.get(position);
		if (position == 0) {
			return 0;
		} else if (bean.getType() == 0) {
			return 1;
		} else {
			return 2;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must cover the values 0, 1 and 2 from getItemViewType, so that the list only hands back
		// a recycled view of the matching layout.
		return 3;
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
			switch (getItemViewType(position)) {
			case 0:
				convertView = mInflater.inflate(R.layout.form_top_layout,
						parent, false);
				break;
			case 2:
				convertView = mInflater.inflate(R.layout.form_cell_layout,
						parent, false);
				break;
			default:
				convertView = mInflater.inflate(
						R.layout.form_cell_null_layout, parent, false);
				break;
			}
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final VisitTime bean = list.get(position);

		if (getItemViewType(position) == 0) {
			// A null field leaves that header text as it was in the layout or the previous bind.
			String day_name = bean.getDay_name();
			if (day_name != null) {
				holder.form_cell_text1.setText("周" + bean.getDay_name());
			}
			String time_name = bean.getTime_name1();
			if (time_name != null) {
				// Keeps the text after the first dash, e.g. 08:00-12:00 gives 12:00. With no dash,
				// indexOf returns -1, so the whole string is kept.
				holder.form_cell_text2.setText(time_name.substring(
						time_name.indexOf("-") + 1, time_name.length()));
			}
		}

		// Empty cells, type 1, get no text bound.
		if (getItemViewType(position) == 2) {
			holder.form_cell_text1.setText(bean.getType_name());
			holder.form_cell_text2.setText(bean.getType_price() + "元");
		}

		return convertView;
	}

	class ViewHolder {

		@ViewInject(R.id.form_cell_text1)
		private TextView form_cell_text1;

		@ViewInject(R.id.form_cell_text2)
		private TextView form_cell_text2;

	}
}
