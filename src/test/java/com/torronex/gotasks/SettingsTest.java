/*
 * Opens the settings screen from Main's menu item 10 and checks what leaving it does. Back with
 * nothing changed only finishes the screen. Back after a change relaunches Main with
 * FLAG_ACTIVITY_CLEAR_TOP and waits until it has reloaded. Preferences are changed by clicking
 * their rows, so the same listeners run as for a user. The tests cover the theme choice and the
 * reminder and notification switches.
 */
package com.torronex.gotasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.torronex.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen, opened from Main's menu item 10. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private AppRun run;
	private Main main;

	@Before
	public void setUp() throws Exception {
		run = new AppRun();
		run.addAccount("user@example.com", "token-1");
		main = run.start("user@example.com");
	}

	@After
	public void tearDown() {
		run.server.stop();
	}

	private Preference open(Intent intent) {
		assertEquals(Preference.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Preference.class, intent).setup().get();
	}

	private Preference openSettings() {
		// Clearing first makes the next started activity the settings intent, not one left over
		// from starting Main.
		shadowOf(app).clearNextStartedActivities();
		assertTrue(shadowOf(main).clickMenuItem(10));
		return open(shadowOf(main).getNextStartedActivity());
	}

	/** Taps the preference's row, as a user does. */
	private static void tap(Preference settings, String key) {
		ListView rows = settings.getListView();
		for (int i = 0; i < rows.getCount(); i++) {
			// The row is found by comparing its item with the Preference object by identity.
			// getView builds a row view to pass to the click.
			if (rows.getItemAtPosition(i) == settings.findPreference(key)) {
				rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
			}
		}
		AppRun.idle();
	}

	/** Back with a change: Main restarts, as CLEAR_TOP brings it back, and reloads. */
	private Main backRestartsMain(Preference settings) throws Exception {
		shadowOf(app).clearNextStartedActivities();
		settings.onBackPressed();
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(Main.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Leaving after a change must have set the "ini" preference.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ini", false));
		// LOAD_MENUS is reset so that waitFor can see the new Main set it when its reload
		// finishes.
		Main.LOAD_MENUS = false;
		Main again = Robolectric.buildActivity(Main.class, restart).setup().get();
		AppRun.waitFor(() -> Main.LOAD_MENUS);
		return again;
	}

	@Test
	public void themeChangeRestartsMainInTheDarkTheme() throws Exception {
		Preference settings = openSettings();
		tap(settings, "theme_list_preference");
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		AppRun.idle();
		// The theme choice reopens the settings screen in that theme.
		assertTrue(settings.isFinishing());
		settings = open(shadowOf(settings).getNextStartedActivity());
		assertEquals(R.style.Holo_Theme, (int) shadowOf(settings).callGetThemeResId());

		Main again = backRestartsMain(settings);

		assertEquals(R.style.Holo_Theme, (int) shadowOf(again).callGetThemeResId());
		BitmapDrawable background = (BitmapDrawable) again.findViewById(R.id.main_lay).getBackground();
		// The dark theme also changes the main layout's background bitmap.
		assertEquals(R.drawable.connect_dark, (int) shadowOf(background.getBitmap()).getCreatedFromResId());
	}

	@Test
	public void backWithoutChangeClosesAndRemindersAndNotificationTurnOff() throws Exception {
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// After Main starts, there is one notification and the reminder alarm is set.
		assertEquals(1, shadowOf(nm).size());
		assertNotNull(ReminderTest.reminderAlarm(app));
		Preference settings = openSettings();
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		// Nothing was changed, so no activity is started and Main is not relaunched.
		assertNull(shadowOf(settings).getNextStartedActivity());

		settings = openSettings();
		tap(settings, "parent_remainder_notification_checkbox_preference");
		// Unchecking reminders cancels the alarm at once, before leaving the screen.
		assertNull(ReminderTest.reminderAlarm(app));
		tap(settings, "parent_notification_checkbox_preference");

		backRestartsMain(settings);

		assertNull(ReminderTest.reminderAlarm(app));
		// After the relaunch, the notification is gone as well.
		assertEquals(0, shadowOf(nm).size());
	}
}
