package com.zalnetix.patient.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zalnetix.patient.widget.refresh.internal.EmptyViewMethodAccessor;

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
		ListView listView = new InternalListView(context, attrs);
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

	/**
	 * setEmptyView also places the empty view over the list inside this layout (under the header);
	 * setEmptyViewInternal is the plain ListView call.
	 */
	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			if (emptyView.getParent() != null) {
				((ViewGroup) emptyView.getParent()).removeView(emptyView);
			}
			PullToRefreshListView.this.addView(emptyView, 1, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			setEmptyViewInternal(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
