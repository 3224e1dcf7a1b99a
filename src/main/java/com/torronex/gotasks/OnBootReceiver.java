/*
 * Arms the same repeating alarm for any broadcast it receives, whatever its action. Request code 0
 * with FLAG_UPDATE_CURRENT gives the same PendingIntent each time, so AlarmManager replaces the
 * earlier schedule instead of adding another.
 */
package com.torronex.gotasks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * After boot, this starts a wake-up alarm that broadcasts to Main.CheckAlarmManagerBroadcastReceiver
 * now and every 4 * 1000 ms.
 */
public class OnBootReceiver extends BroadcastReceiver {
	
	
	  @Override
	  public void onReceive(Context context, Intent intent) {
		  
		  Log.v("OnBoot--","receiver");
		  AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		    Intent i = new Intent(context, Main.CheckAlarmManagerBroadcastReceiver.class);
		    PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    // Starting at the current time fires the first broadcast at once.
		    am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
		        4 * 1000, pi);  
		  
	  }

	}
