/*
 * Each handled intent posts the same notification, whatever the intent holds, with default sound,
 * vibration and lights, and the notification clears itself when tapped.
 */
package com.torronex.gotasks;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

/**
 * Posts a notification asking the user to sync, and tapping it opens Main.
 */
public class PingService extends IntentService {
	
	/**
	 * Rebuilt on every handled intent; onHandleIntent assigns it before use.
	 */
	NotificationCompat.Builder builder ;
	private NotificationManager mNotificationManager;
	 public PingService() {
	  // The name passed to IntentService names the worker thread on which onHandleIntent runs.
	  super("com.torronex.gotask.pingme.ACTION_PING");
	 }
	
	 
	 @Override
	 protected void onHandleIntent(Intent intent) {
		 
		 Log.v("onHandle--", "Entered");
		 mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		 builder = new NotificationCompat.Builder(this)
		    .setSmallIcon(R.drawable.alert_dialog_icon)
		    .setContentTitle("Go Tasks")
		    .setContentText("Content mismatch. Please sync with server.")
		    .setDefaults(Notification.DEFAULT_ALL)
		    .setAutoCancel(true);
		 
		 	Intent resultIntent = new Intent(this, Main.class);
		 	// NO_HISTORY keeps Main out of the back stack once the user leaves it.
		 	resultIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
		 	// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for Main across
		 	// posts and refreshes it with this intent.
		 	PendingIntent resultPendingIntent =
		 			PendingIntent.getActivity(
		 					this,
		 					0,
		 					resultIntent,
		 					PendingIntent.FLAG_UPDATE_CURRENT
		 					);
		 	builder.setContentIntent(resultPendingIntent);	
		  
		    mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);		 
		 	// The fixed id 1 makes each post replace the previous notification rather than add
		 	// another.
		 	mNotificationManager.notify(1, builder.build());
	 }
}
