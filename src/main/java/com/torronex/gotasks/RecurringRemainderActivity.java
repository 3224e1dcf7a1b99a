/*
 * Shows a dialog listing recurring tasks whose ids arrive in the "data" string list of the
 * launching intent. onCreate opens the tasks database and looks up each id. Every matching row
 * becomes a title plus its reminder time moved to today's date. The database is closed before the
 * list is built, and a SimpleAdapter feeds the rows to a two-line ListView inside the dialog.
 * Dismiss finishes the activity; tapping any row reopens Main without animation and then finishes.
 */
package com.torronex.gotasks;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.SherlockActivity;
import com.torronex.util.DatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;

public class RecurringRemainderActivity extends SherlockActivity {

	/**
	 * Static and reassigned on every onCreate, which closes it once its rows are read.
	 */
	private static SQLiteDatabase db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			DatabaseHelper dbHelper = new DatabaseHelper(this, pInfo.versionCode);
			db = dbHelper.getWritableDatabase();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Cursor cg;
		String sql_qry;
		List<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();

		// The launching intent must carry a "data" extra. An empty list skips the queries and
		// shows the dialog with no rows.
		List<String> RecurringTask = this.getIntent().getExtras().getStringArrayList("data");
		if (RecurringTask.size() > 0) {
			for (int ri = 0; ri < RecurringTask.size(); ri++) {
				// Each id is bound as a query argument; if one id matches several rows, each row
				// adds its own list item.
				sql_qry = "SELECT * from " + "gotasks_tasks" + " where " + "task_id" + " = ?";
				cg = db.rawQuery(sql_qry, new String[] { RecurringTask.get(ri) });
				if (cg != null) {
					if (cg.moveToFirst()) {
						do {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("task_title", cg.getString(cg.getColumnIndex("task_title")));
							String due_dt = cg.getString(cg.getColumnIndex("due_date_remainder"));
							try {
								SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								// If parsing fails, due_dt keeps the raw stored string, which is
								// then shown unchanged.
								Date d = sdf1.parse(due_dt);

								// Keep the reminder's time of day but move it to today
								Calendar now_setting = Calendar.getInstance();
								now_setting.setTime(new java.util.Date());
								// Only the day, month and year are replaced, so a reminder stored
								// for 08:30 shows as today at 08:30. Both Calendar and Date count
								// months from 0, so no shift is needed.
								// The day goes to 1 first, so no step rolls over into the next
								// month: the 31st set in a 30-day month would.
								d.setDate(1);
								d.setMonth(now_setting.get(Calendar.MONTH));
								d.setYear(now_setting.get(Calendar.YEAR) - 1900);
								d.setDate(now_setting.get(Calendar.DATE));
								// 12-hour output: a stored 17:05 shows as 05:05 PM after the
								// weekday, month, day and year.
								SimpleDateFormat sdf2 = new SimpleDateFormat("EEE, MMM dd, yyyy, hh:mm a");
								due_dt = sdf2.format(d);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							map.put("due_date_remainder", due_dt);
							listItems.add(map);
							Log.v("remainder_times", cg.getString(cg.getColumnIndex("task_title")));

						} while (cg.moveToNext());
					}
				}
				cg.close();
			}
		}
		// Closed after every cursor is done; the list holds only strings read from the rows, so
		// nothing below needs the database.
		db.close();

		ListView modeList = new ListView(this);
		// The two keys map to the layout's two text views: title on top, reminder time below.
		SimpleAdapter simpleAdpt = new SimpleAdapter(this, listItems, android.R.layout.simple_expandable_list_item_2,
				new String[] { "task_title", "due_date_remainder" }, new int[] { android.R.id.text1, android.R.id.text2 });

		modeList.setAdapter(simpleAdpt);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Recurring Task dues:");
		builder.setView(modeList);
		builder.setIcon(R.drawable.repeate_icon);
		// Not cancelable, so back press does not close it; only Dismiss or a row tap ends the
		// activity.
		builder.setCancelable(false);

		builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				RecurringRemainderActivity.this.finish();
			}
		});
		modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View views, int position, long id) {

				Intent i = new Intent(RecurringRemainderActivity.this, Main.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_NO_ANIMATION);

				// These calls on both sides of startActivity, together with
				// FLAG_ACTIVITY_NO_ANIMATION, turn off the transition animation when Main opens
				// and this activity closes.
				RecurringRemainderActivity.this.overridePendingTransition(0, 0);

				startActivity(i);
				RecurringRemainderActivity.this.overridePendingTransition(0, 0);
				RecurringRemainderActivity.this.finish();

			}
		});
		builder.create().show();

	}
}
