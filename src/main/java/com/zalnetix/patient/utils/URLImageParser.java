/*
 * Hands Html.fromHtml an empty placeholder at once and fills it when the image loader finishes.
 * Completion then resets the TextView's text so that layout picks up the new bounds. The
 * placeholder starts with zero bounds, so the image takes no space until it has loaded. The
 * TextView's width is read only at completion time.
 */
package com.zalnetix.patient.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.constants.API;

/**
 * Html.fromHtml 的图片加载器：&lt;img&gt; 先得到一个空的占位图，图片加载完成后填入并刷新 TextView。
 * 图片宽于 TextView 时按比例缩小到其宽度；相对地址拼在服务器地址后面。
 */
public class URLImageParser implements Html.ImageGetter {
	private Context mContext;
	private TextView mTextView;

	public URLImageParser(Context context, TextView textView) {
		this.mContext = context;
		this.mTextView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		final URLDrawable urlDrawable = new URLDrawable();
		// Any source that does not start with http is treated as relative and appended unchanged
		// to API.getMainName().
		String url = source.startsWith("http") ? source : API.getMainName() + source;
		WdfApplication.getImageLoader(mContext).loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				int width = loadedImage.getWidth();
				int height = loadedImage.getHeight();
				int maxWidth = mTextView.getWidth() - mTextView.getPaddingLeft()
						- mTextView.getPaddingRight();
				// maxWidth is 0 or less before the TextView has been laid out, and in that case
				// the image keeps its own size.
				if (maxWidth > 0 && width > maxWidth) {
					// Integer math keeps the aspect ratio: an 800×600 image in a 400 px wide area
					// becomes 400×300.
					height = height * maxWidth / width;
					width = maxWidth;
				}
				urlDrawable.drawable = new BitmapDrawable(mContext.getResources(), loadedImage);
				urlDrawable.drawable.setBounds(0, 0, width, height);
				// Both the inner drawable and the placeholder get the bounds: the span measures
				// the placeholder, while draw paints the inner drawable.
				urlDrawable.setBounds(0, 0, width, height);
				// 重新设置文字，让 TextView 按图片的新尺寸重新排版
				mTextView.setText(mTextView.getText());
			}
		});
		// The placeholder is returned before loading finishes; only completion is handled, so a
		// failed load leaves it empty with zero size.
		return urlDrawable;
	}

	/** 占位图，加载完成前不绘制任何内容 */
	static class URLDrawable extends BitmapDrawable {
		/**
		 * Null until the load completes; it is package-private so the listener above can assign
		 * it.
		 */
		Drawable drawable;

		/**
		 * The no-argument BitmapDrawable constructor is deprecated, hence the suppression; no
		 * bitmap is set because drawing is delegated to the inner drawable.
		 */
		@SuppressWarnings("deprecation")
		URLDrawable() {
			super();
		}

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}
