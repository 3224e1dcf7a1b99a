/*
 * Drives the task screen through its ways in (Main's add menu item, a tap on a task row, the
 * long-press sub-task item and a shared text intent) and then checks what Done writes to Main.db
 * and what the restarted Main lists. Each test starts from setUp's data: an Errands list holding
 * two tasks, the first with notes and a due date, and one account already started. done() hands
 * the screen's result to Main by hand, and restarted() replaces main with the Main that result
 * starts, so the helpers always act on the current one. Several tests first leave a screen by Home
 * or Cancel to check that its choices do not carry into the next screen.
 */
package com.torronex.gotasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.TimePickerDialog;
import org.holoeverywhere.widget.DatePicker;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.TasksServer;

/** The task screen (AddUpdateTask) from where a user opens it, back into Main's list. */
@RunWith(RobolectricTestRunner.class)
public class TaskScreenTest {

	private AppRun run;
	/**
	 * Replaced by restarted() each time Main starts itself again; menuAdd and tapRow click on
	 * whichever is current.
	 */
	private Main main;
	private TasksServer.TaskListData errands;
	/**
	 * The dated task with notes; it is row 0 of Errands and the task that is tapped, edited and
	 * used as parent.
	 */
	private JSONObject call;

	@Before
	public void setUp() throws Exception {
		run = new AppRun();
		errands = run.server.newList("Errands");
		call = run.server.addTask(errands, "Call Bob", null);
		call.put("notes", "555-1234");
		call.put("due", "2031-05-04T00:00:00.000Z");
		run.server.addTask(errands, "Buy milk", null);
		run.addAccount("user@example.com", "token-1");
		main = run.start("user@example.com");
		// Turns the pager to its second page; a task added with no list chosen on the spinner then
		// lands in Errands, while the server's default list stays the first key of
		// run.server.lists.
		Main.mPager.setCurrentItem(1);
		AppRun.idle();
	}

	@After
	public void tearDown() {
		run.server.stop();
	}

	@Test
	public void addTaskWithDateTimeAndRepeat() throws Exception {
		AddUpdateTask screen = open(menuAdd());
		assertEquals("Add task", screen.getSupportActionBar().getTitle());
		// The reminder field stays disabled until a date is picked.
		assertFalse(screen.findViewById(R.id.due_remainder_spinner).isEnabled());
		type(screen, R.id.titleTextBox, "Pay bills");
		type(screen, R.id.noteTextBox, "gas and water");
		select(screen, R.id.TaskList_spinner, 0);
		// Months are zero-based, so 4 is May; 6 May 2031 is a Tuesday, the day the weekly choice
		// below names.
		pickDate(screen, 2031, 4, 6);
		pickTime(screen, 14, 30);
		// Spinner index 3 is stored as position 4; in these tests the stored position is always
		// the index plus one (custom at index 7 as 8, Daily at index 1 as 2).
		Spinner repeat = select(screen, R.id.Repeat_spinner, 3);
		assertEquals("Weekly (every Tuesday)", repeat.getSelectedItem());

		// Request code 2 answers the add menu item; an edit is answered with 3 and a sub-task with
		// 1.
		Main after = done(screen, 2);

		// The server's first list is the one index 0 of the list spinner chose.
		String defaultId = run.server.lists.keySet().iterator().next();
		assertEquals("Pay bills", titles(after, defaultId).get(0));
		// The new task's local id is read from its queued add row.
		String id = row("SELECT task_id, task_list_id, previous_taks_id FROM processtask_data WHERE process_title = 'add_main_task'")[0];
		// The queued add keeps title, status, notes and due date in previous_taks_id, joined by
		// the separator string; the due part holds only the date at midnight UTC, while the picked
		// 14:30 goes to due_date_remainder.
		assertEquals(defaultId + "|Pay bills#-HPsoft-#needsAction#-HPsoft-#gas and water#-HPsoft-#2031-05-06T00:00:00.000Z",
				String.join("|", row("SELECT task_list_id, previous_taks_id FROM processtask_data WHERE task_id = ?", id)));
		// An old_new_id row with an empty new_id is kept for the new local id.
		assertEquals("", row("SELECT new_id FROM old_new_id WHERE old_id = ?", id)[0]);
		assertEquals(defaultId + "|2031-05-06 14:30:00",
				String.join("|", row("SELECT task_list_id, due_date_remainder FROM gotasks_tasks WHERE task_id = ?", id)));
		assertEquals(defaultId + "|4", String.join("|", row("SELECT task_list_id, position FROM gotasks_tasks_repeat WHERE task_id = ?", id)));
	}


