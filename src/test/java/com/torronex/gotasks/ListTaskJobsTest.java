package com.torronex.gotasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.lang.reflect.Field;
import java.util.GregorianCalendar;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.CalendarView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.TasksServer;

/**
 * The list screen's task jobs: quick add, complete, delete, move, indent, drag and sort, each started
 * where a user starts it on Main started as the start command starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ListTaskJobsTest {

	/**
	 * main always refers to the current activity; restart replaces it, so helpers must read it
	 * fresh rather than keep a copy.
	 */
	private AppRun run;
	private Main main;
	/**
	 * The server assigns these ids, so they are read back from it; name maps them to short labels
	 * so expected strings need not know them.
	 */
	private String listId, workId, a, a1, b, c;

	@Before
	public void setUp() throws Exception {
		run = new AppRun();
		// Tasks land in the order added, so the list reads Apples, Green ones, Bread, Cake, with
		// Green ones one level under Apples.
		TasksServer.TaskListData list = run.server.lists.values().iterator().next();
		listId = list.list.getString("id");
		JSONObject apples = run.server.addTask(list, "Apples", null);
		// Dues are written onto the returned JSON before Main starts, so the first load picks them
		// up; Cake's due is earlier than Apples's, which the due-date sort tests rely on.
		apples.put("due", "2031-06-01T00:00:00.000Z");
		a = apples.getString("id");
		a1 = run.server.addTask(list, "Green ones", a).getString("id");
		b = run.server.addTask(list, "Bread", null).getString("id");
		JSONObject cake = run.server.addTask(list, "Cake", null);
		cake.put("due", "2031-05-04T00:00:00.000Z");
		c = cake.getString("id");
		TasksServer.TaskListData work = run.server.newList("Work");
		run.server.addTask(work, "Report", null);
		workId = work.list.getString("id");
		run.addAccount("user@example.com", "token-1");
		main = run.start("user@example.com");
	}

	@After
	public void tearDown() {
		run.server.stop();
	}

	/** Main restarts itself after an edit: start the activity it asked for, as the platform does. */
	private void restart() {
		// Reading the next started activity removes it from the shadow's record, so each restart
		// consumes one relaunch; the finishing check fails the test if the step before did not
		// restart Main.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertTrue(main.isFinishing());
		run.activity = Robolectric.buildActivity(Main.class, next).setup();
		// Idling lets the new activity finish its queued loading before any row is read.
		AppRun.idle();
		main = run.activity.get();
	}

	/** The rows shown for a list: titles, each indented by one space per level, [x] when completed. */
	private String rows(String id) {
		ListView list = run.shownList(id);
		// Child rows exist only after layout; 2000 pixels is tall enough for every row the seeded
		// lists show.
		list.layout(0, 0, 480, 2000);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Indent is read from the checkbox's left margin at 25 pixels a level, so a margin of
			// 50 becomes two spaces; the four-space string covers depths up to four.
			int margin = ((ViewGroup.MarginLayoutParams) row.findViewById(R.id.Complete).getLayoutParams()).leftMargin;
			TextView title = (TextView) row.findViewById(R.id.TaskListName);
			boolean done = ((CheckBox) row.findViewById(R.id.Complete)).isChecked();
			// A completed row must also draw its title struck through, so the check and the strike
			// flag are asserted together.
			assertEquals(done, (title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
			s.append(i > 0 ? "," : "").append("    ".substring(0, margin / 25)).append(done ? "[x]" : "")
					.append(title.getText());
		}
		return s.toString();
	}

	/**
	 * The queued rows: title, task id and previous id, one a line; ids named by title, a task's
	 * JSON shown as its id and status.
	 */
	private String queue() {
		// Ordering by rowid returns rows in insertion order, so expected strings list jobs in the
		// order Main queued them.
		Cursor q = Main.db.rawQuery("SELECT process_title, task_id, previous_taks_id FROM processtask_data ORDER BY rowid", null);
		StringBuilder s = new StringBuilder();
		while (q.moveToNext()) {
			// Ids become labels through name; when the previous column holds a task's JSON, the
			// regex keeps only its id and status, so completing Apples prints check_uncheck A A
			// completed.
			s.append(q.getString(0)).append(' ').append(name(q.getString(1))).append(' ').append(name(q.getString(2))
					.replaceAll("\\{.*\"id\":\"(\\w+)\".*\"status\":\"(\\w+)\".*\\}", "$1 $2")).append('\n');
		}
		q.close();
		return s.toString();
	}

	private String name(String id) {
		// A1 is replaced before A so that, were A's id part of A1's, A1's id would not be half
		// renamed.
		return id.replace(a1, "A1").replace(a, "A").replace(b, "B").replace(c, "C").replace(workId, "Work");
	}

	private String reminder(String taskId) {
		// Returns null both when the task has no row and when its reminder column is null.
		Cursor r = Main.db.rawQuery("SELECT due_date_remainder FROM gotasks_tasks WHERE task_id = ?", new String[] { taskId });
		String due = r.moveToFirst() ? r.getString(0) : null;
		r.close();
		return due;
	}

	/** Long-presses a row and picks an item of the menu that opens. */
	private void longPress(int row, int item) {
		ListView list = run.shownList(listId);
		// Calls the long-click listener directly with the row index as position and id, as the
		// list would on a long press.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		AppRun.idle();
		// The menu is the list with id 556 inside the newest dialog; item indexes count from its
		// top.
		pick((ListView) AppRun.latestDialog().findViewById(556), item);
	}

	private static void pick(ListView list, int item) {
		// performItemClick is given the laid-out child view, so the item must be visible in the
		// dialog's list.
		list.performItemClick(list.getChildAt(item), item, item);
		AppRun.idle();
	}

	/**
	 * Presses a button of the newest dialog, which must be an AlertDialog, then idles so its
	 * handler runs.
	 */
	private static void answer(int button) {
		((AlertDialog) AppRun.latestDialog()).getButton(button).performClick();
		AppRun.idle();
	}

	@Test
	public void quickAddPutsTheTaskFirstWithItsReminderAndReopensTheBar() throws Exception {
		// After this menu click the test relies on actionMode and speech_task_edittext being set;
		// the spaces around the title are expected to be trimmed.
		shadowOf(main).clickMenuItem(4);
		main.speech_task_edittext.setText(" Milk ");
		main.actionMode.getMenu().performIdentifierAction(19, 0);
		AppRun.idle();
		// The calendar fragment must exist after action 19. GregorianCalendar counts months from
		// zero, so 5 is June; the picked time is noon, and the saved due and reminder are expected
		// at 06:00.
		DialogFragment calendar = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Create_Calender_dialog");
		((CalendarView) calendar.getView().findViewById(R.id.calendar_view))
				.setDate(new GregorianCalendar(2031, 5, 7, 12, 0).getTimeInMillis());
		calendar.getView().findViewById(R.id.Set).performClick();
		main.actionMode.getMenu().performIdentifierAction(20, 0);
		AppRun.idle();

		Cursor q = Main.db.rawQuery("SELECT task_id, previous_taks_id FROM processtask_data WHERE process_title = 'add_multiple_task'", null);
		assertTrue(q.moveToFirst());
		String id = q.getString(0);
		// The previous-id column of an added task holds its title, status and due joined by a
		// fixed separator, not an id.
		assertEquals("Milk#-HPsoft-#needsAction#-HPsoft-#2031-06-07T06:00:00.000Z", q.getString(1));
		q.close();
		// The reminder row is keyed by the new task's generated id read from the queue.
		assertEquals("2031-06-07 06:00:00", reminder(id));
		restart();
		// Milk is expected ahead of every seeded row.
		assertEquals("Milk,Apples, Green ones,Bread,Cake", rows(listId));
		// A non-null actionMode after the restart means the quick-add bar was opened again.
		assertNotNull(main.actionMode);
	}

	@Test
	public void quickAddWithABlankTitleAddsNothing() throws Exception {
		shadowOf(main).clickMenuItem(4);
		main.speech_task_edittext.setText("   ");
		main.actionMode.getMenu().performIdentifierAction(20, 0);
		AppRun.idle();
		// The blank title is refused with a toast; Main does not restart and nothing is queued.
		assertEquals(main.getString(R.string.task_title_mandatory), ((TextView) ShadowToast.getLatestToast().getView()).getText());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("", queue());
	}

	@Test
	public void completingATaskCompletesItsSubTasksAndDropsTheReminders() throws Exception {
		ListView list = run.shownList(listId);
		// Checking the parent's box queues one completion row for it and one for its sub-task,
		// parent first.
		list.getChildAt(0).findViewById(R.id.Complete).performClick();
		assertEquals("check_uncheck A A completed\ncheck_uncheck A1 A1 completed\n", queue());
		restart();
		assertEquals("[x]Apples, [x]Green ones,Bread,Cake", rows(listId));
		// One reminder entry remains after the parent's completion; completing Cake from its menu
		// empties the list.
		assertEquals(1, Main.notify_Title_ary.size());
		// Row 3 is Cake; the picked menu item completes it and clears its stored reminder.
		longPress(3, 6);
		assertNull(reminder(c));
		assertEquals(0, Main.notify_Title_ary.size());
		restart();
		assertEquals("[x]Apples, [x]Green ones,Bread,[x]Cake", rows(listId));
		// Unchecking Cake restores its reminder to the time derived from its due.
		run.shownList(listId).getChildAt(3).findViewById(R.id.Complete).performClick();
		assertEquals("2031-05-04 06:00:00", reminder(c));
	}

	@Test
	public void completingATaskInAScrolledListCompletesItsSubTasks() throws Exception {
		TasksServer.TaskListData chores = run.server.newList("Chores");
		String[] ids = new String[2];
		// Chore 21 sits at position 20 with its sub-task right after it, past the first screen of
		// rows.
		for (int i = 1; i <= 30; i++) {
			JSONObject task = run.server.addTask(chores, "Chore " + i, null);
			if (i == 21) {
				ids[0] = task.getString("id");
				ids[1] = run.server.addTask(chores, "Part of chore 21", ids[0]).getString("id");
			}
		}
		sync();
		// The synced pages are expected to put Chores first, so page 0 is selected to show it.
		assertEquals("Chores", Main.mAdapter.getPageTitle(0));
		Main.mPager.setCurrentItem(0);
		AppRun.idle();
		ListView list = run.shownList(chores.list.getString("id"));
		// With 15 as the first visible position, child 5 is position 20, chore 21; the click must
		// complete it and its sub-task, not whatever sits at adapter position 5.
		list.setSelection(15);
		AppRun.idle();
		assertEquals(15, list.getFirstVisiblePosition());
		list.getChildAt(20 - 15).findViewById(R.id.Complete).performClick();
		assertEquals("check_uncheck " + ids[0] + " " + ids[0] + " completed\ncheck_uncheck " + ids[1] + " " + ids[1]
				+ " completed\n", queue());
	}

	@Test
	public void aQuickAddAfterASyncThatMovesTheShownPageGoesToTheShownList() throws Exception {
		// Work is page 1 before the sync; the new list is expected to sort ahead of it and move it
		// to page 2.
		Main.mPager.setCurrentItem(1);
		AppRun.idle();
		run.server.newList("Chores");
		sync();
		assertEquals(2, Main.mPager.getCurrentItem());
		shadowOf(main).clickMenuItem(4);
		main.speech_task_edittext.setText("Milk");
		// The quick add must follow the shown page to Work rather than keep the page index it had
		// before the sync.
		main.actionMode.getMenu().performIdentifierAction(20, 0);
		restart();
		assertEquals("Milk,Report", rows(workId));
	}

	@Test
	public void deleteAsksFirstAndMovesTheSubTasksUp() throws Exception {
		// The menu item asks for confirmation first; the negative answer must leave queue,
		// reminder and rows unchanged.
		longPress(0, 7);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("", queue());
		assertEquals("2031-06-01 06:00:00", reminder(a));
		assertEquals("Apples, Green ones,Bread,Cake", rows(listId));

		longPress(0, 7);
		answer(DialogInterface.BUTTON_POSITIVE);
		// Confirming queues the sub-task's un-indent before the parent's delete, so Green ones
		// stays at top level and Apples's reminder is gone.
		assertEquals("un_indent_move A1 A\ndelete_task A \n", queue());
		assertNull(reminder(a));
		restart();
		assertEquals("Green ones,Bread,Cake", rows(listId));
	}

	@Test
	public void moveToAnotherListTakesTheSubTasksAlong() throws Exception {
		// The first list choice is Work, the only other list; both tasks are queued for it, then
		// one sub-link row whose generated ids are masked as x x.
		longPress(0, 4);
		pick(((AlertDialog) AppRun.latestDialog()).getListView(), 0);
		assertEquals("move_tasklists A Work\nmove_tasklists A1 Work\nmove_tasklists_sub x x\n",
				queue().replaceAll("sub \\w+ \\w+", "sub x x"));
		restart();
		assertEquals("Bread,Cake", rows(listId));
		Main.mPager.setCurrentItem(1);
		AppRun.idle();
		assertEquals("Apples, Green ones,Report", rows(workId));
	}

	@Test
	public void moveAsSubOrMainTaskIndentAndUnIndent() throws Exception {
		longPress(1, 1); // Green ones as a sub-task: the chooser lists only the tasks outside its tree
		ListView chooser = (ListView) AppRun.latestDialog().findViewById(557);
		// Two choices remain: Apples, its parent, and Green ones itself are left out, leaving
		// Bread and Cake.
		assertEquals(2, chooser.getCount());
		assertEquals("Bread", ((TextView) chooser.getChildAt(0)).getText().toString());
		pick(chooser, 0);
		// Picking Bread nests Green ones under it.
		assertEquals("Apples,Bread, Green ones,Cake", rows(listId));
		longPress(2, 0); // as main task
		assertEquals("Apples,Bread,Green ones,Cake", rows(listId));
		longPress(2, 3); // indent
		assertEquals("Apples,Bread, Green ones,Cake", rows(listId));
		longPress(2, 2); // un-indent
		assertEquals("Apples,Bread,Green ones,Cake", rows(listId));
		// Each of the four moves queues one row naming the moved task and Bread.
		assertEquals("move_as_sub_task A1 B\nmove_as_main_task A1 B\nindent_move A1 B\nun_indent_move A1 B\n", queue());
	}

	@Test
	public void dragAndDropMovesTheTaskWithItsSubTasks() throws Exception {
		ListView list = run.shownList(listId);
		// The drop listener is private to DragSortListView, so reflection reads it to drop rows
		// without a drag gesture.
		Field drop = DragSortListView.class.getDeclaredField("mDropListener");
		drop.setAccessible(true);
		((DragSortListView.DropListener) drop.get(list)).drop(0, 2);
		AppRun.idle();
		// Dropping position 0 at 2 moved Apples together with its sub-task below Bread.
		assertEquals("Bread,Apples, Green ones,Cake", rows(listId));
		((DragSortListView.DropListener) drop.get(list)).drop(3, 0);
		AppRun.idle();
		// Position 3 was Cake, so dropping it at 0 makes it first.
		assertEquals("Cake,Bread,Apples, Green ones", rows(listId));
		// Each drop queues one row, the moved parent with the task now before it or empty at the
		// top; the sub-task gets no row of its own.
		assertEquals("drag A B\ndrag C \n", queue());
	}

	@Test
	public void sortModesShowTheListInOrderAndMyOrderBringsItBack() throws Exception {
		// This mode lists tasks by title with no indent.
		shadowOf(main).clickMenuItem(18);
		restart();
		assertEquals("Apples,Bread,Cake,Green ones", rows(listId));
		// This mode puts dated tasks first in due order, Cake before Apples, then the undated
		// ones.
		shadowOf(main).clickMenuItem(17);
		restart();
		assertEquals("Cake,Apples,Bread,Green ones", rows(listId));
		ListView list = run.shownList(listId);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		// A long press in a sorted view offers a three-item menu.
		assertEquals(3, ((ListView) AppRun.latestDialog().findViewById(556)).getCount());
		shadowOf(main).clickMenuItem(16);
		restart();
		assertEquals("Apples, Green ones,Bread,Cake", rows(listId));
		// Changing sort modes queues no job.
		assertEquals("", queue());
	}

	@Test
	public void deleteAndCompleteInASortedViewKeepItsOrder() throws Exception {
		shadowOf(main).clickMenuItem(18);
		restart();
		// In title order row 2 is Cake, and item 1 of the short menu is confirmed as a delete.
		longPress(2, 1);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("delete_task C \n", queue());
		assertNull(reminder(c));
		restart();
		assertEquals("Apples,Bread,Green ones", rows(listId));
		// Item 0 completes Apples and its sub-task too, although the sub-task is shown apart from
		// it.
		longPress(0, 0);
		assertEquals("delete_task C \ncheck_uncheck A A completed\ncheck_uncheck A1 A1 completed\n", queue());
		restart();
		assertEquals("[x]Apples,Bread,[x]Green ones", rows(listId));
		shadowOf(main).clickMenuItem(16);
		restart();
		// Back in own order the nesting returns with both marks kept.
		assertEquals("[x]Apples, [x]Green ones,Bread", rows(listId));
		shadowOf(main).clickMenuItem(4);
		main.speech_task_edittext.setText("Milk");
		main.actionMode.getMenu().performIdentifierAction(20, 0);
		restart();
		// A quick add still goes to the top.
		assertEquals("Milk,[x]Apples, [x]Green ones,Bread", rows(listId));
	}

	/** Loads the tasks added on the server into the app, as the sync button does. */
	private void sync() throws Exception {
		main.findViewById(R.id.sync_button).performClick();
		AppRun.idle();
		// Clearing the adapter and the load flag lets waitFor tell when the restarted Main has
		// loaded again.
		Main.mAdapter = null;
		Main.LOAD_MENUS = false;
		restart();
		AppRun.waitFor(() -> Main.LOAD_MENUS && Main.mAdapter != null);
	}

	@Test
	public void moveOfANestedTaskLinksEachSubTaskToItsOwnParentAndSibling() throws Exception {
		// Builds Apples > Green ones, P, with P holding Q (with Q1) and R (with R1), so P is row
		// 2.
		TasksServer.TaskListData list = run.server.lists.get(listId);
		String p = run.server.addTask(list, "P", a).getString("id");
		run.server.addTask(list, "Q1", run.server.addTask(list, "Q", p).getString("id"));
		run.server.addTask(list, "R1", run.server.addTask(list, "R", p).getString("id"));
		sync();
		// Row 2 is P; the move goes to the first choice, Work.
		longPress(2, 4);
		pick(((AlertDialog) AppRun.latestDialog()).getListView(), 0);
		String s = queue();
		// Each move_tasklists row carries the task's new id after the marker new_task_id in
		// task_list_id; the loop swaps those new ids in the queue text for the titles of the tasks
		// they came from.
		Cursor m = Main.db.rawQuery("SELECT task_list_id, task_id FROM processtask_data WHERE process_title = 'move_tasklists'", null);
		while (m.moveToNext()) {
			for (JSONObject t : list.tasks) {
				s = t.getString("id").equals(m.getString(1)) ? s.replace(m.getString(0).split("new_task_id")[1], t.getString("title")) : s;
			}
		}
		m.close();
		// With the move rows dropped, each sub row names the child, then its parent, joined with
		// its previous sibling when it has one, as R after Q.
		assertEquals("sub Q P\nsub Q1 Q\nsub R P#-HPsoft-#Q\nsub R1 R\n", s.replaceAll("move_tasklists \\w+ Work\n|move_tasklists_", ""));
	}

	@Test
	public void theDueDateSortLabelsAFutureTaskDue() throws Exception {
		shadowOf(main).clickMenuItem(17);
		restart();
		// rows is called only for its layout, so child 0 exists.
		rows(listId);
		// Cake is first in due order and its label shows weekday, day and time.
		assertEquals("Due : Sun, May 04, 2031, 06:00 AM", AppRun.text(run.shownList(listId).getChildAt(0), R.id.Due));
	}

	@Test
	public void aDueWithoutMillisecondsShowsItsDay() throws Exception {
		// A due written without milliseconds must still be parsed.
		run.server.addTask(run.server.lists.get(listId), "Dinner", null).put("due", "2031-06-02T00:00:00Z");
		sync();
		rows(listId);
		// Dinner is added last, so it is row 4 in own order; its label shows the day only.
		assertEquals("Due : Mon, Jun 02, 2031", AppRun.text(run.shownList(listId).getChildAt(4), R.id.Due));
	}

	@Test
	public void aRecycledRowShowsTheOverdueIconOfANonRepeatingTask() throws Exception {
		// Apples repeats; Cake, due in the past, does not. A scrolled list hands Apples's row to Cake.
		Main.db.execSQL("INSERT INTO gotasks_tasks_repeat (task_list_id,task_id,position) VALUES (?,?,?)", new Object[] { listId, a, 0 });
		// A reminder in the past makes Cake overdue.
		Main.db.execSQL("UPDATE gotasks_tasks SET due_date_remainder = '2001-05-04 06:00:00' WHERE task_id = ?", new Object[] { c });
		ListView list = run.shownList(listId);
		// getView for position 3 is handed Apples's row as convertView, as a scrolled list
		// recycles it; the overdue icon must be set visible again and show the alert drawable.
		View row = list.getAdapter().getView(3, list.getAdapter().getView(0, null, list), list);
		ImageView icon = (ImageView) row.findViewById(R.id.due_date_img);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(R.drawable.alert_dialog_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
