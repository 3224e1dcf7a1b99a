/*
 * Checks Main's first start for one account: the server's lists become pager pages, the second
 * page's rows show titles with a 25-pixel indent per sub-task level, and a due task's reminder is
 * written to gotasks_tasks with its title. The server's own starting list is expected as Default
 * List ahead of Errands.
 */
package com.torronex.gotasks;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TasksServer;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

	private AppRun run;

	@Before
	public void setUp() throws Exception {
		run = new AppRun();
	}

	@After
	public void tearDown() {
		run.server.stop();
	}

	@Test
	public void startShowsTheListsOfThePickedAccount() throws Exception {
		TasksServer.TaskListData errands = run.server.newList("Errands");
		JSONObject call = run.server.addTask(errands, "Call Bob", null);
		run.server.addTask(errands, "Find his number", call.getString("id"));
		JSONObject milk = run.server.addTask(errands, "Buy milk", null);
		milk.put("due", "2031-05-04T00:00:00.000Z");
		run.addAccount("user@example.com", "token-1");

		Main main = run.start("user@example.com");

		// Two pages: the server's starting list and Errands.
		assertEquals(2, Main.mAdapter.getCount());
		assertEquals("Default List", Main.mAdapter.getPageTitle(0));
		assertEquals("Errands", Main.mAdapter.getPageTitle(1));
		Main.mPager.setCurrentItem(1);
		AppRun.idle();
		ListView list = run.shownList(errands.list.getString("id"));
		assertEquals(3, list.getCount());
		String[] titles = { "Call Bob", "Find his number", "Buy milk" };
		int[] depths = { 0, 1, 0 };
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(titles[i], AppRun.text(row, R.id.TaskListName));
			// Indent is the checkbox's left margin: 0 for top-level rows, 25 for the sub-task.
			assertEquals(25 * depths[i],
					((ViewGroup.MarginLayoutParams) row.findViewById(R.id.Complete).getLayoutParams()).leftMargin);
		}
		Cursor reminder = Main.db.rawQuery(
				"SELECT task_title, due_date_remainder FROM gotasks_tasks WHERE task_id = ?",
				new String[] { milk.getString("id") });
		reminder.moveToFirst();
		assertEquals("Buy milk", reminder.getString(0));
		// A due at midnight UTC is expected as that day's reminder at 06:00:00.
		assertEquals("2031-05-04 06:00:00", reminder.getString(1));
		reminder.close();
	}
}
