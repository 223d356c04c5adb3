/*
 * Copies a bundled asset into an external-storage folder once and returns its absolute path; later
 * calls reuse the file that is already there. A copy failure is logged, the partial file is
 * deleted, and an empty string reports the failure to the caller.
 */
package com.zalnetix.patient.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把 assets 中的文件复制成可分享的本地文件。
 */
public class AssetsFileUtil {
	/** assets 中医院二维码图片的文件名 */
	private static final String CODE_IMAGE = "qr_code.png";

	/**
	 * 医院二维码图片的本地路径（外部存储 patientapp 目录），文件不存在时先从 assets 复制；复制失败返回 ""。
	 */
	public static String getCodeImagePath(Context context) {
		File dir = new File(Environment.getExternalStorageDirectory(), "patientapp");
		// mkdirs returns false when the folder already exists, so its result is ignored; a real
		// failure shows up as an IOException during the copy.
		dir.mkdirs();
		File file = new File(dir, CODE_IMAGE);
		// An existing file is returned without its contents being checked, so a copy made earlier
		// is never refreshed.
		if (!file.exists() && !copyAsset(context, CODE_IMAGE, file)) {
			return "";
		}
		return file.getAbsolutePath();
	}

	private static boolean copyAsset(Context context, String name, File dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(name);
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// The partial output is deleted so that the next call finds no file and tries the copy
			// again.
			dest.delete();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
