/*
 * Schedules the app's daily reminder alarms when a broadcast arrives. onReceive reads three on/off
 * flags from SnappyDB and keeps the value true for any key that is absent or was not read because
 * the database threw. It then calls pendingAlarm for each enabled reminder with its own request
 * code (0, 2, 1). pendingAlarm works out the first trigger time and registers a repeating wakeup
 * alarm whose broadcast goes to MissionAlarmReceiver.
 */
package com.bradatra.growup.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BootReceiver extends BroadcastReceiver{
	private AlarmManager am;
	private boolean sleep_remind=true,early_nine_remind=true,early_seven_remind=true;

	@Override
	public void onReceive(Context context, Intent intent) {
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		DB snappyDB;
		try {
			snappyDB=DBFactory.open(context);
			if(snappyDB.exists("sleep_remind"))
				sleep_remind=snappyDB.getBoolean("sleep_remind");
			if(snappyDB.exists("early_nine_remind"))
				early_nine_remind = snappyDB.getBoolean("early_nine_remind");
			if(snappyDB.exists("early_seven_remind"))
				early_seven_remind = snappyDB.getBoolean("early_seven_remind");
			snappyDB.close();
		} catch (SnappydbException e) {
			e.printStackTrace();
		}
		if(early_seven_remind)
			pendingAlarm(context, "7:30", "亲爱的妈咪，来记录下您家宝贝的睡眠情况吧！", 0);
		if(early_nine_remind)
			pendingAlarm(context, "9:30", "亲爱的妈咪，来记录下您家宝贝的睡眠情况吧！", 2);
		if(sleep_remind)
			pendingAlarm(context, "21:00", "亲，该让宝贝上床睡觉喽！", 1);
		Log.d("dure","挂闹钟"+sleep_remind);
	}
	
	public  void pendingAlarm(Context context,String time,String content,int requestCode) {
		Calendar calendar = Calendar.getInstance();
		long now = System.currentTimeMillis();
		calendar.setTimeInMillis(now);
		SimpleDateFormat format = new SimpleDateFormat();
		format.applyPattern("HH:mm");
		Date d;
		try {
			d = format.parse(time);
			// Only the hour and minute come from the parsed string, so the date stays today's;
			// seconds and milliseconds are zeroed so the alarm fires on the minute.
			calendar.set(Calendar.HOUR_OF_DAY, d.getHours());
			calendar.set(Calendar.MINUTE, d.getMinutes());
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long notifyTime = calendar.getTimeInMillis();
		final long oneDayTime = 24 * 60 * 60 * 1000;// 24小时
		Log.d("dure", "######now = " + now + ", notifytime = " + notifyTime);
		// If today's time has already passed, the first alarm moves to tomorrow: at 22:00 the
		// 21:00 reminder is first set for 21:00 the next day, then repeats every 86,400,000 ms.
		if(now>notifyTime)
			notifyTime=notifyTime+oneDayTime;
		Intent intent = new Intent(context, MissionAlarmReceiver.class);
		intent.putExtra("desc",content);
		// The request code also travels in the intent, because MissionAlarmReceiver uses it as the
		// notification id.
		intent.putExtra("requestCode",requestCode);
		// FLAG_CANCEL_CURRENT with a fixed request code per reminder replaces any earlier
		// PendingIntent for that reminder, so running this again reschedules it instead of adding
		// a second alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, requestCode,intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.setRepeating(AlarmManager.RTC_WAKEUP, notifyTime, oneDayTime, sender);
	}
}
