/*
 * Renders a consultation's answers with two row layouts chosen per item by its type, so the list
 * recycles patient rows only for patient items and doctor rows only for doctor items. Each bind
 * sets the text and a formatted time. A picture grid is shown only when the item has a picture
 * string, and a new grid adapter is built for it on every bind.
 */
package com.zalnetix.patient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnetix.patient.R;
import com.zalnetix.patient.entity.AnswerInfo;
import com.zalnetix.patient.utils.DateUtil;
import com.zalnetix.patient.utils.ListUtils;
import com.zalnetix.patient.widget.NoScrollGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers of a consultation as a chat: the doctor's answers on one side and the patient's
 * follow-ups (type 1) on the other, each with its text, time and pictures.
 */
public class ConsultAnswerListAdapter extends BaseAdapter {

	private static final int TYPE_DOCTOR = 0;
	private static final int TYPE_PATIENT = 1;

	private List<AnswerInfo> list;
	private Context mContext;
	private LayoutInflater mInflater;

	public ConsultAnswerListAdapter(Context context, List<AnswerInfo> data) {
		mContext = context;
		list = data;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list is replaced by an empty one here, so a null passed to the constructor shows
		// no rows instead of failing in getCount.
		if (list == null) {
			list = new ArrayList<AnswerInfo>();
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
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns (0 and 1); the list
		// keeps one recycle pool per view type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 means patient; every other value, 0 included, falls to the doctor layout.
		return list.get(position).getType() == 1 ? TYPE_PATIENT : TYPE_DOCTOR;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout is chosen only on first inflation; a recycled view already has the right
			// layout because the list hands back views of the same view type.
			if (getItemViewType(position) == TYPE_PATIENT) {
				convertView = mInflater.inflate(R.layout.consult_chat_item_patient, parent, false);
			} else {
				convertView = mInflater.inflate(R.layout.consult_chat_item_doctor, parent, false);
			}
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AnswerInfo bean = list.get(position);
		holder.consult_chat_content.setText(bean.getContent());
		// Uses getDateToString2, a different formatter from the one the article list uses.
		holder.consult_chat_time.setText(DateUtil.getDateToString2(bean.getTime()));
		// 图片为以"|"连接的服务器相对路径
		if (TextUtils.isEmpty(bean.getPicture())) {
			// Hidden for a null or empty picture string so a recycled row does not keep the
			// previous item's grid.
			holder.consultImgs.setVisibility(View.GONE);
		} else {
			holder.consultImgs.setVisibility(View.VISIBLE);
			// The separator is passed escaped as "\\|", the regex form of "|"; for example
			// "a.jpg|b.jpg" gives two cells. Mode 1 is passed here, where PictureGrid passes 0 for
			// its local paths.
			holder.consultImgs.setAdapter(new GridPictureAdapter(mContext,
					ListUtils.stringToList(bean.getPicture(), "\\|"), 1));
		}
		return convertView;
	}

	class ViewHolder {

		@ViewInject(R.id.consult_chat_content)
		private TextView consult_chat_content;

		@ViewInject(R.id.consult_chat_time)
		private TextView consult_chat_time;

		@ViewInject(R.id.consultImgs)
		private NoScrollGridView consultImgs;
	}
}
