/*
 * Keeps at most one connectivity receiver registered, on an application context held in static
 * fields, and logs only when connectivity flips. Registering again on the same application does
 * nothing. Registering on a different application first unregisters the old receiver.
 */
package com.bradatra.growup.utils.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

/**
 * 监听网络连接变化; 应用启动时注册, 退出时注销(都以 Application 的 Context 进行)
 */
public class TANetworkStateReceiver extends BroadcastReceiver {

	private static final String TAG = "TANetworkStateReceiver";
	private static TANetworkStateReceiver receiver;
	private static Context registeredContext;
	/**
	 * Starts as true, so the first broadcast logs something only if the connection has been lost.
	 */
	private static boolean networkAvailable = true;

	@SuppressWarnings("deprecation")
	public static synchronized void registerNetworkStateReceiver(Context context) {
		Context appContext = context.getApplicationContext();
		if (receiver != null) {
			// Compared by identity, so this matches only the same Application object.
			if (registeredContext == appContext) {
				return;
			}
			// 注册在别的 Application 上(进程内重建), 换到当前的
			unRegisterNetworkStateReceiver(registeredContext);
		}
		receiver = new TANetworkStateReceiver();
		registeredContext = appContext;
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		if (Build.VERSION.SDK_INT >= 33) {
			// 系统广播, 不需要对其他应用开放
			appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			appContext.registerReceiver(receiver, filter);
		}
	}

	public static synchronized void unRegisterNetworkStateReceiver(Context context) {
		if (receiver == null) {
			return;
		}
		try {
			// Unregisters through the passed context's application, not through the stored
			// registeredContext.
			context.getApplicationContext().unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// 已经注销(或注册所在的 Application 已不在)
			Log.d(TAG, "receiver was not registered");
		}
		// Cleared even when unregistering failed, so a later register starts fresh.
		receiver = null;
		registeredContext = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Queries the current state directly instead of reading the intent's extras.
		boolean available = TANetWorkUtil.isNetworkAvailable(context);
		if (available != networkAvailable) {
			networkAvailable = available;
			Log.d(TAG, available ? "网络已连接" : "网络已断开");
		}
	}
}
