/*
 * An ArrayAdapter of strings whose drop-down rows use the layout and CheckedTextView id passed to
 * the constructor; the closed spinner view comes from ArrayAdapter itself.
 */
package com.zalnetix.patient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<String> {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private int layoutResurce;
	private int textViewResId;
	private List<String> data;

	public SpinnerAdapter(Context context, int resource, int textViewResourceId,
			List<String> objects) {
		super(context, resource, textViewResourceId, objects);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		layoutResurce = resource;
		textViewResId = textViewResourceId;
		// Kept so getDropDownView can read items by position.
		data = objects;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call; convertView is not reused.
		View view = mInflater.inflate(layoutResurce, parent, false);
		CheckedTextView spinner_list_item = (CheckedTextView) view.findViewById(textViewResId);
		String item = data.get(position);
		// A null or empty item leaves whatever text the layout gives the row.
		if (!TextUtils.isEmpty(item)) {
			spinner_list_item.setText(item);
		}
		return view;
	}

	@Override
	public void setDropDownViewResource(int resource) {
		super.setDropDownViewResource(resource);
	}
}
