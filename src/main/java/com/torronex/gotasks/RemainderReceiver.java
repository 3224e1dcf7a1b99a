/*
 * Keeps an hourly alarm that starts RemainderService with the Utils.RemainderStart action. Any
 * broadcast delivered to onReceive reschedules the alarm while the reminder preference is on. The
 * Preference screen calls the two static methods directly when its reminder checkbox is toggled.
 */
package com.torronex.gotasks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torronex.util.Utils;

public class RemainderReceiver extends BroadcastReceiver {

	static boolean notify_extra;
	SharedPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// A missing key reads as true, so reminders keep being scheduled until the user turns them
		// off.
		notify_extra = preferences.getBoolean("parent_remainder_notification_checkbox_preference", true);

		if (notify_extra) {
			ScheduleAlarms(context);
		}
	}

	static void ScheduleAlarms(Context context) {
		Intent iHeartBeatService = new Intent(context, RemainderService.class);
		iHeartBeatService.setAction(Utils.RemainderStart);
		PendingIntent piHeartBeatService = PendingIntent.getService(context, 0, iHeartBeatService, 0);

		// The repeating alarm set below fires at once and then every 1000 × 60 × 60 = 3,600,000
		// ms. RTC_WAKEUP wakes the device for each firing.
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Clears any alarm set earlier with the matching intent and request code 0 before the new
		// one is set.
		alarmManager.cancel(piHeartBeatService);

		// Hourly
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 60 * 60,
				piHeartBeatService);
	}

	static void StopScheduleAlarms(Context context) {
		Intent iHeartBeatService = new Intent(context, RemainderService.class);
		iHeartBeatService.setAction(Utils.RemainderStart);
		PendingIntent piHeartBeatService = PendingIntent.getService(context, 0, iHeartBeatService, 0);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Cancels only alarms whose PendingIntent matches this intent, so it carries the action
		// ScheduleAlarms set.
		alarmManager.cancel(piHeartBeatService);

	}
}
