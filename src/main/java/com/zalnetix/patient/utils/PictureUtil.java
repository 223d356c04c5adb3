/*
 * Decodes images from a Uri and resolves a Uri to a file path. The path lookup tries the file
 * scheme first, then the media store's DATA column, and finally copies the stream into the cache
 * folder. Every stream and cursor is closed in a finally block, streams through the shared close
 * helper.
 */
package com.zalnetix.patient.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片工具：按 Uri 解码图片，把图库返回的 Uri 转为文件路径。
 */
public class PictureUtil {

	/**
	 * 读取 Uri（file:// 或 content://）指向的图片，读取失败返回 null。
	 */
	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// decodeStream returns null for data it cannot decode, so a null result covers both
			// bad data and an I/O failure.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * file:// 直接取路径；content:// 先查媒体库的 DATA 列，查不到时把内容复制到缓存目录，返回该文件路径。
	 */
	public static String getRealPathFromURI(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			try {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// A column that exists but is empty, or a cursor with no rows, falls through to
				// the copy instead of returning an empty path.
				if (index >= 0 && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(index))) {
					return cursor.getString(index);
				}
			} finally {
				cursor.close();
			}
		}
		// The copy also handles content providers that expose no DATA column; null is returned
		// only if the copy itself fails.
		return copyToCache(context, uri);
	}

	private static String copyToCache(Context context, Uri uri) {
		// The timestamped name means earlier copies are not overwritten, so each call adds a new
		// file to the cache folder; the .jpg suffix is fixed whatever the content is.
		File file = new File(context.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Closes one stream and only logs a close failure, so a failing close of the input stream
	 * still lets the output stream be closed afterwards.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
