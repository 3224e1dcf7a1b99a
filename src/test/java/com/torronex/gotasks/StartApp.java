/*
 * Seeds the server with a parent task and its child, a dated task and a second list, adds an
 * account, starts the shortener and then starts Main. It prints the action bar items, the page
 * titles and the rows of the first list with check state and due date. It also draws the window
 * into target/main-screen.png. Native graphics mode is what makes the drawn bitmap hold real
 * pixels.
 */
package com.torronex.gotasks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.TasksServer;

/**
 * Starts the app under Robolectric, its host here (see README): the Tasks server stand-in with a
 * few tasks, the URL shortener stand-in, a Google account, Main started and the account picked in
 * its chooser. It prints what the screen shows and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppRun run = new AppRun();
		// The server's first list is the one whose rows are printed, and its id locates that
		// list's ListView.
		TasksServer.TaskListData list = run.server.lists.values().iterator().next();
		JSONObject groceries = run.server.addTask(list, "Groceries", null);
		run.server.addTask(list, "Milk", groceries.getString("id"));
		run.server.addTask(list, "Pay the rent", null).put("due", "2031-01-01T00:00:00.000Z");
		run.server.addTask(run.server.newList("Work"), "Write the report", null);
		run.addAccount("user@example.com", "token-1");
		run.startShortener();
		System.out.println("URL shortener stand-in: " + Main.SHORTENER_URL);

		Main main = run.start("user@example.com");

		System.out.println("Action bar: account " + ((Spinner) main.findViewById(555)).getSelectedItem());
		print(main.getWindow().getDecorView().findViewById(
				main.getResources().getIdentifier("action_bar", "id", "android")));
		for (int i = 0; i < Main.mAdapter.getCount(); i++) {
			System.out.println("Page " + i + ": " + Main.mAdapter.getPageTitle(i));
		}
		System.out.println("Shown list: " + Main.mAdapter.getPageTitle(Main.mPager.getCurrentItem()));
		ListView rows = run.shownList(list.list.getString("id"));
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			System.out.println("  [" + (((CheckBox) row.findViewById(R.id.Complete)).isChecked() ? "x" : " ") + "] "
					+ AppRun.text(row, R.id.TaskListName) + " " + AppRun.text(row, R.id.Due));
		}
		View window = main.getWindow().getDecorView();
		// The bitmap is sized to the laid-out decor view, and the whole view tree is drawn into
		// it.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		// PNG is lossless, so the quality argument of 100 has no effect on the file.
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/main-screen.png");
		run.server.stop();
		run.shortener.stop();
	}

	/** Prints the action bar's items: their text or, for an icon, its description. */
	private static void print(View view) {
		// Only leaf views are printed, and only when they are shown and have a content
		// description. A group's own description is never printed.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view.getContentDescription() != null && view.isShown()) {
			System.out.println("  action: " + view.getContentDescription());
		}
	}
}
