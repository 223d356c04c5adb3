/*
 * Wraps a context and builds a system share chooser. share takes its own text and image path, so
 * the values given to the constructor are only returned by the getters. An http path is looked up
 * in the image loader's disk cache, and a missing file means only text is shared.
 */
package com.zalnetix.patient.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 系统分享：文字，加上可用时的一张图片（本地文件，或已由图片加载器缓存的网络图片）。
 */
public class ShareUtil {
	private Context mContext;
	private String shareText;
	private String mImgPath;

	public ShareUtil(Context context, String shareText, String imgPath) {
		this.mContext = context;
		this.shareText = shareText;
		this.mImgPath = imgPath;
	}

	public String getShareText() {
		return shareText;
	}

	public String getmImgPath() {
		return mImgPath;
	}

	/**
	 * 弹出分享选择框。imgPath 为空或找不到图片文件时只分享文字。
	 */
	public void share(String text, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		File img = findImage(imgPath);
		if (img != null) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(img));
		} else {
			intent.setType("text/plain");
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, "分享到");
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK; without it, startActivity throws.
		if (!(mContext instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(chooser);
	}

	private File findImage(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		// Any path starting with http, including https, goes to the disk cache, which holds the
		// file only if the image loader has downloaded it before.
		File file = path.startsWith("http") ? ImageLoader.getInstance().getDiskCache().get(path)
				: new File(path);
		return file != null && file.exists() ? file : null;
	}
}
