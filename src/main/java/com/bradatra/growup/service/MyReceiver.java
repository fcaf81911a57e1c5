/*
 * JPush broadcast receiver: registration ids, messages and received notifications are only logged,
 * and opening a notification starts StartActivity_, in a way chosen by the static appOpened flag.
 */
package com.bradatra.growup.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bradatra.growup.activity.login_part.StartActivity_;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送的接收者: 记录注册 id 和消息, 点开通知时打开应用
 */
public class MyReceiver extends BroadcastReceiver {

	private static final String TAG = "MyReceiver";

	/**
	 * 任务页打开并设置好推送别名/标签后为 true (TaskFragment 设置)
	 */
	public static boolean appOpened;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			// An empty bundle lets the getString calls below return null when the intent carries
			// no extras.
			bundle = new Bundle();
		}
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
			Log.d(TAG, "registration id: " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
			Log.d(TAG, "message: " + bundle.getString(JPushInterface.EXTRA_MESSAGE)
					+ ", extra: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			Log.d(TAG, "notification received");
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			// NEW_TASK is set in both branches because the context here is not an activity; when
			// the app is not running, CLEAR_TOP opens the start screen.
			Intent start = new Intent(context, StartActivity_.class);
			if (appOpened) {
				// 应用已在运行: 与点桌面图标相同, 回到原来的界面
				start.setAction(Intent.ACTION_MAIN);
				start.addCategory(Intent.CATEGORY_LAUNCHER);
				start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			} else {
				start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			context.startActivity(start);
		}
	}
}