	@Test
	public void customRepeatEveryTwoWeeksAndTheTitleCheck() throws Exception {
		// A time picked on a screen left by Home must not become the next task's reminder time.
		AddUpdateTask cancelled = open(menuAdd());
		// 1 January 2031 at 14:30, picked on the screen that is then left by Home.
		pickDate(cancelled, 2031, 0, 1);
		pickTime(cancelled, 14, 30);
		shadowOf(cancelled).clickMenuItem(android.R.id.home);
		assertTrue(cancelled.isFinishing());
		AddUpdateTask screen = open(menuAdd());
		// Menu item 2 is Done; with an empty title it only shows the title-mandatory toast, keeps
		// the screen open and queues nothing.
		shadowOf(screen).clickMenuItem(2);
		assertEquals(screen.getString(R.string.task_title_mandatory), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals("0", row("SELECT count(*) FROM processtask_data")[0]);

		type(screen, R.id.titleTextBox, "Water plants");
		pickDate(screen, 2031, 4, 6);
		// Index 7 is the custom repeat, which shows the repeat_ntime panel.
		select(screen, R.id.Repeat_spinner, 7);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.repeat_ntime).getVisibility());
		// Here r_sp1 index 1 picks weeks (index 2 picks months in the monthly test) and r_sp2
		// index 1 an interval of 2, which becomes weeks_repeat 2 below.
		select(screen, R.id.r_sp1, 1);
		select(screen, R.id.r_sp2, 1);
		screen.findViewById(R.id.monday).performClick();
		screen.findViewById(R.id.friday).performClick();
		assertEquals("Every 2 weeks on Mon, Fri", AppRun.text(screen.findViewById(android.R.id.content), R.id.r_summary));

		Main after = done(screen, 2);

