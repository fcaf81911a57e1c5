/*
 * Turns an alarm broadcast into a status-bar notification with a custom layout that shows a fixed
 * title, the reminder text from the desc extra and the current time as HH:mm. Tapping it opens
 * StartActivity_. The request code from the intent serves as both the notification id and the
 * PendingIntent request code, so each reminder kind replaces only its own earlier notification.
 */
package com.bradatra.growup.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.bradatra.growup.R;
import com.bradatra.growup.activity.login_part.StartActivity_;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MissionAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String description=intent.getStringExtra("desc");
		// Defaults to 0 when the extra is missing, which gives such a notification the same id as
		// the 7:30 reminder.
		int requestCode=intent.getIntExtra("requestCode", 0);
		CharSequence tickerText = "";
		long when = System.currentTimeMillis();
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification mNotification = new Notification(R.drawable.notify_icon, tickerText, when);// 新建通知
		// 让通知在点击后自动从通知栏消失
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		// 声音、振动默认效果
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		mNotification.defaults |= Notification.DEFAULT_VIBRATE;
		// 新建通知的内容和通知后打开的Activity
		// PendingIntent类——打开Activity
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notify_view);
	
		contentView.setTextViewText(R.id.notify_name,  "长高啦");
		contentView.setTextViewText(R.id.notify_msg, description);
		SimpleDateFormat format = new SimpleDateFormat();
		format.applyPattern("HH:mm");
		String time = format.format(new Date());
		contentView.setTextViewText(R.id.notify_time, time);

		mNotification.contentView = contentView;// 添加上自定义的布局文件
		Intent startIntent = new Intent(context, StartActivity_.class);
		// NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP removes
		// activities above an existing StartActivity_ instance.
		startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context,requestCode, startIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
		mNotificationManager.notify(requestCode, mNotification);
	}
}
