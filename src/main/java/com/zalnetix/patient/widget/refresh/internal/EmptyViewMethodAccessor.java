/*
 * Two entry points for setting a view's empty view.
 */
package com.zalnetix.patient.widget.refresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
	
	public void setEmptyView(View emptyView);
	
	public void setEmptyViewInternal(View emptyView);

}
