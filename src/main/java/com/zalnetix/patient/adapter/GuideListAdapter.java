/*
 * Binds each ServiceGuide to a guide_list_item row that shows only its title, with no click
 * handling of its own.
 */
package com.zalnetix.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnetix.patient.R;
import com.zalnetix.patient.entity.ServiceGuide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * Lists the service guide entries by title; the list's item click opens one.
 */
public class GuideListAdapter extends BaseAdapter {

	private List<ServiceGuide> list;
	private LayoutInflater mInflater;

	public GuideListAdapter(Context context, List<ServiceGuide> data) {
		list = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Expects a non-null list; this adapter has no empty-list fallback.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is created once per inflated row and kept in the view tag for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.guide_list_item, parent, false);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(list.get(position).getTitle());
		return convertView;
	}

	class ViewHolder {

		@ViewInject(R.id.title)
		private TextView title;
	}
}
