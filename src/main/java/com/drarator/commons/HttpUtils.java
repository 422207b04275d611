/*
 * Static helpers that ask the system ConnectivityManager whether any network is connected and what
 * type the active network is.
 */
package com.drarator.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 通过这个类可以检测是否能够连接到网络
 */
public class HttpUtils {
	/**
	 * Private so the class is used only through its static methods.
	 */
	private HttpUtils() {
	}

	/**
	 * 检查网络连接，返回true(能链接网络和wifi)或false
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] netinfo = cm.getAllNetworkInfo();
			if (netinfo != null) {
				// Any connected network counts, not only the active one.
				for (int i = 0; i < netinfo.length; i++) {
					if (netinfo[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return false;

	}

	/**
	 * 返回当前网络的类型，网络没有连接时返回100
	 */
	public static int getNetworkType(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = cm.getActiveNetworkInfo();
		if (activeInfo != null && activeInfo.isConnected()) {
			// One of the ConnectivityManager TYPE_ constants, such as TYPE_WIFI.
			return activeInfo.getType();
		} else {
			return 100;
		}
	}

	public static interface SuccessCallback {
		public void success(String result);
	}
}
