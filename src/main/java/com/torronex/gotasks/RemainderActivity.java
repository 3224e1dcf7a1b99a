/*
 * Shows a dialog of every task whose reminder time is now or earlier, latest first. onCreate opens
 * the tasks database and queries with the current time written in the stored text format. It
 * reformats each time for display and closes the database before building a two-line list. Dismiss
 * finishes the activity; tapping a row reopens Main without animation and then finishes.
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;

public class RemainderActivity extends SherlockActivity {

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

		// Same pattern as the stored reminder times. Because every field is fixed-width and
		// zero-padded, comparing the strings in SQL orders them as times: "…09:05:00" sorts before
		// "…10:00:00".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentDate = new Date();
		String due = sdf.format(currentDate);
		Cursor cg;
		String sql_qry;
		// Rows whose reminder is NULL never satisfy <= and are left out; desc puts the most recent
		// due reminder first.
		sql_qry = "SELECT * from " + "gotasks_tasks" + " where " + "due_date_remainder" + " <= '" + due
				+ "' order by " + "due_date_remainder desc";
		List<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();

		cg = db.rawQuery(sql_qry, null);
		if (cg != null) {
			if (cg.moveToFirst()) {
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("task_title", cg.getString(cg.getColumnIndex("task_title")));
					String due_dt = cg.getString(cg.getColumnIndex("due_date_remainder"));
					try {
						SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date d = sdf1.parse(due_dt);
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
		db.close();
		ListView modeList = new ListView(this);
		SimpleAdapter simpleAdpt = new SimpleAdapter(this, listItems, android.R.layout.simple_expandable_list_item_2,
				new String[] { "task_title", "due_date_remainder" }, new int[] { android.R.id.text1, android.R.id.text2 });

		modeList.setAdapter(simpleAdpt);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Task dues:");
		// Not cancelable, so only Dismiss or a row tap closes the dialog and the activity.
		builder.setCancelable(false);
		builder.setIcon(R.drawable.alert_dialog_icon);
		builder.setView(modeList);
		builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				RemainderActivity.this.finish();
			}
		});

		modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View views, int position, long id) {

				Intent i = new Intent(RemainderActivity.this, Main.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_NO_ANIMATION);

				// Called before and after startActivity, together with FLAG_ACTIVITY_NO_ANIMATION,
				// so neither the launch of Main nor this activity's exit is animated.
				RemainderActivity.this.overridePendingTransition(0, 0);

				startActivity(i);
				RemainderActivity.this.overridePendingTransition(0, 0);
				RemainderActivity.this.finish();

			}
		});
		builder.create().show();

	}
}
