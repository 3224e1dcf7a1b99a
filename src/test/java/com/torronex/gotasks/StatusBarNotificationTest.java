/*
 * Checks the ongoing notification posted after an account is started: which dated task it shows
 * and with what text, how its next button cycles through the dated tasks, and how its add button
 * opens the task screen or, once no network is connected, only shows a toast. Each test makes a
 * new AppRun, seeds its server before adding and starting the account, and stops that server
 * afterwards. shown() looks the notification up again and inflates its layout on every call, and
 * texts() flattens that layout into one string, so each expected value is a single comparison.
 */
package com.torronex.gotasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.torronex.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.TasksServer;

@RunWith(RobolectricTestRunner.class)
public class StatusBarNotificationTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private AppRun run;

	@Before
	public void setUp() throws Exception {
		run = new AppRun();
	}

	@After
	public void tearDown() {
		run.server.stop();
	}

	/** The ongoing notification as the status bar shows it: title, text and count. */
	private View shown() {
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		Notification n = shadowOf(nm).getNotification(Utils.NOTIFICATION_ID_FOREGROUND);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(Main.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// RemoteViews.apply inflates a new view on each call, so after a click shown() must be
		// called again to see the reposted texts; a view inflated before the click keeps the old
		// ones.
		return n.contentView.apply(app, null);
	}

	private static String texts(View v) {
		return ((TextView) v.findViewById(R.id.notification_title)).getText() + " | "
				+ ((TextView) v.findViewById(R.id.notification_text)).getText() + " | "
				+ ((TextView) v.findViewById(R.id.notification_count)).getText();
	}

	@Test
	public void showsTheDatedTasksAndItsButtonsStepAndAdd() throws Exception {
		long day = 86400000L;
		Date today = new Date();
		Date later = new Date(today.getTime() + 2 * day);
		// The pattern writes a literal midnight UTC time after the local date, so only the
		// calendar day of each Date reaches the server.
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00.000'Z'");
		TasksServer.TaskListData list = run.server.lists.values().iterator().next();
		run.server.addTask(list, "Call Bob", null).put("due", iso.format(today));
		// The undated task is left out of the notification: the count stays 2 and next only
		// alternates between the two dated tasks.
		run.server.addTask(list, "Undated", null);
		run.server.addTask(list, "Buy milk", null).put("due", iso.format(later));
		run.addAccount("user@example.com", "token-1");

		run.start("user@example.com");

		SimpleDateFormat dmy = new SimpleDateFormat("dd/MM/yy");
		String first = "Call Bob | " + dmy.format(today) + " : " + app.getString(R.string.today_due) + " | 2";
		// Whole days from now to 06:00 of that day.
		int left = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 6 ? 2 : 1;
		// For example, at 03:00 the 06:00 mark two days on is 51 hours away, two whole days, so
		// left is 2; at 10:00 it is 44 hours away, so left is 1.
		String second = "Buy milk | " + dmy.format(later) + " : " + left + " " + app.getString(R.string.day_afer_due) + " | 2";
		View view = shown();
		assertEquals(first, texts(view));

		// The first click moves to the later task; the second wraps back to the first.
		view.findViewById(R.id.next).performClick();
		AppRun.idle();
		view = shown();
		assertEquals(second, texts(view));
		view.findViewById(R.id.next).performClick();
		AppRun.idle();
		assertEquals(first, texts(shown()));

		shown().findViewById(R.id.add).performClick();
		AppRun.idle();
		Intent add = shadowOf(app).getNextStartedActivity();
		assertEquals(AddUpdateTask.class.getName(), add.getComponent().getClassName());
		assertEquals(1, add.getIntExtra("mode", 0));

		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		// Drops the task screen the earlier click started, so the null check below only passes if
		// this click starts nothing.
		shadowOf(app).clearNextStartedActivities();
		shown().findViewById(R.id.add).performClick();
		AppRun.idle();
		// HoloEverywhere's toast: its view is the text.
		assertEquals(app.getString(R.string.no_connection), ((TextView) ShadowToast.getLatestToast().getView()).getText());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
