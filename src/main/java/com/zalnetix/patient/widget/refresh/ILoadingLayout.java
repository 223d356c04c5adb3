/*
 * Setters for a loading header or footer's labels, loading icon and text typeface, so callers can
 * restyle it.
 */
package com.zalnetix.patient.widget.refresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setTextTypeface(Typeface tf);
}
