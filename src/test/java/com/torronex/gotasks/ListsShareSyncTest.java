package com.torronex.gotasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.holoeverywhere.app.AlertDialog;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.TasksServer;

/** Task lists, completed tasks, sharing, account switch and the sync button, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class ListsShareSyncTest {

	private AppRun run;
	/**
	 * Kept so tests can read server ids and change the parent task before Main starts.
	 */
	private TasksServer.TaskListData errands;
	private JSONObject call;

	@Before
	public void setUp() throws Exception {
		run = new AppRun();
		errands = run.server.newList("Errands");
		call = run.server.addTask(errands, "Call Bob", null);
		run.server.addTask(errands, "Find his number", call.getString("id"));
		run.server.addTask(errands, "Buy milk", null);
		run.addAccount("user@example.com", "token-1");
	}

	@After
	public void tearDown() {
		run.server.stop();
		// The shortener runs only in tests that call startShortener.
		if (run.shortener != null) {
			run.shortener.stop();
		}
	}

	@Test
	public void addRenameAndDeleteAList() throws Exception {
		Main main = run.start("user@example.com");
		// nameDialog fills the dialog this menu opens; the new list is expected as the last page,
		// after Errands.
		menu(main, 12);
		main = restart(nameDialog("Shopping"), false);
		assertEquals(Arrays.asList("Default List", "Errands", "Shopping"), pages());
		// The new list's id is generated, so it is read from the queue row's second field before
		// the whole row is compared.
		String shopping = queue().get(0).split(":")[1];
		assertEquals(Arrays.asList("add_task_list:" + shopping + "::Shopping"), queue());
		Button sync = (Button) main.findViewById(R.id.sync_button);
		// The sync button's label is expected to reach 1 with one queued row; waitFor polls until
		// it does.
		AppRun.waitFor(() -> sync.getText().toString().equals("1"));

		Main.mPager.setCurrentItem(1);
		menu(main, 13);
		main = restart(nameDialog("Chores"), false);
		// Renaming Errands to Chores keeps it on page 1; the row carries its old id, 1 and the new
		// title.
		assertEquals(Arrays.asList("Default List", "Chores", "Shopping"), pages());
		assertEquals(1, Main.mPager.getCurrentItem());
		assertEquals("update_tasklist:" + errands.list.getString("id") + ":1:Chores", queue().get(1));

		Main.mPager.setCurrentItem(2);
		menu(main, 14);
		((AlertDialog) AppRun.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		main = restart(main, false);
		assertEquals(Arrays.asList("Default List", "Chores"), pages());
		assertEquals(1, Main.mPager.getCurrentItem());
		// Deleting the list on page 2 leaves page 1 selected; its row carries the generated id and
		// 2.
		assertEquals("delete_tasklist:" + shopping + ":2:", queue().get(2));
	}

	@Test
	public void aBlankListNameIsRefused() throws Exception {
		Main main = run.start("user@example.com");
		menu(main, 12);
		nameDialog("   ");
		// The refusal leaves the dialog open, Main not restarted, the pages unchanged and nothing
		// queued.
		assertEquals("Enter a task list title", toast());
		assertTrue(AppRun.latestDialog().isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(Arrays.asList("Default List", "Errands"), pages());
		assertEquals(0, queue().size());
	}

	@Test
	public void viewAndRemoveCompletedTasks() throws Exception {
		// A completed parent in Errands and a completed task in the first list give two completed
		// tasks, listed first list first.
		call.put("status", "completed");
		TasksServer.TaskListData first = run.server.lists.values().iterator().next();
		JSONObject old = run.server.addTask(first, "Old chore", null).put("status", "completed");
		Main main = run.start("user@example.com");
		menu(main, 6);
		Dialog dialog = AppRun.latestDialog();
		ListView rows = find(dialog.getWindow().getDecorView(), ListView.class);
		assertEquals(2, rows.getCount());
		assertEquals("Old chore", rows.getItemAtPosition(0));
		assertEquals("Call Bob", rows.getItemAtPosition(1));

		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming removed both completed tasks and the parent's sub-task with them, so Errands
		// keeps one row.
		main = restart(main, false);
		Main.mPager.setCurrentItem(1);
		AppRun.idle();
		ListView list = run.shownList(errands.list.getString("id"));
		assertEquals(1, list.getCount());
		assertEquals("Buy milk", AppRun.text(list.getChildAt(0), R.id.TaskListName));
		String id = errands.list.getString("id");
		// Three delete rows in that order: the first list's task, the parent, then its sub-task,
		// each with an empty last field.
		assertEquals(Arrays.asList("delete_task:" + first.list.getString("id") + ":" + old.getString("id") + ":",
				"delete_task:" + id + ":" + call.getString("id") + ":",
				"delete_task:" + id + ":" + errands.tasks.get(1).getString("id") + ":"), queue());
	}

	@Test
	public void shareTheShownListWithTheShortLink() throws Exception {
		run.startShortener();
		Main main = run.start("user@example.com");
		Main.mPager.setCurrentItem(1);
		menu(main, 9);
		Intent send = shared(main);
		// The short link is SHORTENER_URL with its API path replaced by the key the shortener
		// stored, so it follows whatever key was issued.
		String shortUrl = Main.SHORTENER_URL.replace("urlshortener/v1/url", run.shortener.urls.keySet().iterator().next());
		assertEquals("Errands", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text is the list title, each task on a dash line in list order, a blank line and the
		// link.
		assertEquals("Errands\n- Call Bob\n- Find his number\n- Buy milk\n\nShared with GoTasks : " + shortUrl,
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("https://play.google.com/store/apps/details?id=com.torronex.gotasks",
				run.shortener.urls.values().iterator().next());
	}

	@Test
	public void shareANewListThatHasNoTasks() throws Exception {
		run.startShortener();
		Main main = run.start("user@example.com");
		menu(main, 12);
		main = restart(nameDialog("Garden"), false);
		Main.mPager.setCurrentItem(2);
		menu(main, 9);
		Intent send = shared(main);
		String shortUrl = Main.SHORTENER_URL.replace("urlshortener/v1/url", run.shortener.urls.keySet().iterator().next());
		assertEquals("Garden", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// A list with no tasks shares one placeholder line instead.
		assertEquals("Garden\n- my task list\n\nShared with GoTasks : " + shortUrl, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareOneTaskWithTheSignatureOn() throws Exception {
		run.startShortener();
		// With the signature preference on, sharing one task sends only the list title and that
		// task, and no short link is requested.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("signature_checkbox_preference", true).commit();
		Main main = run.start("user@example.com");
		Main.mPager.setCurrentItem(1);
		AppRun.idle();
		ListView list = run.shownList(errands.list.getString("id"));
		// Row 2 is the last task; its menu item is clicked with a null view.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
		ListView menu = (ListView) AppRun.latestDialog().findViewById(556);
		menu.performItemClick(null, 8, 8);
		Intent send = shared(main);
		assertEquals("Errands\n- Buy milk", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(0, run.shortener.urls.size());
	}

	@Test
	public void switchAccountLoadsItsLists() throws Exception {
		run.addAccount("other@example.com", "token-2");
		// A copy of the server lists is kept so they can be put back for the first account.
		Map<String, TasksServer.TaskListData> first = new LinkedHashMap<String, TasksServer.TaskListData>(run.server.lists);
		Main main = run.start("user@example.com");
		Main.mPager.setCurrentItem(1);
		// The server keeps one set of lists for every token: the other account's lists replace them.
		run.server.lists.clear();
		run.server.addTask(run.server.newList("Work"), "Write the report", null);
		// Only Work is shown after the switch, and the spinner shows the new account.
		main = switchTo(main, 1);
		assertEquals(Arrays.asList("Work"), pages());
		assertEquals("other@example.com", ((Spinner) main.findViewById(555)).getSelectedItem());
		menu(main, 13);
		// The dialog this menu opens is filled with the shown page's title, so it reads the
		// switched account's data.
		assertEquals("Work", ((EditText) AppRun.latestDialog().findViewById(R.id.Title)).getText().toString());
		AppRun.latestDialog().findViewById(R.id.Cancel).performClick();

		// Back from a restart that rebuilds the pages from the cache, as after any edit.
		menu(main, 5);
		main = restart(main, false);
		run.server.lists.clear();
		run.server.lists.putAll(first);
		// Switching back must bring the first account's lists again.
		main = switchTo(main, 0);
		assertEquals(Arrays.asList("Default List", "Errands"), pages());
		assertEquals("user@example.com", ((Spinner) main.findViewById(555)).getSelectedItem());
	}

	@Test
	public void syncReloadsOnlineAndRefusesOffline() throws Exception {
		Main main = run.start("user@example.com");
		Main.mPager.setCurrentItem(1);
		run.server.addTask(errands, "Post the letter", null);
		main.findViewById(R.id.sync_button).performClick();
		// A sync restarts Main with a reload; the page stays at 1 and shows the added task, four
		// rows.
		main = restart(main, true);
		assertEquals(1, Main.mPager.getCurrentItem());
		AppRun.idle();
		assertEquals(4, run.shownList(errands.list.getString("id")).getCount());

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network types are marked disconnected so the sync finds no connection.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		main.findViewById(R.id.sync_button).performClick();
		assertEquals("No internet connection", toast());
		// Offline, the sync only toasts and does not restart Main.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private Main switchTo(Main main, int account) throws Exception {
		((Spinner) main.findViewById(555)).setSelection(account);
		// Selecting an account in spinner 555 finishes Main, which can take a while, so waitFor
		// polls before the relaunch is read.
		AppRun.waitFor(() -> main.isFinishing());
		return restart(main, true);
	}

	private static void menu(Main main, int item) {
		shadowOf(main).clickMenuItem(item);
		AppRun.idle();
	}

	/** Types the name into the list name dialog and taps OK; returns the activity. */
	private Main nameDialog(String name) {
		// Returns run.activity.get() so callers can pass it to restart, which checks that it is
		// finishing.
		Dialog dialog = AppRun.latestDialog();
		((EditText) dialog.findViewById(R.id.Title)).setText(name);
		dialog.findViewById(R.id.Ok).performClick();
		AppRun.idle();
		return run.activity.get();
	}

	/** Starts the Main that the finished one started, as the platform would. */
	private Main restart(Main main, boolean reload) throws Exception {
		// Idling first lets the finish and the next start be recorded.
		AppRun.idle();
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		Main.mAdapter = null;
		// waitFor needs both mAdapter and LOAD_MENUS true. Without a reload LOAD_MENUS is set true
		// here and only the new adapter is awaited; with a reload it starts false and the new Main
		// must set it.
		Main.LOAD_MENUS = !reload;
		run.activity = Robolectric.buildActivity(Main.class, next).setup();
		AppRun.waitFor(() -> Main.LOAD_MENUS && Main.mAdapter != null);
		return run.activity.get();
	}

	/** The text of the latest toast (HoloEverywhere's toasts carry it in their own view). */
	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	private static List<String> pages() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < Main.mAdapter.getCount(); i++) {
			titles.add(Main.mAdapter.getPageTitle(i).toString());
		}
		return titles;
	}

	/**
	 * Rows print as title:list:task:previous in insertion order; a null column would print as
	 * null.
	 */
	private static List<String> queue() {
		List<String> rows = new ArrayList<String>();
		Cursor c = Main.db.rawQuery("SELECT process_title, task_list_id, task_id, previous_taks_id FROM processtask_data"
				+ " ORDER BY rowid", null);
		while (c.moveToNext()) {
			rows.add(c.getString(0) + ":" + c.getString(1) + ":" + c.getString(2) + ":" + c.getString(3));
		}
		c.close();
		return rows;
	}

	private static Intent shared(Main main) {
		// The share goes through a chooser whose EXTRA_INTENT is the SEND intent holding subject
		// and text.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	private static <T> T find(View view, Class<T> type) {
		// Depth-first: returns the view itself when it matches, else the first match among its
		// children in order, or null.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
