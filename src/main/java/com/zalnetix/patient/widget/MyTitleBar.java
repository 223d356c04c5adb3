/*
 * Title bar that inflates title_bar_layout into itself and exposes setters for the title text, the
 * left and right images, and the right button's text, visibility and click listeners. Each setter
 * checks its injected view for null first, so a layout lacking one of the ids turns that setter
 * into a no-op instead of throwing.
 */
package com.zalnetix.patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetix.patient.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MyTitleBar extends RelativeLayout {
	@ViewInject(R.id.titleBar_title)
	private TextView titleBar_title;
	@ViewInject(R.id.titleBar_leftIv)
	private ImageView titleBar_leftIv;
	@ViewInject(R.id.titleBar_rightBtn)
	private Button titleBar_rightBtn;
	@ViewInject(R.id.titleBar_rightIv)
	private ImageView titleBar_rightIv;

	public MyTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	public MyTitleBar(Context context) {
		super(context);

		initView(context);
	}

	/**
	 * With attachToRoot true, inflate returns this bar itself, so injection searches the whole bar
	 * for the four ids.
	 */
	private void initView(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.title_bar_layout,
				this, true);
		ViewUtils.inject(this, v);
	}

	/**
	 * Takes View.VISIBLE, View.INVISIBLE or View.GONE, passed straight to setVisibility.
	 */
	public void setTitleVisibility(int visibility) {
		if (titleBar_title != null)
			titleBar_title.setVisibility(visibility);
	}

	public void setLeftBtnVisibility(int visibility) {
		if (titleBar_leftIv != null)
			titleBar_leftIv.setVisibility(visibility);
	}

	public void setRightIvVisibility(int visibility) {
		if (titleBar_rightIv != null)
			titleBar_rightIv.setVisibility(visibility);
	}

	public void setRightBtnVisibility(int visibility) {
		if (titleBar_rightBtn != null)
			titleBar_rightBtn.setVisibility(visibility);
	}

	public void setTitle(String str) {
		if (titleBar_title != null)
			titleBar_title.setText(str);
	}

	/**
	 * Resource-id overload; TextView.setText(int) looks strId up as a string resource.
	 */
	public void setTitle(int strId) {
		if (titleBar_title != null)
			titleBar_title.setText(strId);
	}

	public void setLeftBtnRes(int resId) {
		if (titleBar_leftIv != null)
			titleBar_leftIv.setImageResource(resId);
	}

	public void setRightIvRes(int resId) {
		if (titleBar_rightIv != null)
			titleBar_rightIv.setImageResource(resId);
	}

	public void setRightBtnTxt(String txt) {
		if (titleBar_rightBtn != null)
			titleBar_rightBtn.setText(txt);
	}

	/**
	 * OnClickListener here is View.OnClickListener, inherited as a nested type of View.
	 */
	public void setLeftBtnClickListener(OnClickListener listener) {
		if (titleBar_leftIv != null)
			titleBar_leftIv.setOnClickListener(listener);
	}

	public void setRightIvClickListener(OnClickListener listener) {
		if (titleBar_rightIv != null)
			titleBar_rightIv.setOnClickListener(listener);
	}

	public void setRightBtnClickListener(OnClickListener listener) {
		if (titleBar_rightBtn != null)
			titleBar_rightBtn.setOnClickListener(listener);
	}

}
