/*
 * Drives the reminder path in real time: a boot broadcast must schedule an hourly RTC_WAKEUP alarm
 * for RemainderService, and the test starts the service with that alarm's intent, which runs a
 * clock thread that checks the tasks each second. Tests write rows into gotasks_tasks and
 * gotasks_tasks_repeat through their own DatabaseHelper connection, wait for the clock's
 * notification, then send its content intent and read the rows of the opened activity's dialog.
 * Because the clock matches exact seconds, dues are set on whole seconds just ahead and every wait
 * is bounded; tearDown destroys the service and joins its thread so it cannot post into the next
 * test.
 */
package com.torronex.gotasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torronex.util.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.LongConsumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

/** Reminders: the boot broadcast arms the alarm, whose start runs RemainderService's clock. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private static final long DAY = 86400000L;
	/**
	 * Format of the due_date_remainder values task writes.
	 */
	private final SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Format of the due text the dialogs show: weekday, month, day, year and 12-hour time.
	 */
	private final SimpleDateFormat shown = new SimpleDateFormat("EEE, MMM dd, yyyy, hh:mm a");
	private SQLiteDatabase db;
	private ServiceController<RemainderService> service;
	private Activity opened;
	private Dialog dialog;
	private ListView rows;

	@Before
	public void setUp() throws Exception {
		// The helper is opened with the package's versionCode so it uses the version the app
		// reports.
		int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		db = new DatabaseHelper(app, version).getWritableDatabase();
	}

	@After
	public void tearDown() throws Exception {
		if (service != null) {
			// The system destroys the service; onDestroy ends the clock loop at its next tick.
			service.destroy();
			// Every thread whose name contains RemainderService is joined for up to five seconds,
			// so a loop still sleeping cannot post a notification into the next test.
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().contains("RemainderService")) {
					t.join(5000);
				}
			}
		}
	}

	static ScheduledAlarm reminderAlarm(Application app) {
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		// Returns the first scheduled alarm whose pending intent targets RemainderService, or
		// null.
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent i = shadowOf(alarm.operation).getSavedIntent();
			if (i.getComponent() != null && i.getComponent().getClassName().equals(RemainderService.class.getName())) {
				return alarm;
			}
		}
		return null;
	}

	/** Boot arms the hourly alarm; its firing starts the service as the platform does. */
	private void bootAndFireAlarm() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppRun.idle();
		ScheduledAlarm alarm = reminderAlarm(app);
		assertNotNull("no reminder alarm", alarm);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(60 * 60 * 1000, alarm.getIntervalMs());
		Intent start = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("Gotasks.RemainderStart", start.getAction());
		// The shadow alarm manager only records alarms, so the service is built with the alarm's
		// saved intent and given start id 1.
		service = Robolectric.buildService(RemainderService.class, start).create().startCommand(0, 1);
	}

	/**
	 * Puts the rows due two seconds from now and waits for the reminder; the clock checks exact
	 * seconds, so a missed tick is tried again with a later time.
	 */
	private Notification awaitReminder(LongConsumer rowsDueAt) throws Exception {
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		for (int attempt = 0; attempt < 3; attempt++) {
			// at is the whole second two seconds ahead: at 10.700 s it is 12.000 s. Each attempt
			// waits until 2.5 s past at, polling every 50 ms, before writing a later time.
			long at = (System.currentTimeMillis() / 1000 + 2) * 1000;
			rowsDueAt.accept(at);
			while (System.currentTimeMillis() < at + 2500) {
				if (shadowOf(nm).size() > 0) {
					return shadowOf(nm).getAllNotifications().get(0);
				}
				Thread.sleep(50);
			}
		}
		throw new AssertionError("no reminder");
	}

	private void task(String id, String title, long due) {
		// Deleting first lets a retry write the same id again.
		db.execSQL("DELETE FROM gotasks_tasks WHERE task_id = ?", new Object[] { id });
		// Six columns: list, id, title, an empty fourth value, needsAction status and the
		// formatted due.
		db.execSQL("INSERT INTO gotasks_tasks VALUES (?,?,?,?,?,?)",
				new Object[] { "list-1", id, title, "", "needsAction", stored.format(new Date(due)) });
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static ListView listIn(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = listIn(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** Taps the notification; returns the rows ("title | due") of the dialog that opens. */
	private List<String> tap(Notification n, Class<? extends Activity> opens) throws Exception {
		// Sending the content intent records the activity start on the application shadow; that
		// activity is then built and set up so its dialog appears.
		n.contentIntent.send();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(opens.getName(), open.getComponent().getClassName());
		opened = Robolectric.buildActivity(opens, open).setup().get();
		AppRun.idle();
		dialog = ShadowDialog.getLatestDialog();
		rows = listIn(dialog.getWindow().getDecorView());
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			// Each row shows the title in text1 and the due in text2.
			shown.add(text(row, android.R.id.text1) + " | " + text(row, android.R.id.text2));
		}
		return shown;
	}

	@Test
	public void dueReminderNotifiesWithTheChosenAlertsAndListsTheDues() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("notification_led_checkbox_preference", "#ff0000")
				.putBoolean("notification_vibration_checkbox_preference", true)
				.putString("notification_sound_preference", "content://media/internal/audio/media/7").commit();
		// One task overdue since yesterday and one two days ahead: only the overdue one and the
		// one due now are expected, the now one first.
		long yesterday = System.currentTimeMillis() - DAY;
		task("t-old", "Pay the rent", yesterday);
		task("t-later", "Buy milk", yesterday + 3 * DAY);
		bootAndFireAlarm();
		// A one-element array lets the lambda hand back the due time it wrote.
		long[] due = new long[1];

		Notification n = awaitReminder(at -> task("t-now", "Call Bob", due[0] = at));

		View content = n.contentView.apply(app, null);
		assertEquals("GoTasks", text(content, R.id.notification_title));
		assertEquals("You have a due to complete, Touch to see all dues.", text(content, R.id.notification_text));
		// The colour string is expected as opaque red ARGB, with the lights flag set.
		assertEquals(0xffff0000, n.ledARGB);
		assertTrue((n.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
		assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
		assertEquals("content://media/internal/audio/media/7", String.valueOf(n.sound));
		assertEquals(Arrays.asList("Call Bob | " + shown.format(new Date(due[0])),
				"Pay the rent | " + shown.format(new Date(yesterday))), tap(n, RemainderActivity.class));
		((org.holoeverywhere.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button closes the dialog and finishes the activity.
		AppRun.idle();
		assertTrue(opened.isFinishing());
	}

	@Test
	public void repeatingTaskDueTodayOpensTheRecurringList() throws Exception {
		bootAndFireAlarm();
		long[] due = new long[1];

		Notification n = awaitReminder(at -> {
			// Both were set for this time yesterday: daily is due today, weekly is not.
			Calendar yesterday = Calendar.getInstance();
			yesterday.setTimeInMillis(due[0] = at);
			yesterday.add(Calendar.DATE, -1);
			task("t-daily", "Water the plants", yesterday.getTimeInMillis());
			task("t-weekly", "Take out the bins", yesterday.getTimeInMillis());
			db.execSQL("DELETE FROM gotasks_tasks_repeat");
			db.execSQL("INSERT INTO gotasks_tasks_repeat (task_list_id, task_id, position) VALUES "
					+ "('list-1', 't-daily', 2), ('list-1', 't-weekly', 4)");
		});

		View content = n.contentView.apply(app, null);
		assertEquals("Recurring GoTasks", text(content, R.id.notification_title));
		assertEquals("You have a recurring due to complete, Touch to see all recurring dues.",
				text(content, R.id.notification_text));
		// Only the task named daily is listed, with the due time set for today.
		assertEquals(Arrays.asList("Water the plants | " + shown.format(new Date(due[0]))),
				tap(n, RecurringRemainderActivity.class));
		// Tapping a row starts Main with CLEAR_TOP and finishes the recurring activity.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Intent main = shadowOf(opened).getNextStartedActivity();
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(opened.isFinishing());
	}

	@Test
	public void secondRecurringReminderListsItsOwnTasks() throws Exception {
		bootAndFireAlarm();
		long[] due = new long[1];

		Notification first = awaitReminder(at -> {
			// Both daily, set yesterday: one for now, one for two seconds later.
			Calendar yesterday = Calendar.getInstance();
			yesterday.setTimeInMillis(due[0] = at);
			yesterday.add(Calendar.DATE, -1);
			task("t-first", "Feed the cat", yesterday.getTimeInMillis());
			task("t-second", "Walk the dog", yesterday.getTimeInMillis() + 2000);
			db.execSQL("DELETE FROM gotasks_tasks_repeat");
			db.execSQL("INSERT INTO gotasks_tasks_repeat (task_list_id, task_id, position) VALUES "
					+ "('list-1', 't-first', 2), ('list-1', 't-second', 2)");
		});
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		Notification second = first;
		// The manager's first notification is read again until it is a different object, meaning a
		// second reminder replaced the first; the wait ends 4.5 s after the first due.
		while (second == first && System.currentTimeMillis() < due[0] + 4500) {
			Thread.sleep(50);
			second = shadowOf(nm).getAllNotifications().get(0);
		}

		assertTrue("no second reminder", second != first);
		// The second dialog lists only the task due at the later second.
		assertEquals(Arrays.asList("Walk the dog | " + shown.format(new Date(due[0] + 2000))),
				tap(second, RecurringRemainderActivity.class));
	}

	@Test
	public void aStopIntentEndsTheRunningClock() throws Exception {
		bootAndFireAlarm();
		// The pause lets the clock thread start before the stop arrives.
		Thread.sleep(500);
		service.get().onStartCommand(new Intent(app, RemainderService.class).setAction("Gotasks.RemainderStop"), 0, 2);
		// Polls up to 60 times 50 ms, three seconds, for stopSelf.
		for (int i = 0; i < 60 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
			Thread.sleep(50);
		}
		assertTrue("the Stop was not handled", shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void theClockChecksAtTheStartOfEachSecond() throws Exception {
		// Started in the middle of a second, a reminder still shows as its second begins.
		Thread.sleep(1500 - System.currentTimeMillis() % 1000);
		// The sleep above ends half way through a second: at 0.200 s past it sleeps 1.3 s and
		// lands on .500.
		bootAndFireAlarm();
		long at = (System.currentTimeMillis() / 1000 + 2) * 1000;
		task("t-now", "Call Bob", at);
		// The notification must exist 400 ms after the due second begins.
		while (System.currentTimeMillis() < at + 400) {
			Thread.sleep(20);
		}
		assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
	}

	@Test
	public void monthlyNthWeekdayReminderFiresOnThatWeekday() throws Exception {
		bootAndFireAlarm();
		long[] due = new long[1];

		Notification n = awaitReminder(at -> {
			// Set months ago on the same weekday of its month as now (say the second Tuesday),
			// in a month whose calendar rows fall otherwise.
			Calendar now = Calendar.getInstance();
			now.setTimeInMillis(due[0] = at);
			Calendar set = Calendar.getInstance();
			// Runs at least once through m == 1 and walks back a month at a time, skipping months
			// where the same weekday ordinal rolls over or lands in the same week-of-month row as
			// now; with now in row 3, a month whose match is in row 2 is taken.
			for (int m = 1; m == 1 || set.get(Calendar.DAY_OF_WEEK_IN_MONTH) != now.get(Calendar.DAY_OF_WEEK_IN_MONTH)
					|| set.get(Calendar.WEEK_OF_MONTH) == now.get(Calendar.WEEK_OF_MONTH); m++) {
				set.setTimeInMillis(at);
				set.add(Calendar.MONTH, -m);
				set.set(Calendar.DAY_OF_WEEK, now.get(Calendar.DAY_OF_WEEK));
				set.set(Calendar.DAY_OF_WEEK_IN_MONTH, now.get(Calendar.DAY_OF_WEEK_IN_MONTH));
			}
			task("t-monthly", "Pay the rent", set.getTimeInMillis());
			db.execSQL("DELETE FROM gotasks_tasks_repeat");
			db.execSQL("INSERT INTO gotasks_tasks_repeat (task_list_id, task_id, position) VALUES ('list-1', 't-monthly', 5)");
		});

		// Only the monthly task is listed, due now.
		assertEquals(Arrays.asList("Pay the rent | " + shown.format(new Date(due[0]))),
				tap(n, RecurringRemainderActivity.class));
	}
}
