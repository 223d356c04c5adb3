/*
 * Binds a list of ArticleItem to article_item rows and reuses each row's holder through the view
 * tag. A row tap starts ArticleDetailActivity with the article's id, title and doctor name plus a
 * type derived from from. The list reference is kept as given, so the caller's changes show after
 * notifyDataSetChanged.
 */
package com.zalnetix.patient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetix.patient.R;
import com.zalnetix.patient.activity.common.ArticleDetailActivity;
import com.zalnetix.patient.constants.Config;
import com.zalnetix.patient.entity.ArticleItem;
import com.zalnetix.patient.utils.DateUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * Lists articles with title, source and date; tapping a row opens the article. from 0 means
 * hospital articles (source is the hospital, detail type 1), any other value doctor articles
 * (source is the doctor, detail type 2).
 */
public class ArticleListAdapter extends BaseAdapter {

	private List<ArticleItem> list;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Fixed per adapter: 0 shows the hospital name as source on every row and sends type 1;
	 * anything else uses the article's doctor name and type 2.
	 */
	private int from;

	public ArticleListAdapter(Context context, List<ArticleItem> data, int from) {
		mContext = context;
		list = data;
		this.from = from;
		mInflater = LayoutInflater.from(mContext);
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
		// The position doubles as the id; rows have no stable ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and injected once; recycled rows reuse the holder stored in their
		// tag and skip the view lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.article_item, parent, false);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// final so the click listener can still read this row's article after getView returns.
		final ArticleItem bean = list.get(position);
		holder.article_name.setText(bean.getTitle());
		holder.article_from.setText(from == 0 ? Config.HOSPITAL_NAME : bean.getDoctor_name());
		holder.article_time.setText(DateUtil.getDateToString(bean.getTime()));
		// A new listener is set on every bind, replacing the one from the row's previous article,
		// so a recycled row opens the article it now shows.
		holder.article_item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ArticleDetailActivity.class);
				intent.putExtra("aid", bean.getId());
				intent.putExtra("type", from == 0 ? 1 : 2);
				intent.putExtra("title", bean.getTitle());
				// doctor_name is sent for both types, even when the row shows the hospital name.
				intent.putExtra("doctor_name", bean.getDoctor_name());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {

		@ViewInject(R.id.article_item_layout)
		private LinearLayout article_item_layout;

		@ViewInject(R.id.article_name)
		private TextView article_name;

		@ViewInject(R.id.article_from)
		private TextView article_from;

		@ViewInject(R.id.article_time)
		private TextView article_time;
	}
}
