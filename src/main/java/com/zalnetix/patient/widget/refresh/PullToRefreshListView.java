package com.zalnetix.patient.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView with the pull header. The list is built from this view's XML attributes (divider,
 * selector and so on) and takes the id android.R.id.list.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView listView = getRefreshableView();
		if (listView.getCount() == 0) {
			return true;
		}
		if (listView.getFirstVisiblePosition() == 0) {
			View first = listView.getChildAt(0);
			return first == null || first.getTop() >= 0;
		}
		return false;
	}
}
