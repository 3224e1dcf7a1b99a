/*
 * Checks that DatabaseHelper creates every table and column the app reads and writes, and that
 * opening the same database at a higher version leaves its rows in place.
 */
package com.torronex.util;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	/**
	 * Each entry is a table name followed by its columns.
	 */
	private static final String[][] TABLES = {
			{ "gotasks_tasks", "task_list_id", "task_id", "task_title", "task_notes", "task_status",
					"due_date_remainder" },
			{ "processtask_data", "process_title", "task_list_id", "task_id", "previous_taks_id", "date_time" },
			{ "old_new_id", "old_id", "new_id" },
			{ "random_google_ids", "random_id", "google_id" },
			{ "gotasks_tasks_repeat", "task_list_id", "task_id", "position", "days_repeat", "weeks_repeat",
					"week_sun", "week_mon", "week_tue", "week_wed", "week_thu", "week_fri", "week_sat",
					"months_repeat", "month_day", "month_week" } };

	@Test
	public void createsEveryTableTheCodeUses() {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), 1).getWritableDatabase();
		for (String[] table : TABLES) {
			ContentValues values = new ContentValues();
			for (int i = 1; i < table.length; i++) {
				// Each column gets its own index as text (old_new_id gets old_id "1" and new_id
				// "2"), so a value read back from the wrong column fails.
				values.put(table[i], String.valueOf(i));
			}
			// insertOrThrow, and getColumnIndexOrThrow below, both throw on a column the table
			// lacks.
			db.insertOrThrow(table[0], null, values);
			Cursor cursor = db.query(table[0], null, null, null, null, null, null);
			cursor.moveToFirst();
			for (int i = 1; i < table.length; i++) {
				assertEquals(table[0] + "." + table[i], String.valueOf(i),
						cursor.getString(cursor.getColumnIndexOrThrow(table[i])));
			}
			cursor.close();
		}
	}

	@Test
	public void anAppUpdateKeepsTheStoredRows() {
		// Writes a row at version 1; opening at version 2 runs the upgrade, after which the row
		// must still be there.
		new DatabaseHelper(RuntimeEnvironment.getApplication(), 1).getWritableDatabase()
				.execSQL("INSERT INTO old_new_id (old_id,new_id) VALUES ('a','')");
		Cursor cursor = new DatabaseHelper(RuntimeEnvironment.getApplication(), 2).getWritableDatabase()
				.rawQuery("SELECT old_id FROM old_new_id", null);
		assertEquals(1, cursor.getCount());
		cursor.close();
	}
}
