/*
 * Reports whether the device has an active, connected network, using ConnectivityManager.
 */
package com.bradatra.growup.utils.netstate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态查询
 */
public class TANetWorkUtil {

	/**
	 * 当前是否有已连接的网络
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, which counts as unavailable; a network that is
		// still connecting also counts as unavailable.
		return info != null && info.isConnected();
	}
}
