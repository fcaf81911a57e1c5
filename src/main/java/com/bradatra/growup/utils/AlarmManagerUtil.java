/*
 * Schedules and cancels a daily wake-up broadcast to MissionAlarmReceiver at a given hour and
 * minute, one alarm per request code. As a singleton bean it gets its context after construction.
 * init must run before pendingAlarm or cancel, since both use the AlarmManager that init fetches.
 */
package com.bradatra.growup.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bradatra.growup.service.MissionAlarmReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class AlarmManagerUtil {

	@RootContext
	Context context;
	private AlarmManager am;

	public AlarmManagerUtil() {

	}

	@AfterInject
	public void init() {
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Builds today's date at the parsed HH:mm with seconds zeroed, then repeats it daily. At
	 * 14:30, "09:00" gives today 09:00, which is already past, so the first alarm is tomorrow at
	 * 09:00. If parsing fails, the time stays at now and the first alarm is due at once.
	 */
	public void pendingAlarm(String timeStr, String content, int requestCode) {
		Calendar current = Calendar.getInstance();
		long now = System.currentTimeMillis();
		current.setTimeInMillis(now);
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("HH:mm");
		try {
			Date date = sdf.parse(timeStr);
			current.set(Calendar.HOUR_OF_DAY, date.getHours());
			current.set(Calendar.MINUTE, date.getMinutes());
			current.set(Calendar.SECOND, 0);
			current.set(Calendar.MILLISECOND, 0);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		long notifyTime = current.getTimeInMillis();
		long aDay = 24 * 60 * 60 * 1000;
		Log.d("dure", "######now = " + now + ", notifytime = " + notifyTime);

		if (now > notifyTime) {
			notifyTime = notifyTime + aDay;
		}

		Intent intent = new Intent(context, MissionAlarmReceiver.class);
		intent.putExtra("desc", content);
		intent.putExtra("requestCode", requestCode);
		// The request code also keys the PendingIntent, so each code holds one alarm and
		// scheduling the same code again replaces it.
		PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.setRepeating(AlarmManager.RTC_WAKEUP, notifyTime, aDay, sender);
	}

	/**
	 * Matches the alarm by receiver and request code only; the extras set in pendingAlarm play no
	 * part in the match.
	 */
	public void cancel(int requestCode) {
		Intent intent = new Intent(context, MissionAlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(sender);
	}
}
