/*
 * Runs the app end to end against an in-process Tasks server. Each test seeds the server, starts
 * Main through AppRun, makes edits through the real screens, and then fires the replay alarm until
 * the pending-change table processtask_data is empty. Both sides are rendered into the same
 * bracketed text form, appLists from the pager's rows and serverLists from the server's store. Any
 * difference in order, depth, notes or completion therefore shows up as a string mismatch. The
 * helpers share the main field and must run after start(). restart() swaps in the relaunched
 * activity, so later helpers read the new instance.
 */
package com.torronex.gotasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.mobeta.android.dslv.DragSortListView;
import com.torronex.controller.ApplicationController;
import com.torronex.util.JSONPostURLandDATA;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.DatePicker;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import standin.TasksServer;

/** Issue 8: the queue replay on the 4 s alarm, PingService, the sync service and the token renewal. */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {

	/**
	 * Holds the server and the launch helpers. It is rebuilt in setUp, so every test starts from a
	 * fresh server and database.
	 */
	private AppRun run;
	/**
	 * The Main instance currently on screen. restart() replaces it, so a reference taken before a
	 * relaunch goes stale.
	 */
	private Main main;
	/**
	 * With the server's default list, every test starts from the two lists "Default List" and
	 * "Errands", as the expected strings show.
	 */
	private TasksServer.TaskListData errands;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		run = new AppRun();
		errands = run.server.newList("Errands");
	}

	@After
	public void tearDown() {
		run.server.stop();
	}

	@Test
	public void theAlarmSendsEveryChangeAndTheServerEndsAsTheAppShows() throws Exception {
		// The second task is created with the first one's server id as its parent, so the app
		// shows it one level deep, as "-Find his number".
		JSONObject call = run.server.addTask(errands, "Call Bob", null);
		run.server.addTask(errands, "Find his number", call.getString("id"));
		run.server.addTask(errands, "Buy milk", null);
		run.server.addTask(errands, "Old chore", null);
		start();
		// alarm() picks the alarm by its receiver class, and the replay repeats every 4000 ms.
		assertEquals(4000, alarm().interval);

		// Menu item 12 leaves a dialog that nameList fills with "Trips"; nameList then calls
		// restart, because Main relaunches after such changes.
		shadowOf(main).clickMenuItem(12);
		nameList("Trips");
		page("Trips");
		shadowOf(main).clickMenuItem(2);
		AddUpdateTask form = form("Pack bags", "the big one");
		form.findViewById(R.id.due_date_spinner).performClick();
		AppRun.idle();
		View calendar = ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("Create_Calender_dialog")).getView();
		((DatePicker) calendar.findViewById(R.id.calendar)).updateDate(2031, 4, 6);
		calendar.findViewById(R.id.Set).performClick();
		AppRun.idle();
		((Spinner) form.findViewById(R.id.Repeat_spinner)).setSelection(2);
		// done passes this request code to Main.onActivityResult, so it must be the code of the
		// action that opened the form.
		done(form, 2);
		// Context item 5 on the first row of Trips opens a form; its task ends up one level deep,
		// as "-Passport" in the expected string.
		longPress(0, 5);
		done(form("Passport", ""), 1);
		page("Errands");
		longPress(0, 4);
		ListView lists = ((AlertDialog) AppRun.latestDialog()).getListView();
		// Item 4 lists the lists by title, and position 1 is "Trips". The expected string shows
		// Call Bob moving there together with its child.
		lists.performItemClick(null, 1, 1);
		assertEquals("Trips", lists.getItemAtPosition(1));
		restart();
		page("Errands");
		// Once Call Bob has moved, the first row of Errands is "Buy milk", so this click opens its
		// edit form.
		shown().performItemClick(shown().getChildAt(0), 0, 0);
		done(form("Buy milk 2L", "skimmed"), 3);
		shown().getChildAt(0).findViewById(R.id.Complete).performClick();
		restart();
		// Row 1 is now "Old chore". Confirming item 7 drops it, which is why it is missing from
		// the expected string.
		longPress(1, 7);
		((AlertDialog) AppRun.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		restart();
		// Each "-" is one level of depth, and " done" marks a checked row.
		assertEquals("[Default List], [Errands, Buy milk 2L (skimmed) done], "
				+ "[Trips, Call Bob, -Find his number, Pack bags (the big one), -Passport]", appLists());
		// The sub-task job queues two rows, on a device mostly in one millisecond: so here too.
		Main.db.execSQL("UPDATE processtask_data SET date_time = (SELECT date_time FROM processtask_data"
				+ " WHERE process_title = 'add_sub_task') WHERE process_title = 'set_sub_task_parent'");

		// A single tick sends exactly one queued change. The first change is the new list, so the
		// server now holds three lists.
		int queued = queued();
		tick();
		assertEquals(queued - 1, queued());
		assertEquals(3, run.server.lists.size());
		// The wake lock taken for the tick must already be released when the tick returns.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		drain();
		assertEquals(appLists(), serverLists());
		JSONObject bags = find("Pack bags");
		assertEquals("2031-05-06T00:00:00.000Z", bags.getString("due"));
		// Both ids of the first joined row must equal the server's id, which proves the locally
		// made id was replaced in both tables.
		Cursor ids = Main.db.rawQuery("SELECT r.task_id, t.task_id FROM gotasks_tasks_repeat r, gotasks_tasks t", null);
		assertTrue(ids.moveToFirst());
		assertEquals(bags.getString("id"), ids.getString(0));
		assertEquals(bags.getString("id"), ids.getString(1));
		ids.close();
	}

	@Test
	public void listRenamesDeletionsIndentsAndDragsReachTheServer() throws Exception {
		// D is later dragged to the top and B is indented under A, giving "D, A, -B, C".
		for (String title : new String[] { "A", "B", "C", "D" }) {
			run.server.addTask(errands, title, null);
		}
		// "Old" exists only to be deleted through menu item 14.
		run.server.newList("Old");
		start();
		page("Errands");
		// Context item 3 on row 1 (B) makes B a child of A, as the expected "-B" shows.
		longPress(1, 3);
		// mDropListener is private, so reflection is used to call it directly. drop(3, 0) moves D
		// from position 3 to the top without any touch events.
		Field drop = DragSortListView.class.getDeclaredField("mDropListener");
		drop.setAccessible(true);
		((DragSortListView.DropListener) drop.get(shown())).drop(3, 0);
		AppRun.idle();
		// Menu item 13 with nameList turns the shown list, Errands, into "Chores" in the expected
		// string.
		shadowOf(main).clickMenuItem(13);
		nameList("Chores");
		page("Old");
		shadowOf(main).clickMenuItem(14);
		AppRun.idle();
		((AlertDialog) AppRun.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		restart();
		assertEquals("[Default List], [Chores, D, A, -B, C]", appLists());
		// After a reboot the boot broadcast arms the replay alarm again.
		((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm().operation);
		// Once the alarm is cancelled, drain can only succeed if this broadcast re-arms it,
		// because alarm() throws when none is scheduled.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppRun.idle();

		drain();
		assertEquals(appLists(), serverLists());
		// No service was started, so the replay raised no mismatch. The refused-replay test shows
		// a ping service start in that case.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void aRefusedReplayWipesTheQueueAndPingServiceAsksToSync() throws Exception {
		start();
		shadowOf(main).clickMenuItem(12);
		nameList("Trips");
		// Deleting "Default List" is sent to the server, yet the server still lists it after
		// drain: the refused change is dropped instead of retried.
		page("Default List");
		shadowOf(main).clickMenuItem(14);
		AppRun.idle();
		((AlertDialog) AppRun.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		restart();

		drain();
		assertEquals("[Default List], [Errands], [Trips]", serverLists());
		// A refusal empties both id-mapping tables together with the queue.
		assertEquals(0, count("old_new_id") + count("random_google_ids"));
		Intent ping = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.torronex.gotask.pingme.ACTION_PING", ping.getAction());
		// Robolectric only records the started intent, so the service is built and its
		// onStartCommand called by hand.
		Robolectric.buildService(PingService.class, ping).create().get().onStartCommand(ping, 0, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls until notification 1 is posted, so the assertions below do not race the service.
		AppRun.waitFor(() -> shadowOf(notifications).getNotification(1) != null);
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals("Content mismatch. Please sync with server.", shadowOf(notification).getContentText());
		// Tapping the notification opens Main.
		assertEquals(Main.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aReplayWithNoServerAnswerKeepsTheQueueForTheNextTick() throws Exception {
		start();
		shadowOf(main).clickMenuItem(12);
		nameList("Trips");
		// Binding to port 0 gets a free port, and closing it leaves nothing listening there, so
		// the app's requests are refused at connect time.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		com.google.api.services.tasks.v1.Tasks.rootUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/tasks/v1/";
		tick();
		// The failed tick keeps the one queued change (Trips) and starts no ping service, unlike a
		// refusal by the server.
		assertEquals(1, queued());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		// Pointing back at the server lets drain deliver the kept change.
		com.google.api.services.tasks.v1.Tasks.rootUrl = run.server.rootUrl();
		drain();
		assertEquals("[Default List], [Errands], [Trips]", serverLists());
	}

	@Test
	public void theSyncServiceLoadsTheServerIntoTheCacheAndTheReminders() throws Exception {
		// The objects returned by addTask are edited afterwards to change what the server serves:
		// here the due date is added, and before the sync it is removed again.
		JSONObject milk = run.server.addTask(errands, "Buy milk", null).put("due", "2031-05-04T00:00:00.000Z");
		start();
		// Only "Buy milk" has a due date at startup, so one reminder row is stored.
		assertEquals(1, count("gotasks_tasks"));
		milk.remove("due");
		run.server.addTask(errands, "From the web", null).put("due", "2031-02-03T00:00:00.000Z");
		ApplicationController controller = (ApplicationController) app;
		// The old reference is kept so that waitFor can detect the controller swapping in a new
		// object.
		Object before = controller.getTasksCompleteData();

		Intent intent = new Intent(app, SyncTasksFromGoogle.class);
		// Checks that the manifest declares the service before running it by hand.
		assertNotNull(app.getPackageManager().resolveService(intent, 0));
		Robolectric.buildService(SyncTasksFromGoogle.class, intent).create().get().onStartCommand(intent, 0, 1);
		AppRun.waitFor(() -> controller.getTasksCompleteData() != before);
		List<String> cached = new ArrayList<String>();
		// Each cache entry maps one list title to its tasks. It is summarised as title=count, with
		// a null task list counted as 0.
		for (java.util.Map<?, List<TaskEntry>> list : controller.getTasksCompleteData()) {
			cached.add(list.keySet().iterator().next() + "=" + (list.values().iterator().next() == null ? 0
					: list.values().iterator().next().size()));
		}
		// Entry 1 must be Errands holding both tasks.
		assertTrue(cached.toString(), cached.get(1).contains("Errands") && cached.get(1).endsWith("=2"));
		Cursor reminder = Main.db.rawQuery("SELECT task_title, due_date_remainder FROM gotasks_tasks", null);
		assertTrue(reminder.moveToFirst());
		// The reminder is stored at 06:00:00 on the due day. The row for "Buy milk" is gone
		// because its due date was removed, so exactly one row is left.
		assertEquals("From the web 2031-02-03 06:00:00", reminder.getString(0) + " " + reminder.getString(1));
		assertEquals(1, reminder.getCount());
		reminder.close();
	}

	@Test
	public void aPostSendsItsAccentedCharactersIntact() throws Exception {
		run.startShortener();
		try {
			// The body carries é and ß. The request waits on get(), so the shortener has recorded
			// the URL before the assertion runs.
			new JSONPostURLandDATA(Main.SHORTENER_URL, "{\"longUrl\": \"https://example.com/Caf\u00e9 Stra\u00dfe\"}")
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
			// The shortener must have decoded exactly the characters that were sent.
			assertEquals("[https://example.com/Caf\u00e9 Stra\u00dfe]", run.shortener.urls.values().toString());
		} finally {
			run.shortener.stop();
		}
	}

	/** The sign-in stand-in's part: it issues a new token when asked after the old was invalidated. */
	@Implements(AccountManager.class)
	public static class RenewingAccountManager extends ShadowAccountManager {
		@Implementation
		@Override
		protected String blockingGetAuthToken(Account account, String type, boolean notify) {
			// A null result means the app has invalidated token-1, so token-2 is stored and the
			// second read returns it.
			if (super.blockingGetAuthToken(account, type, notify) == null) {
				setAuthToken(account, type, "token-2");
			}
			return super.blockingGetAuthToken(account, type, notify);
		}
	}

	@Test
	@Config(shadows = RenewingAccountManager.class)
	public void anExpiredTokenIsInvalidatedRenewedAndTheListsLoad() throws Exception {
		run.server.addTask(errands, "Call Bob", null);
		Account account = run.addAccount("user@example.com", "token-1");
		// The server now accepts only token-2, so the app's first call with token-1 is rejected.
		run.server.tokens.remove("token-1");
		run.server.tokens.add("token-2");
		start();
		// The account manager must now cache the renewed token.
		assertEquals("token-2", AccountManager.get(app).peekAuthToken(account, AppRun.TOKEN_TYPE));
		assertEquals("[Default List], [Errands, Call Bob]", appLists());
	}

	private void start() throws Exception {
		// The default account is added only when the server knows no token, so a test that already
		// set up its own account and tokens keeps them.
		if (run.server.tokens.isEmpty()) {
			run.addAccount("user@example.com", "token-1");
		}
		main = run.start("user@example.com");
	}

	private ShadowAlarmManager.ScheduledAlarm alarm() {
		// Scans every scheduled alarm for the one whose PendingIntent targets
		// CheckAlarmManagerBroadcastReceiver. It fails when the replay alarm is not armed.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
					.equals(Main.CheckAlarmManagerBroadcastReceiver.class.getName())) {
				return alarm;
			}
		}
		throw new AssertionError("no replay alarm");
	}

	/** One tick of the replay alarm, delivered as the platform delivers it. */
	private void tick() {
		// Idling afterwards runs the work the receiver posted, so the queue count is settled
		// before the caller reads it.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm());
		AppRun.idle();
	}

	/** Alarm ticks until the queue is empty. */
	private void drain() {
		// Capped at 30 ticks, so a queue that never empties fails the assertion instead of looping
		// forever.
		for (int i = 0; i < 30 && queued() > 0; i++) {
			tick();
		}
		assertEquals(0, queued());
	}

	private int queued() {
		return count("processtask_data");
	}

	private static int count(String table) {
		// The table name is concatenated into the SQL, and every caller passes a fixed name.
		Cursor c = Main.db.rawQuery("SELECT count(*) FROM " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** Main restarts itself after most changes; the platform then starts the new instance. */
	private void restart() {
		AppRun.idle();
		// getNextStartedActivity consumes the recorded intent. With no relaunch, the current main
		// is kept.
		Intent next = shadowOf(main).getNextStartedActivity();
		if (next != null) {
			main = Robolectric.buildActivity(Main.class, next).setup().get();
			AppRun.idle();
		}
	}

	private void nameList(String title) {
		AppRun.idle();
		Dialog dialog = AppRun.latestDialog();
		((EditText) dialog.findViewById(R.id.Title)).setText(title);
		dialog.findViewById(R.id.Ok).performClick();
		restart();
	}

	private void page(String title) {
		// When no title matches, the page stays as it was. The idle lets the pager render its
		// rows.
		for (int i = 0; i < Main.mAdapter.getCount(); i++) {
			if (Main.mAdapter.getPageTitle(i).equals(title)) {
				Main.mPager.setCurrentItem(i);
			}
		}
		AppRun.idle();
	}

	private ListView shown() {
		// Each page's ListView is tagged with its list's id, so this finds the list for the
		// current page.
		return (ListView) main.findViewById(R.id.pager).findViewWithTag(Main.controller.getCurrentTasklist().id);
	}

	private void longPress(int row, int item) {
		ListView rows = shown();
		// The listener is invoked with the row's position as its id. Item is a position in the
		// dialog's list view with id 556.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(row), row, row);
		((ListView) AppRun.latestDialog().findViewById(556)).performItemClick(null, item, item);
		AppRun.idle();
	}

	private AddUpdateTask form(String title, String notes) {
		AddUpdateTask form = Robolectric.buildActivity(AddUpdateTask.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		AppRun.idle();
		((EditText) form.findViewById(R.id.titleTextBox)).setText(title);
		((EditText) form.findViewById(R.id.noteTextBox)).setText(notes);
		return form;
	}

	private void done(AddUpdateTask form, int request) {
		AppRun.idle();
		// Menu item 2 on the form sets its result. The result is then handed to Main by hand,
		// because these separately built activities are not linked.
		shadowOf(form).clickMenuItem(2);
		main.onActivityResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		AppRun.idle();
		restart();
	}

	/** Every page as shown: its title, then each row indented by depth, with notes and status. */
	private String appLists() {
		List<String> pages = new ArrayList<String>();
		for (int p = 0; p < Main.mAdapter.getCount(); p++) {
			Main.mPager.setCurrentItem(p);
			AppRun.idle();
			List<String> rows = new ArrayList<String>();
			rows.add(Main.mAdapter.getPageTitle(p).toString());
			ListView list = shown();
			for (int i = 0; list != null && i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				View notes = row.findViewById(R.id.Notes);
				// Depth is the Complete checkbox's left margin divided by 25. For example, a
				// margin of 25 gives "-" and 50 gives "--"; past five levels the substring throws.
				rows.add("-----".substring(0, ((ViewGroup.MarginLayoutParams) row.findViewById(R.id.Complete)
						.getLayoutParams()).leftMargin / 25) + AppRun.text(row, R.id.TaskListName)
						+ (notes.getVisibility() == View.VISIBLE ? " (" + AppRun.text(row, R.id.Notes) + ")" : "")
						+ (((CheckBox) row.findViewById(R.id.Complete)).isChecked() ? " done" : ""));
			}
			pages.add(rows.toString());
		}
		return String.join(", ", pages);
	}

	/** The server's lists in the same form, read back from the server's store. */
	private String serverLists() throws Exception {
		List<String> lists = new ArrayList<String>();
		for (TasksServer.TaskListData list : run.server.lists.values()) {
			List<String> rows = new ArrayList<String>();
			rows.add(list.list.getString("title"));
			for (JSONObject task : list.tasks) {
				String depth = "";
				// Adds one "-" per ancestor by following parent ids up the chain; find throws if a
				// parent id is missing from the list.
				for (String parent = task.optString("parent", null); parent != null; depth += "-") {
					parent = find(parent, list).optString("parent", null);
				}
				rows.add(depth + task.getString("title") + (task.optString("notes").isEmpty() ? "" : " (" + task.getString("notes") + ")")
						+ (task.getString("status").equals("completed") ? " done" : ""));
			}
			lists.add(rows.toString());
		}
		return String.join(", ", lists);
	}

	private JSONObject find(String title) {
		for (TasksServer.TaskListData list : run.server.lists.values()) {
			for (JSONObject task : list.tasks) {
				// Returns the first task with this title across all lists, or null when none has
				// it.
				if (task.optString("title").equals(title)) {
					return task;
				}
			}
		}
		return null;
	}

	private static JSONObject find(String id, TasksServer.TaskListData list) {
		for (JSONObject task : list.tasks) {
			if (task.optString("id").equals(id)) {
				return task;
			}
		}
		throw new AssertionError("no task " + id);
	}
}