		// No list was chosen on the spinner, so the task is expected in Errands.
		String listId = errands.list.getString("id");
		assertEquals("Water plants", titles(after, listId).get(0));
		String id = row("SELECT task_id FROM processtask_data WHERE process_title = 'add_main_task'")[0];
		// With no time picked on this screen the reminder is 06:00 of the due date, not the 14:30
		// from the screen left earlier.
		assertEquals("2031-05-06 06:00:00", row("SELECT due_date_remainder FROM gotasks_tasks WHERE task_id = ?", id)[0]);
		// Monday and Friday are the only day flags set; days_repeat and months_repeat stay 0.
		assertEquals(listId + "|8|0|2|0|1|0|0|0|1|0|0", String.join("|", row("SELECT task_list_id, position, days_repeat,"
				+ " weeks_repeat, week_sun, week_mon, week_tue, week_wed, week_thu, week_fri, week_sat, months_repeat"
				+ " FROM gotasks_tasks_repeat WHERE task_id = ?", id)));
	}

	@Test
	public void cancelThenViewAndEditATask() throws Exception {
		String listId = errands.list.getString("id");
		String callId = call.getString("id");
		// Gives the task a stored reminder at 09:15 and a repeat at position 2, which the details
		// screen must then show.
		Main.db.execSQL("UPDATE gotasks_tasks SET due_date_remainder = '2031-05-04 09:15:00' WHERE task_id = ?", new Object[] { callId });
		Main.db.execSQL("INSERT INTO gotasks_tasks_repeat (task_list_id, task_id, position) VALUES (?, ?, 2)", new Object[] { listId, callId });
		// A date picked on a cancelled screen must not become the edited task's date.
		AddUpdateTask adding = open(menuAdd());
		type(adding, R.id.titleTextBox, "Not this");
		pickDate(adding, 2031, 0, 1);
		// Menu item 1 cancels: the screen finishes, Main starts nothing when given its result, and
		// nothing is queued.
		shadowOf(adding).clickMenuItem(1);
		assertTrue(adding.isFinishing());
		main.onActivityResult(2, shadowOf(adding).getResultCode(), shadowOf(adding).getResultIntent());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		assertEquals("0", row("SELECT count(*) FROM processtask_data")[0]);

		// Tapping row 0 of Errands opens the dated task in details mode.
		AddUpdateTask screen = open(tapRow(listId, 0));
		assertEquals("Task details", screen.getSupportActionBar().getTitle());
		assertEquals("Call Bob", text(screen, R.id.titleTextBox));
		assertEquals("555-1234", text(screen, R.id.noteTextBox));
		assertFalse(((CheckBox) screen.findViewById(R.id.statusCheckBox)).isChecked());
		assertEquals("Sun, May 04, 2031", text(screen, R.id.due_date_spinner));
		assertEquals("09:15 AM", text(screen, R.id.due_remainder_spinner));
		// Stored position 2 shows as Daily, spinner index 1.
		assertEquals("Daily", ((Spinner) screen.findViewById(R.id.Repeat_spinner)).getSelectedItem());
		type(screen, R.id.titleTextBox, "Call Bob now");
		pickTime(screen, 18, 0);

		Main after = done(screen, 3);

		assertEquals("Call Bob now", titles(after, listId).get(0));
		// The update row carries the new title with status, notes and due date unchanged, so the
		// picked 18:00 only reaches due_date_remainder, and the repeat row keeps position 2.
		assertEquals(listId + "|Call Bob now#-HPsoft-#needsAction#-HPsoft-#555-1234#-HPsoft-#2031-05-04T00:00:00.000Z",
				String.join("|", row("SELECT task_list_id, previous_taks_id FROM processtask_data WHERE process_title = 'update_task' AND task_id = ?", callId)));
		assertEquals("2031-05-04 18:00:00", row("SELECT due_date_remainder FROM gotasks_tasks WHERE task_id = ?", callId)[0]);
		assertEquals("2", row("SELECT position FROM gotasks_tasks_repeat WHERE task_id = ?", callId)[0]);
	}

	@Test
	public void addSubTaskFromTheLongPressMenu() throws Exception {
		String listId = errands.list.getString("id");
		ListView list = (ListView) main.findViewById(R.id.pager).findViewWithTag(listId);
		// Long-presses the first row, the dated task, which becomes the parent.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AppRun.idle();
		// The dialog's menu list has id 556; item 5 opens the sub-task screen.
		ListView menu = (ListView) AppRun.latestDialog().findViewById(556);
		menu.performItemClick(menu.getChildAt(5), 5, 5);
		AddUpdateTask screen = open(startedForResult());
		assertEquals("Add sub-task", screen.getSupportActionBar().getTitle());
		type(screen, R.id.titleTextBox, "Find his number");

		Main after = done(screen, 1);

		// The sub-task is listed right after its parent, ahead of the other task, and its Complete
		// view is indented by a left margin of 25.
		assertEquals(Arrays.asList("Call Bob", "Find his number", "Buy milk"), titles(after, listId));
		ListView shown = (ListView) after.findViewById(R.id.pager).findViewWithTag(listId);
		assertEquals(25, ((ViewGroup.MarginLayoutParams) shown.getChildAt(1).findViewById(R.id.Complete).getLayoutParams()).leftMargin);
		String id = row("SELECT task_id FROM processtask_data WHERE process_title = 'add_sub_task'")[0];
		// Unlike a main task, the queued sub-task add keeps a JSON object with title and parent in
		// previous_taks_id.
		JSONObject sent = new JSONObject(row("SELECT previous_taks_id FROM processtask_data WHERE task_id = ?", id)[0]);
		assertEquals("Find his number", sent.getString("title"));
		assertEquals(call.getString("id"), sent.getString("parent"));
		// A second row, set_sub_task_parent, queues the parent id under the same local id.
		assertEquals(listId + "|" + call.getString("id"), String.join("|",
				row("SELECT task_list_id, previous_taks_id FROM processtask_data WHERE process_title = 'set_sub_task_parent' AND task_id = ?", id)));
		assertEquals("1", row("SELECT count(*) FROM old_new_id WHERE old_id = ?", id)[0]);
	}

	@Test
	public void shareTextIntoTheApp() throws Exception {
		// A details screen opened before must not leave its mode and task in the shared one.
		AddUpdateTask details = open(tapRow(errands.list.getString("id"), 0));
		shadowOf(details).clickMenuItem(android.R.id.home);
		assertTrue(details.isFinishing());

		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, "Read this").putExtra(Intent.EXTRA_TEXT, "http://example.com/a");
		// Aims the intent at the first activity the manifest lets handle a plain-text send, so
		// open() builds the screen as a share would reach it.
		send.setClassName(main, main.getPackageManager().queryIntentActivities(send, 0).get(0).activityInfo.name);
		AddUpdateTask screen = open(send);
		assertEquals("Add task", screen.getSupportActionBar().getTitle());
		assertEquals("Read this", text(screen, R.id.titleTextBox));
		assertEquals("http://example.com/a", text(screen, R.id.noteTextBox));
		assertEquals("", text(screen, R.id.due_date_spinner));
		assertFalse(((CheckBox) screen.findViewById(R.id.statusCheckBox)).isChecked());
		// This Done is not passed to Main; the test only checks the screen's result code and the
		// queued row.
		shadowOf(screen).clickMenuItem(2);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		String id = row("SELECT task_id FROM processtask_data WHERE process_title = 'add_main_task'")[0];
		// With no date the due part of the joined string is the text null, and the task goes to
		// the server's first list.
		assertEquals(run.server.lists.keySet().iterator().next() + "|Read this#-HPsoft-#needsAction#-HPsoft-#http://example.com/a#-HPsoft-#null",
				String.join("|", row("SELECT task_list_id, previous_taks_id FROM processtask_data WHERE task_id = ?", id)));
		assertEquals("", row("SELECT new_id FROM old_new_id WHERE old_id = ?", id)[0]);
	}

	/** In a sorted view the task also goes to the chosen list of the kept "My order" copy. */
	@Test
	public void addToAnotherListWhileSortedByTitle() throws Exception {
		// Menu items 18 and 16 each make Main start itself again, which restarted() follows.
		shadowOf(main).clickMenuItem(18);
		restarted();
		AddUpdateTask screen = open(menuAdd());
		type(screen, R.id.titleTextBox, "Zz last");
		// Index 0 of the list spinner is the default list, not the Errands page that is shown.
		select(screen, R.id.TaskList_spinner, 0);
		done(screen, 2);
		shadowOf(main).clickMenuItem(16);
		Main after = restarted();

		assertEquals("Zz last", titles(after, run.server.lists.keySet().iterator().next()).get(0));
		// Errands keeps its seeded order, which sorting by title would reverse, so the view after
		// item 16 is the unsorted one.
		assertEquals(Arrays.asList("Call Bob", "Buy milk"), titles(after, errands.list.getString("id")));
	}

	@Test
	public void aStoredMonthlyByDayRepeatIsSavedAsItWas() throws Exception {
		String listId = errands.list.getString("id");
		String callId = call.getString("id");
		// Stores a custom monthly repeat (position 8) set by day of month: month_day 1, month_week
		// 0.
		Main.db.execSQL("INSERT INTO gotasks_tasks_repeat (task_list_id, task_id, position, months_repeat, month_day, month_week)"
				+ " VALUES (?, ?, 8, 1, 1, 0)", new Object[] { listId, callId });
		// A screen left by Home, where the monthly repeat was set by weekday.
		AddUpdateTask left = open(menuAdd());
		pickDate(left, 2031, 4, 6);
		select(left, R.id.Repeat_spinner, 7);
		// r_sp1 index 2 picks months, and day_of_week then names the weekday of 6 May 2031, its
		// first Tuesday.
		select(left, R.id.r_sp1, 2);
		left.findViewById(R.id.day_of_week).performClick();
		assertEquals("Monthly on the first Tuesday", text(left, R.id.r_summary));
		shadowOf(left).clickMenuItem(android.R.id.home);

		AddUpdateTask screen = open(tapRow(listId, 0));
		// The edited task's stored repeat wins: day of month is checked, not the weekday choice
		// from the screen left before.
		assertTrue(((RadioButton) screen.findViewById(R.id.day_of_month)).isChecked());
		done(screen, 3);

		// Done with nothing changed writes back the same four values.
		assertEquals("8|1|1|0", String.join("|", row("SELECT position, months_repeat, month_day, month_week"
				+ " FROM gotasks_tasks_repeat WHERE task_id = ?", callId)));
	}

	// ---- helpers ----

	private Intent menuAdd() {
		// Menu item 2 on Main opens the add screen.
		shadowOf(main).clickMenuItem(2);
		return startedForResult();
	}

	private Intent tapRow(String listId, int position) {
		ListView list = (ListView) main.findViewById(R.id.pager).findViewWithTag(listId);
		// The row is taken from the list's laid-out children, so position must be one on screen.
		list.performItemClick(list.getChildAt(position), position, position);
		return startedForResult();
	}

	private Intent startedForResult() {
		// Robolectric records a start for result in the plain started-activity queue too; dropping
		// that entry keeps restarted(), which reads the plain queue, from getting the task screen
		// instead of the restarted Main.
		shadowOf(main).getNextStartedActivity();
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static AddUpdateTask open(Intent intent) {
		// setup() takes the screen through create, start and resume, so its views and menu exist
		// before use.
		AddUpdateTask screen = Robolectric.buildActivity(AddUpdateTask.class, intent).setup().get();
		AppRun.idle();
		return screen;
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static Spinner select(Activity screen, int id, int position) {
		Spinner spinner = (Spinner) screen.findViewById(id);
		spinner.setSelection(position);
		AppRun.idle();
		return spinner;
	}

	private static void pickDate(AddUpdateTask screen, int year, int month, int day) {
		screen.findViewById(R.id.due_date_spinner).performClick();
		AppRun.idle();
		// The date picker sits in the dialog fragment tagged Create_Calender_dialog, and its own
		// Set button confirms the date.
		View dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("Create_Calender_dialog")).getView();
		((DatePicker) dialog.findViewById(R.id.calendar)).updateDate(year, month, day);
		dialog.findViewById(R.id.Set).performClick();
		AppRun.idle();
	}

	private static void pickTime(AddUpdateTask screen, int hour, int minute) {
		screen.findViewById(R.id.due_remainder_spinner).performClick();
		AppRun.idle();
		((AlertDialog) AppRun.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		TimePickerDialog time = (TimePickerDialog) AppRun.latestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	/** Taps Done, hands the result to Main as a return does, and starts the Main it restarts. */
	private Main done(AddUpdateTask screen, int request) {
		shadowOf(screen).clickMenuItem(2);
		AppRun.idle();
		assertTrue(screen.isFinishing());
		// Robolectric does not deliver the finished screen's result to Main, so it is handed over
		// here with the request code Main used.
		main.onActivityResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return restarted();
	}

	private Main restarted() {
		Intent restart = shadowOf(main).getNextStartedActivity();
		// After a result Main is expected to start itself again; the test fails if it started
		// anything else.
		assertEquals(Main.class.getName(), restart.getComponent().getClassName());
		main = Robolectric.buildActivity(Main.class, restart).setup().get();
		AppRun.idle();
		return main;
	}

	private static List<String> titles(Main shown, String listId) {
		ListView list = (ListView) shown.findViewById(R.id.pager).findViewWithTag(listId);
		List<String> titles = new ArrayList<String>();
		// getChildCount counts only laid-out rows, which covers the few tasks these tests make.
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(AppRun.text(list.getChildAt(i), R.id.TaskListName));
		}
		return titles;
	}

	private static String[] row(String sql, String... args) {
		Cursor c = Main.db.rawQuery(sql, args);
		// Only the first row is read; an empty result fails with the query as its message.
		assertTrue(sql, c.moveToFirst());
		String[] values = new String[c.getColumnCount()];
		for (int i = 0; i < values.length; i++) {
			// getString gives numbers as text, so count(*) and positions are compared as strings.
			values[i] = c.getString(i);
		}
		c.close();
		return values;
	}
}
