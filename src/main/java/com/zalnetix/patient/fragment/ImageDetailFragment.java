/*
 * Shows one image in a zoomable view, and tapping the image closes the host activity. newInstance
 * stores the image path and a source flag in the fragment arguments, which onCreate reads back. In
 * onActivityCreated a flag of 0 decodes the path as a local file and sets it directly. Any other
 * flag loads the path from the server through ImageLoader, with a progress bar while it loads and
 * a toast on failure.
 */
package com.zalnetix.patient.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalnetix.patient.R;
import com.zalnetix.patient.constants.API;
import com.zalnetix.patient.utils.PictureUtil;
import com.zalnetix.patient.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment {
	private Context mContext;
	private String mImagePath;
	private PhotoViewAttacher mAttacher;
	@ViewInject(R.id.image)
	private ImageView mImageView;
	@ViewInject(R.id.loading)
	private ProgressBar progressBar;
	/**
	 * Defaults to 0, the local-file branch, when no arguments are present.
	 */
	private int from = 0;

	/**
	 * Values placed in the arguments Bundle are restored with the fragment when the system
	 * recreates it, unlike constructor parameters.
	 */
	public static ImageDetailFragment newInstance(String imageUrl, int from) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("path", imageUrl);
		args.putInt("from", from);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, from becomes 0 and mImagePath null.
		from = getArguments() != null ? getArguments().getInt("from") : 0;
		mImagePath = getArguments() != null ? getArguments().getString("path")
				: null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_image_detail, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ViewUtils.inject(this, getView());
		mContext = getActivity();

		// The attacher must exist before the load callbacks below call update on it.
		mAttacher = new PhotoViewAttacher(mImageView);
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				getActivity().finish();
			}
		});
		// In this branch mImagePath must be non-null, because new File(null) throws
		// NullPointerException.
		if (from == 0) {
			Bitmap bitmap = PictureUtil.decodeUriAsBitmap(mContext,
					Uri.fromFile(new File(mImagePath)));
			mImageView.setImageBitmap(bitmap);
		} else {
			// Non-zero sources treat the path as relative to the API main name, for example
			// "/img/a.jpg" becomes the main name followed by that path.
			String url = API.getMainName() + mImagePath;
			ImageLoader.getInstance().displayImage(url, mImageView,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							// Stays null if the failure type matches none of the listed cases.
							String message = null;
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "下载错误";
								break;
							case DECODING_ERROR:
								message = "图片无法显示";
								break;
							case NETWORK_DENIED:
								message = "网络有问题，无法下载";
								break;
							case OUT_OF_MEMORY:
								message = "图片太大无法显示";
								break;
							case UNKNOWN:
								message = "未知的错误";
								break;
							}
							ToastUtil.show(getActivity(), message);
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
							// Recomputes the attacher's zoom and pan for the newly loaded
							// drawable.
							mAttacher.update();
						}
					});
		}
	}
}
