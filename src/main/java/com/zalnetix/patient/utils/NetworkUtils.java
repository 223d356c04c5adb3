/*
 * A lazily created singleton that asks the system connectivity service, reached through the
 * application object, whether an active network is connected; it holds no state of its own.
 */
package com.zalnetix.patient.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalnetix.patient.WdfApplication;

/**
 * 网络状态工具（单例，使用应用的 Context）。
 */
public class NetworkUtils {
	private static NetworkUtils instance;

	private NetworkUtils() {
	}

	/**
	 * The method is synchronized so that two threads cannot both see null and create two
	 * instances.
	 */
	public static synchronized NetworkUtils instance() {
		if (instance == null) {
			instance = new NetworkUtils();
		}
		return instance;
	}

	/**
	 * 当前是否有已连接的网络。
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) WdfApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// When there is no active network the info is null, which counts as not connected.
		return info != null && info.isConnected();
	}
}
