/*
 * Shows the signed-in Google account's task lists as swipeable pages, one TaskListFragment per
 * list, fed by CompleteData, a list of single-entry maps from TaskList to its TaskEntry rows.
 * Loading fetches an OAuth token through the account manager, then RetreiveTask pulls every list
 * and its tasks from the Tasks service. Local edits change the in-memory data kept in
 * ApplicationController and queue a row in the SQLite table processtask_data. sendDetailsToServer
 * replays the oldest queued row per call. Most edits end by restarting Main with a pager_pos_id
 * extra, and onCreate then rebuilds the pager from the controller's cached data. The gotasks_tasks
 * table holds due-date reminder rows that feed an ongoing notification cycled by
 * NextButtonListener.
 */
package com.torronex.gotasks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.api.client.extensions.android2.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAccessProtectedResource;
import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.services.tasks.v1.Tasks;
import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;
import com.torronex.adapter.CompletedTaskAdapter;
import com.torronex.adapter.TaskIndentAdapter;
import com.torronex.controller.ApplicationController;
import com.torronex.util.DatabaseHelper;
import com.torronex.util.DragSortListView;
import com.torronex.util.JSONPostURLandDATA;
import com.torronex.util.Utils;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import org.holoeverywhere.ArrayAdapter;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Toast;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state sits in static fields so the broadcast receivers, the nested fragments and the static
 * replay method can reach the database, the notification objects and the current data without an
 * activity instance; each new Main overwrites them in onCreate.
 */
@SuppressLint({ "NewApi", "DefaultLocale", "SimpleDateFormat", "UseValueOf" })
public class Main extends SherlockFragmentActivity {

	// PREF is both the name of the private preferences file that stores the chosen account name
	// and the application name handed to the Tasks client below; the other flags live in the
	// default shared preferences.
	static final String PREF = "GoTasks";
	static final String PREF_ACCOUNT_NAME = "accountName";
	static final String PREF_AUTH_TOKEN = "authToken";
	static final String PREF_GSESSIONID = "gsessionid";
	// Wraps the platform AccountManager; its manager field is used directly to request and
	// invalidate tokens.
	GoogleAccountManager accountManager;
	String accountName;
	// Overwritten with the token from getAuthToken, then passed to taskService in onAuthToken; set
	// to null once it has been invalidated.
	String authToken = "YOUR_API_KEY";
	String gsessionid;
	// The "oauth2:" prefix followed by a scope asks the account manager for an OAuth 2 access
	// token limited to the Tasks scope.
	private static final String AUTH_TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/tasks";
	String accessKey = "YOUR_API_KEY";
	public static String theme_name;
	ActionMode actionMode;
	// Default shared preferences, static so the nested fragment and static helpers can read flags
	// such as the signature and delete-confirmation checkboxes.
	static SharedPreferences preferences;
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	boolean isLight;
	int[] bg = { R.drawable.go1, R.drawable.go2 };

	// Set by the account spinner so that the token callback in gotAccount(Account) restarts
	// through onLoadAgain instead of loading directly with onAuthToken.
	boolean load_again = false;
	// Mirrors the "ini" preference: true means the next onCreate fetches from the server;
	// onBackPressed and onLoadAgain set it back to true.
	boolean ini = true;
	private static final String TAG = "GoTasks";
	// Account array whose indexes match the spinner and chooser rows, so Utils.Account_Pos doubles
	// as an index into it.
	private static Account[] accounts;

	public static List<TaskEntry> NewcmpTasks;
	// Index i is pager page i. Every map built in this file holds one TaskList key, so code reads
	// keySet().iterator().next() and values().iterator().next() to get the list and its entries.
	static ArrayList<HashMap<TaskList, List<TaskEntry>>> CompleteData;

	// One writable database shared by the activity, its fragments and the static receivers;
	// sendDetailsToServer reopens it through Mcontext when it is null.
	static SQLiteDatabase db;
	private final Handler handler = new Handler();

	Button sync_button;
	// Repeating timer that refreshes the pending-operation count on sync_button; cancelled in
	// onDestroy.
	Timer timer;
	LinearLayout task_remaining_layout;

	// Kept so sendDetailsToServer can open the database when it runs from a receiver before any
	// Main sets db.
	static Context Mcontext;
	static Notification notification;
	static NotificationManager notificationManager;
	static RemoteViews notificationView;
	// Cached "parent_notification_checkbox_preference": true posts the ongoing notification, false
	// cancels all notifications.
	static boolean notification_checkbox;

	// G_SHORT is the menu group of the three sort items; G_MY, G_DUE and G_ALPHA are their item
	// ids.
	private static final int G_SHORT = 15;
	private static final int G_MY = 16;
	private static final int G_DUE = 17;
	private static final int G_ALPHA = 18;

	// Parallel lists rebuilt by Update_notification: element i holds a one-entry map {i → task
	// title} and, in notify_Due_ary, {i → due_date_remainder text} of the same reminder row.
	static ArrayList<HashMap<Integer, Object>> notify_Title_ary;
	static ArrayList<HashMap<Integer, Object>> notify_Due_ary;

	// REQUEST_AUTHENTICATE and DIALOG_ACCOUNTS are both 0 but live in different id spaces:
	// activity request codes and managed dialog ids.
	private static final int REQUEST_AUTHENTICATE = 0;
	private static final int DIALOG_ACCOUNTS = 0;
	private static final int S_MENU_SORT_MODE = 7;
	private static final int S_MENU_MANAGE_TASKLIST = 8;
	private static final int S_MENU_SHARE_TASKLIST = 9;
	private static final int S_SETTINGS = 10;
	private static final int MENU_ADD = 2;
	private static final int MENU_ALL = 3;

	static ApplicationController controller = null;
	// Static so LoadViewUpdate can reattach the adapter without an activity reference.
	static TaskListFragmentAdapter mAdapter;
	static ViewPager mPager;
	static PageIndicator mIndicator;
	EditText speech_task_edittext;

	// quick add action mode items
	private static final int Q_DUE_DATE = 19;
	private static final int Q_CREATE_TASK = 20;
	private static final int Q_ADD_V = 21;

	// One HTTP transport and one Tasks client for the whole process; onCreate hands taskService to
	// the controller, from which TaskListFragment reads fragment_taskService.
	private static final HttpTransport transport = AndroidHttp
			.newCompatibleTransport();
	private static Tasks taskService = new Tasks(PREF, transport,
			new JacksonFactory());
	Tasks.TasksOperations taskOperations = taskService.tasks;

	ActionBar actionBar;
	// Index into notify_Title_ary of the reminder shown in the notification; NextButtonListener
	// advances it.
	static int kill_getter = 0;
	// Hand-off values read by onActivityResult after AddUpdateTask returns RESULT_OK; a null entry
	// means nothing is applied.
	public static TaskEntry sub_task_entry = null;
	public static TaskEntry main_task_entry = null;

	public static TaskEntry update_task_entry = null;
	public static String main_tasklist_id = "";
	public static int sub_task_add_pos = 0;
	// Request codes for AddUpdateTask: 1 adds a sub-task, 2 adds a main task, 3 updates a task;
	// onActivityResult branches on them.
	private static int ADD_SUB_TASK_RESULT_CODE = 1;
	private static int ADD_MAIN_TASK_RESULT_CODE = 2;
	private static int UPDATE_TASK_RESULT_CODE = 3;
	private static final int S_MENU_ADD_MULTITASK = 4;
	private static final int S_MENU_CLEAR_COMPLETED_TASK = 5;
	private static final int S_MENU_VIEW_COMPLETED_TASK = 6;
	public static int update_task_pos = 0;
	// Index of the page shown in the pager, and so of the entry in CompleteData the menu actions
	// and fragments edit.
	public static int CurrentTaskList_Position = 0;
	// Date part (before the "T") that the quick-add due-date dialog supplies; empty means the
	// quick-added task gets no due date.
	static String Q_ADD_TASK_VIEW_DUEDATE = "";
	private LayoutInflater inflater;
	private static final int S1_MT_ADD = 12;
	private static final int S1_MT_Edit = 13;
	private static final int S1_MT_Delete = 14;

	// False until a load finishes; onCreateOptionsMenu enables the add item and the MENU_ALL group
	// only when it is true.
	static boolean LOAD_MENUS = false;

	static FragmentManager fm;

	// Switches to the account picked in the action bar's account spinner.
	private AdapterView.OnItemSelectedListener accountSwitchListener = new AdapterView.OnItemSelectedListener() {
		protected Adapter initializedAdapter = null;

		@Override
		public void onItemSelected(AdapterView<?> parentView,
				View selectedItemView, int position, long id) {
			// setAdapter followed by setSelection fires onItemSelected once without a user pick;
			// the first call for an adapter only records that adapter, so only later picks switch
			// accounts.
			if (initializedAdapter != parentView.getAdapter()) {
				initializedAdapter = parentView.getAdapter();
			} else {
				Utils.Account_Pos = position;
				// The other account's lists open on their first page.
				CurrentTaskList_Position = 0;
				// load_again routes the token callback to onLoadAgain, and clearing the
				// controller's cached data makes that restart fetch the new account's lists.
				load_again = true;
				controller.CompleteData = null;
				gotAccount(accounts[position]);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	// action mode for quickly adding a task to the current task list
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Builds the quick-add bar: a calendar item, a create item and an edit field shown as
			// the action view of a third item.
			View customNav = inflater.inflate(
					R.layout.actionmode_edittextview, null);
			boolean isLight;
			if (Utils.THEME == R.style.Holo_Theme_Light) {
				isLight = true;
			} else {
				isLight = false;
			}
			menu.add(0, Q_DUE_DATE, 1, R.string.q_menu_due_date)
					.setIcon(isLight ? R.drawable.navigation_calendar_inverse
							: R.drawable.navigation_calendar)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			menu.add(0, Q_CREATE_TASK, 2, R.string.q_menu_create)
					.setIcon(isLight ? R.drawable.content_new_inverse
							: R.drawable.content_new).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			MenuItem item = menu.add(0, Q_ADD_V, 3, R.string.q_menu_title);
			item.setActionView(customNav);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			speech_task_edittext = (EditText) customNav
					.findViewById(R.id.speech_task_edittext);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the action mode the menu did not change.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case Q_DUE_DATE:
				// A date picked for an earlier quick add must not carry over to the next dialog.
				Q_ADD_TASK_VIEW_DUEDATE = "";
				DialogFragment newFragments = DueDateDialogFragment
						.newInstances();
				newFragments.show(getSupportFragmentManager(),
						"Create_Calender_dialog");
				return true;
			case Q_CREATE_TASK:
				if (speech_task_edittext.getText().toString().trim() != null
						&& speech_task_edittext.getText().toString().trim()
								.length() > 0) {
					// The new task goes into the list on the current page.
					CompleteData = controller.getTasksCompleteData();
					Set<TaskList> keySet = CompleteData.get(
							CurrentTaskList_Position).keySet();
					TaskList new_taskList = keySet.iterator().next();
					String status = "needsAction";
					TaskEntry taskEntry = new TaskEntry();
					Task task = new Task();
					// temporary local id until the task is synced
					SecureRandom random = new SecureRandom();
					// 130 random bits written in base 32 give up to 26 characters (130 / 5); this
					// id stands in for the task until old_new_id maps it to the server id.
					task.id = new BigInteger(130, random).toString(32);
					task.title = speech_task_edittext.getText().toString()
							.trim();
					task.status = status;
					task.completed = null;
					task.notes = null;
					// The picked date is completed with a fixed 06:00 UTC time to form the RFC
					// 3339 due string the Tasks service takes.
					if (Q_ADD_TASK_VIEW_DUEDATE != null
							&& Q_ADD_TASK_VIEW_DUEDATE.trim().length() > 0) {
						task.due = Q_ADD_TASK_VIEW_DUEDATE + "T"
								+ "06:00:00.000Z";
					} else {
						task.due = null;
					}
					// Only an open task with a due date gets a reminder row; the due string is cut
					// back to yyyy-MM-dd and stored with a 06:00:00 time for Update_notification
					// to parse.
					if (task.due != null && task.status.equals("needsAction")) {
						String due_date = task.due;
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd'T'hh:mm:ss.SSS");
						try {
							// The pattern has no zone field, so the trailing "Z" is left unparsed;
							// parse stops after the milliseconds.
							Date d = format.parse(due_date);
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							due_date = sdf.format(d);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						String c3 = "INSERT INTO gotasks_tasks (task_list_id,task_id,task_title,task_notes,task_status,due_date_remainder) VALUES (?,?,?,?,?,?)";
						SQLiteStatement stmt = db.compileStatement(c3);
						stmt.bindString(1, new_taskList.id);
						stmt.bindString(2, task.id);
						stmt.bindString(3, task.title);
						stmt.bindString(4, task.notes == null ? ""
								: task.notes);
						stmt.bindString(5, task.status);
						stmt.bindString(6, due_date + " " + "06:00:00");
						stmt.execute();
						stmt.close();
						// Rebuilds the reminder lists so the new row is counted in the
						// notification.
						Update_notification(Main.this);
					}
					// The entry is put at the top of both the shown data and, if a sort is active,
					// the saved unsorted copy, so restoring the own order keeps the task.
					taskEntry.setTask(task);
					CompleteData.get(CurrentTaskList_Position).values()
							.iterator().next().add(0, taskEntry);
					controller.CompleteData = null;
					controller.setTasksCompleteData(CompleteData);
					if (controller.getTasksTempCompleteData() != null) {
						ArrayList<HashMap<TaskList, List<TaskEntry>>> CCCompleteData = controller.getTasksTempCompleteData();
						CCCompleteData.get(CurrentTaskList_Position).values()
								.iterator().next().add(0, taskEntry);
						controller.setTasksTempCompleteData(CCCompleteData);
					}
					// The literal text "null" marks a missing due date; the add_multiple_task
					// replay turns it back into null.
					String s = task.due == null ? "null" : task.due;
					// queue the new task for syncing
					String c3 = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
					SQLiteStatement stmt3 = db.compileStatement(c3);
					stmt3.bindString(1, "add_multiple_task");
					stmt3.bindString(2, new_taskList.id);
					stmt3.bindString(3, task.id);
					// Payload is title, status and due joined by "#-HPsoft-#", in the order the
					// add_multiple_task replay splits them back into.
					stmt3.bindString(4, speech_task_edittext.getText()
							.toString().trim()
							+ "#-HPsoft-#"
							+ status
							+ "#-HPsoft-#" + s);
					// Milliseconds since the epoch as text; the replay orders rows by this value,
					// then by rowid.
					stmt3.bindString(5, "" + new Date().getTime());
					stmt3.execute();
					stmt3.close();
					// An empty new_id keeps check_id returning the temporary id until updateTable
					// writes the server id for it.
					String c1 = "INSERT INTO old_new_id (old_id,new_id) VALUES (?,?)";
					SQLiteStatement stmt1 = db.compileStatement(c1);
					stmt1.bindString(1, task.id);
					stmt1.bindString(2, "");
					stmt1.execute();
					stmt1.close();
					// restart this activity to show the new task
					Intent intnt = new Intent(Main.this, Main.class);
					intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NO_ANIMATION);
					// pager_pos_id lets onCreate select this list's page again; pager_quick_add
					// reopens the quick-add bar so several tasks can be entered in a row.
					intnt.putExtra("current", CurrentTaskList_Position);
					intnt.putExtra("pager_pos_id", new_taskList.id);
					intnt.putExtra("pager_quick_add", true);
					// Calling overridePendingTransition(0, 0) around the restart suppresses the
					// window animation, so the restart looks like an in-place refresh.
					overridePendingTransition(0, 0);
					startActivity(intnt);
					overridePendingTransition(0, 0);
					finish();
				} else {
					Toast.makeText(getBaseContext(),
							getString(R.string.task_title_mandatory), Toast.LENGTH_LONG)
							.show();
				}
				return true;
			default:
				return false;
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clears the picked date so it does not apply to a later quick add, and hides the
			// keyboard the edit field opened.
			Q_ADD_TASK_VIEW_DUEDATE = "";
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					speech_task_edittext.getWindowToken(), 0);
			actionMode = null;
		}
	};


	// Receives the add button of the ongoing notification and opens AddUpdateTask in add mode for
	// the current page.
	public static class AddButtonListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intents) {
			if (Utils.connectivity(context)) {
				Intent intent = new Intent(context, AddUpdateTask.class);
				intent.putExtra("mode", 1);
				intent.putExtra("task_list_position", CurrentTaskList_Position);
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				context.startActivity(intent);
			} else {
				Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Default preferences and the editor used by savePreferences; they must exist before any
		// savePreferences call.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();

		// "default choice" matches no case, so with no stored preference Utils.THEME keeps its
		// current value.
		String myThemeListPreference = preferences.getString("theme_list_preference", "default choice");
		if (myThemeListPreference.equals("R.style.Holo_Theme")) {
			Utils.THEME = R.style.Holo_Theme;
			theme_name = "R.style.Holo_Theme";
		} else if (myThemeListPreference.equals("R.style.Holo_Theme_Light")) {
			Utils.THEME = R.style.Holo_Theme_Light;
			theme_name = "R.style.Holo_Theme_Light";
		} else if (myThemeListPreference.equals("R.style.Holo_Theme_Light_DarkActionBar")) {
			Utils.THEME = R.style.Holo_Theme_Light_DarkActionBar;
			theme_name = "R.style.Holo_Theme_Light_DarkActionBar";
		}

		// The theme must be set before super.onCreate and setContentView so the inflated views use
		// it.
		setTheme(Utils.THEME);
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Permits disk and network access on this thread, where the database work and the
			// blocking get() in shareIt run.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		setContentView(R.layout.main);

		task_remaining_layout = (LinearLayout) findViewById(R.id.task_remaining_layout);

		sync_button = (Button) findViewById(R.id.sync_button);
		sync_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pressing sync restarts Main with a fresh load when online; offline it only shows
				// a toast.
				if (Utils.connectivity(Main.this)) {
					onLoadAgain();
				} else {
					Toast.makeText(getBaseContext(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
				}

			}
		});

		try {
			// The package versionCode is passed to DatabaseHelper as the database version.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			db = new DatabaseHelper(this, pInfo.versionCode).getWritableDatabase();

		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		int delay = 1000; // delay
		int period = 2000; // repeat every 2000ms

		// periodically shows the number of pending tasks on the sync button
		timer = new Timer();
		// Starts after 1000 ms and repeats every 2000 ms; the count is read inside runOnUiThread
		// so db and the button are touched on the UI thread.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {

				Log.v("timer", "timer");

				try {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							int count = 0;

							// count(*) returns one row; the loop leaves count holding it.
							Cursor c5 = db.rawQuery("SELECT count(*) FROM processtask_data", null);
							if (c5 != null && c5.moveToFirst()) {
								do {
									count = c5.getInt(c5.getColumnIndex("count(*)"));

								} while (c5.moveToNext());
							}

							c5.close();

							// Red background means offline; the number of queued operations is
							// shown as text when any are pending, and the text is empty when none
							// are.
							if (count <= 0) {
								if (Utils.connectivity(Main.this)) {
									sync_button.setBackgroundResource(R.drawable.sync_color);
									sync_button.setText("");
								} else {
									sync_button.setBackgroundResource(R.drawable.sync_red);
									sync_button.setText("");
								}

							} else {
								if (Utils.connectivity(Main.this)) {
									sync_button.setBackgroundResource(R.drawable.sync_color);
									sync_button.setText("" + count);
								} else {
									sync_button.setBackgroundResource(R.drawable.sync_red);
									sync_button.setText("" + count);
								}
							}
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
					Log.i("Exception", "In thread");
				}

			}
		}, delay, period);

		// Sends an explicit broadcast to OnBootReceiver on each start of Main.
		sendBroadcast(new Intent(this, OnBootReceiver.class));

		// Read by sendDetailsToServer to open the database when db is null.
		Mcontext = this;

		fm = getSupportFragmentManager();

		isLight = Utils.THEME == R.style.Holo_Theme_Light;
		actionBar = getSupportActionBar();
		actionBar.hide();

		final Locale locale = new Locale("en");
		// After this, every SimpleDateFormat created without a locale in this process uses
		// English.
		Locale.setDefault(locale);
		final Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		// Starts as an empty list so later size checks have a list to read before a load
		// completes.
		CompleteData = new ArrayList<HashMap<TaskList, List<TaskEntry>>>();
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.show();

		accountManager = new GoogleAccountManager(this);

		// The Application object holds the data that survives the frequent restarts of Main.
		controller = (ApplicationController) getApplication();
		controller.setTasks(taskService);

		isLight = Utils.THEME == R.style.Holo_Theme_Light;

		inflater = LayoutInflater.from(this);

		mPager = (ViewPager) findViewById(R.id.pager);

		TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);

		mIndicator = indicator;

		float density = getResources().getDisplayMetrics().density;
		indicator.setBackgroundColor(0x18222222);
		indicator.setFooterColor(0xffaa2222);
		// density converts dp to pixels: 1 * density gives a 1dp footer line, 3 * density a 3dp
		// indicator.
		indicator.setFooterLineHeight(1 * density); // 1dp
		indicator.setFooterIndicatorHeight(3 * density); // 3dp
		indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
		// Light themes get grey text and a black selected title; the dark theme gets near-white
		// text and a white selected title.
		indicator.setTextColor((Utils.THEME == R.style.Holo_Theme_Light) | (Utils.THEME == R.style.Holo_Theme_Light_DarkActionBar) ? 0xaa666666 : 0xfff2f2f2);
		indicator.setSelectedColor((Utils.THEME == R.style.Holo_Theme_Light) | (Utils.THEME == R.style.Holo_Theme_Light_DarkActionBar) ? 0xff000000 : 0xffffffff);
		indicator.setSelectedBold(true);

		// Cached data means this start is a restart after a local edit or sort, so the pager is
		// rebuilt without a network load.
		if (controller.CompleteData != null) {

			CompleteData = controller.getTasksCompleteData();

			mAdapter = new TaskListFragmentAdapter(getSupportFragmentManager(), CompleteData);
			mPager.setAdapter(mAdapter);
			indicator.setViewPager(mPager);
			mPager.setCurrentItem(0);

			// The first list is current until the pager_pos_id search below selects another page.
			if (CompleteData.size() > 0) {
				if (CompleteData.get(0).keySet().iterator().next() != null) {
					controller.setCurrentTasklist(CompleteData.get(0).keySet().iterator().next());
				}
			}
			
			
			Intent intent = getIntent();

			// A quick-add restart reopens the quick-add bar right away.
			if (intent.hasExtra("pager_quick_add")) {
				if (intent.getExtras().getBoolean("pager_quick_add"))
					actionMode = getSherlock().startActionMode(mActionModeCallback);
			}

			// page_pos counts maps in order, so when a list id equals the pager_pos_id extra its
			// index is the page to show.
			int page_pos = 0;

			for(HashMap<TaskList, List<TaskEntry>> ary_getter:CompleteData)
			 {
			
						 for (Map.Entry<TaskList, List<TaskEntry>> entry : ary_getter.entrySet()) {

								

								if (intent.hasExtra("pager_pos_id")) {
									if (intent.getExtras().getString("pager_pos_id").equals(entry.getKey().id)) {
										mPager.setCurrentItem(page_pos);
										controller.setCurrentTasklist(CompleteData.get(page_pos).keySet().iterator().next());
										CurrentTaskList_Position = page_pos;
									}
								}

							}
						 
						 page_pos += 1;
			 }

			// Keeps the controller's current list and CurrentTaskList_Position in step with the
			// page the user swipes to.
			mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				public void onPageSelected(int position) {
					Set<TaskList> keySet = CompleteData.get(position).keySet();

					if (keySet.iterator().hasNext()) {
						if (keySet.iterator().next() != null) {
							TaskList cRtTkL = keySet.iterator().next();
							controller.setCurrentTasklist(cRtTkL);
							CurrentTaskList_Position = position;
						}

					}

				}

				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				public void onPageScrollStateChanged(int state) {
				}

			});

		}

		// Accounts cached by an earlier load let the account spinner be rebuilt without querying
		// the account manager.
		if (controller.accounts != null) {
			accounts = controller.getAccounts();

			int size = accounts.length;
			if (size > 0) {

				String[] names = new String[size];
				for (int i = 0; i < size; i++) {
					names[i] = accounts[i].name;
				}

				ActionBar bar = getSupportActionBar();

				Context context = getSupportActionBar().getThemedContext();
				ArrayAdapter<String> act = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names);
				act.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				Spinner ids = new Spinner(context);
				ids.setPrompt(getString(R.string.switch_account));
				ids.setBackgroundResource(R.drawable.spinner_background_holo_light);
				ids.setAdapter(act);
				ids.setId(555);
				bar.setCustomView(ids);
				// Picking another account switches to it, as on the spinner built after a load.
				ids.setOnItemSelectedListener(accountSwitchListener);
				// The selection this sets is the first callback, which accountSwitchListener
				// ignores.
				ids.setSelection(Utils.Account_Pos);
			}

			getSupportActionBar().setDisplayUseLogoEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayShowCustomEnabled(true);

		}

		RelativeLayout main_lay = (RelativeLayout) findViewById(R.id.main_lay);

		Bitmap bm_bg = null;
		if ((Utils.THEME == R.style.Holo_Theme_Light) | (Utils.THEME == R.style.Holo_Theme_Light_DarkActionBar)) {
			bm_bg = BitmapFactory.decodeResource(getResources(), R.drawable.connect);
		} else if (Utils.THEME == R.style.Holo_Theme) {
			bm_bg = BitmapFactory.decodeResource(getResources(), R.drawable.connect_dark);
		}

		// The tiled background uses the dark image only for the Holo_Theme preference and the
		// light image otherwise, including when the preference is unset.
		String theme_list_preference = preferences.getString("theme_list_preference", "NULL");
		Bitmap bmp_bg;
		if (theme_list_preference.equals("R.style.Holo_Theme")) {
			bmp_bg = BitmapFactory.decodeResource(getResources(), R.drawable.connect_dark);
		} else {
			bmp_bg = BitmapFactory.decodeResource(getResources(), R.drawable.connect);
		}

		BitmapDrawable bitmapDrawable_bg = new BitmapDrawable(bmp_bg);
		bitmapDrawable_bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		main_lay.setBackgroundDrawable(bitmapDrawable_bg);

		// Defaults to true, so the ongoing notification is shown until the user turns it off.
		notification_checkbox = preferences.getBoolean("parent_notification_checkbox_preference", true);

		notify_Title_ary = new ArrayList<HashMap<Integer, Object>>();
		notify_Due_ary = new ArrayList<HashMap<Integer, Object>>();

		// The id comes from the package name, so each start of Main reuses the same notification
		// id.
		Utils.NOTIFICATION_ID_FOREGROUND = sumOfCharCodes(getPackageName());

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// One Notification object reused for every update; only its RemoteViews text changes
		// between notify calls.
		notification = new Notification(R.drawable.notity_icon_16, null, System.currentTimeMillis());
		notificationView = new RemoteViews(getPackageName(), R.layout.notify);
		Intent notificationIntent = new Intent(this, Main.class);
		notificationIntent.setFlags(0);
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView = notificationView;
		notification.contentIntent = pendingNotificationIntent;
		// FLAG_ONGOING_EVENT keeps the notification from being cleared by the user.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		Intent addIntent = new Intent(this, AddButtonListener.class);
		addIntent.setFlags(0);
		// Both broadcasts use request code 0, but their intents name different receiver classes,
		// so the system keeps two separate PendingIntents.
		PendingIntent pendingAddIntent = PendingIntent.getBroadcast(this, 0, addIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent switchIntent = new Intent(this, NextButtonListener.class);
		PendingIntent pendingNextIntent = PendingIntent.getBroadcast(this, 0, switchIntent, 0);

		notificationView.setOnClickPendingIntent(R.id.add, pendingAddIntent);
		notificationView.setOnClickPendingIntent(R.id.next, pendingNextIntent);

		// Removes any notification left from before, then posts this one only if the preference
		// allows it.
		notificationManager.cancelAll();

		if (notification_checkbox) {
			notificationManager.notify(Utils.NOTIFICATION_ID_FOREGROUND, notification);
		} else {
			notificationManager.cancelAll();
		}

		// Fills the notification with the first reminder, or with the no-due text when there is
		// none.
		Update_notification(this);


		// Reminder alarms are scheduled or stopped on each start according to their preference,
		// which defaults to on.
		boolean remainder_checkbox = preferences.getBoolean("parent_remainder_notification_checkbox_preference", true);

		if (remainder_checkbox) {
			RemainderReceiver.ScheduleAlarms(this);
		} else {
			RemainderReceiver.StopScheduleAlarms(this);
		}

		AdView adview = (AdView) findViewById(R.id.adView);
		AdRequest re = new AdRequest();
		re.setTesting(false);
		adview.loadAd(re);

		// Without cached data a network load is needed; offline, a dialog explains this and closes
		// the screen on OK.
		if (controller.CompleteData == null) {

			if (Utils.connectivity(this)) {
				// Loads only when "ini" is true, then stores false so restarts after local edits
				// reuse the cached data.
				ini = preferences.getBoolean("ini", true);
				if (ini) {
					gotAccount(false);
				}
				savePreferences("ini", false);

			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("No Internet Connection");
				alert.setMessage("Please connect to working Internet connection");
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});

				alert.setIcon(R.drawable.ic_launcher);
				alert.show();

			}

		} else {
			// With cached data, a load still happens when "ini" is true, as after onLoadAgain or
			// onBackPressed set it.
			ini = preferences.getBoolean("ini", true);
			if (ini) {
				gotAccount(false);
			}
			savePreferences("ini", false);

		}

	} // end of oncreate

	// sums the character codes of the string; used as the notification id
	public final int sumOfCharCodes(String s) {
		// Adds the char values: "ab" gives 97 + 98 = 195; null gives 0.
		int sum = 0;
		if (s != null) {
			for (char c : s.toCharArray()) {
				sum += c;
			}
			return sum;
		}
		return sum;
	}

	public static void Update_notification(Context cxt) {
		// Rebuilds both lists from gotasks_tasks on each call, in the order the query returns
		// rows.
		notify_Title_ary.clear();
		notify_Due_ary.clear();

		int kill = 0;

		Cursor cg = db.rawQuery("SELECT task_title,due_date_remainder FROM gotasks_tasks", null);
		if (cg != null && cg.moveToFirst()) {
			do {
				Log.v("SELECT", cg.getString(cg.getColumnIndex("task_title")));

				HashMap<Integer, Object> map0 = new HashMap<Integer, Object>();
				// The map key is the row's index in this pass, matching the index kill_getter
				// selects.
				map0.put(kill, cg.getString(cg.getColumnIndex("task_title")));

				HashMap<Integer, Object> map1 = new HashMap<Integer, Object>();
				map1.put(kill, cg.getString(cg.getColumnIndex("due_date_remainder")));

				notify_Title_ary.add(map0);
				notify_Due_ary.add(map1);

				kill++;
			} while (cg.moveToNext());
		}

		cg.close();

		// With no reminder rows, the notification shows the app name and the no-due text with an
		// empty count.
		if (notify_Title_ary.size() == 0) {
			notificationView.setTextViewText(R.id.notification_title, "GoTasks");
			notificationView.setTextViewText(R.id.notification_text, cxt.getString(R.string.no_due));
			notificationView.setTextViewText(R.id.notification_count, "");

			if (notification_checkbox) {
				notificationManager.notify(Utils.NOTIFICATION_ID_FOREGROUND, notification);
			} else {
				notificationManager.cancelAll();
			}
		} else {
			for (int i = 0; i < notify_Title_ary.size(); i++) {
				// only the task at position kill_getter is shown
				if (i == kill_getter && notificationManager != null && notification != null) {
					// Stored values look like "yyyy-MM-dd HH:mm:ss"; parse reads the leading date,
					// hour and minute and ignores the seconds, then the date is shown as dd/MM/yy.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
					String due = null;
					Date d = null;
					try {
						d = sdf.parse(notify_Due_ary.get(i).values().iterator().next().toString());
						SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yy");
						due = sdf1.format(d);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					notificationView.setTextViewText(R.id.notification_count, "" + notify_Title_ary.size());
					notificationView.setTextViewText(R.id.notification_title, notify_Title_ary.get(i).values().iterator().next().toString());
					// If parsing failed, d stays null and the text shows "null : " with no
					// relative part.
					notificationView.setTextViewText(R.id.notification_text, String.valueOf(due) + " : " + (d != null ? getDaysAgo(d, cxt) : ""));

					if (notification_checkbox) {
						notificationManager.notify(Utils.NOTIFICATION_ID_FOREGROUND, notification);
					} else {
						notificationManager.cancelAll();
					}
				}
			}
		}
	}

	private static String getDaysAgo(Date date, Context cxt) {
		// whole days between now and the given date (86400000 ms per day)
		long days = (new Date().getTime() - date.getTime()) / 86400000L;

		// Division truncates toward zero, so a date 12 hours in the future gives -0.5 days, which
		// becomes 0 and reads as due today.
		if (days == 0L) {
			return cxt.getString(R.string.today_due);
		} else if (days == 1L) {
			return cxt.getString(R.string.yesterday_due);
		} else if (days < 0L) {
			// For a date three days ahead days is -3, the text starts "-3 ", and dropping the
			// first character leaves "3" plus the after-due word.
			String text = String.valueOf(days) + " " + cxt.getString(R.string.day_afer_due);
			// drops the leading minus sign
			return text.substring(1, text.length());
		} else {
			return String.valueOf(days) + " " + cxt.getString(R.string.day_ago_due);
		}
	}

	// Managed dialog for DIALOG_ACCOUNTS: a list of device accounts, or a message offering the
	// sync settings when there are none.
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ACCOUNTS:
			// Refreshes the cached accounts so the picked row index matches the array gotAccount
			// reads.
			accounts = accountManager.getAccounts();
			final int size = accounts.length;

			if (size > 0) {
				dialog = null;

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.select_account));
				String[] names = new String[size];
				for (int i = 0; i < size; i++) {
					names[i] = accounts[i].name;
				}
				builder.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The picked index is stored as the spinner position used after the next
						// load.
						Utils.Account_Pos = which;

						gotAccount(accounts[which]);
					}
				});
				dialog = builder.create();
				((AlertDialog) dialog).setCanceledOnTouchOutside(false);
				break;

			} else {
				dialog = null;

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.app_name);
				builder.setMessage(getResources().getString(R.string.no_account_found)).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}

				}).setNegativeButton(getResources().getString(R.string.go), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Opens the system sync settings, where a Google account can be added.
						Intent intent = new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS);
						startActivity(intent);
					}
				});

				dialog = builder.create();

				((AlertDialog) dialog).setCanceledOnTouchOutside(false);
				break;
			}

		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	void gotAccount(boolean tokenExpired) {
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		// If no account with the stored name exists, the account chooser dialog (DIALOG_ACCOUNTS) is
		// shown instead.
		String accountName = settings.getString(PREF_ACCOUNT_NAME, "com.google");
		// "com.google" is only the fallback when no name was saved; it is looked up as an account
		// name.
		Account account = accountManager.getAccountByName(accountName);
		if (account != null) {
			if (tokenExpired) {
				// Invalidates the rejected token so getAuthToken fetches a fresh one instead of
				// returning the cached value.
				accountManager.manager.invalidateAuthToken(account.type, authToken);
				authToken = null;
			}
			gotAccount(account);
			return;
		}
		showDialog(DIALOG_ACCOUNTS);
	}

	void gotAccount(Account account) {

		// Saving the name first lets a later gotAccount(boolean) find this account without asking
		// again.
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_ACCOUNT_NAME, account.name);
		editor.commit();

		// Requesting with notifyAuthFailure true means a user-consent step comes back as
		// KEY_INTENT in the result bundle instead of a token.
		accountManager.manager.getAuthToken(account, AUTH_TOKEN_TYPE, true,
				new AccountManagerCallback<Bundle>() {

					@Override
					public void run(AccountManagerFuture<Bundle> future) {
						try {

							Bundle bundle = future.getResult();
							if (bundle.containsKey(AccountManager.KEY_INTENT)) {
								Intent intent = bundle
										.getParcelable((AccountManager.KEY_INTENT));
								// An activity started with FLAG_ACTIVITY_NEW_TASK returns at once,
								// so the flag is cleared before startActivityForResult.
								intent.setFlags(intent.getFlags()
										& ~Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivityForResult(intent, REQUEST_AUTHENTICATE);
							} else if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
								authToken = bundle
										.getString(AccountManager.KEY_AUTHTOKEN);
								// An account switch restarts Main through onLoadAgain; otherwise
								// the token is used to load right away.
								if (load_again) {
									onLoadAgain();
								} else {
									onAuthToken();
								}
							}
						} catch (Exception e) {
							// A 401 in the callback leads, through handleException, to
							// gotAccount(true) and a token refresh.
							handleException(e);
						}
					}
				}, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The add item is shown as an action but stays disabled until LOAD_MENUS is true.
		SubMenu other = menu.addSubMenu(0, MENU_ADD, 1,
				R.string.menu_add_task);
		other.setIcon(isLight ? R.drawable.content_new_inverse
				: R.drawable.content_new);
		other.getItem().setEnabled(LOAD_MENUS);
		other.getItem().setShowAsAction(
				com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);

		SubMenu other1 = menu.addSubMenu(MENU_ALL, S_MENU_ADD_MULTITASK, 1,
				R.string.menu_add_multi_tasks);
		other1.setIcon(R.drawable.multi_add);

		SubMenu other2 = menu.addSubMenu(MENU_ALL, S_MENU_CLEAR_COMPLETED_TASK,
				1, R.string.menu_clear_completed_tasks);
		other2.setIcon(R.drawable.clear_task);

		SubMenu other3 = menu.addSubMenu(MENU_ALL, S_MENU_VIEW_COMPLETED_TASK, 1,
				R.string.menu_view_completed_tasks);
		other3.setIcon(R.drawable.view_completed);

		SubMenu other5 = menu.addSubMenu(MENU_ALL, S_MENU_SORT_MODE, 1,
				R.string.menu_sort_mode);
		other5.setIcon(R.drawable.sort_mode);
		// Items G_MY, G_DUE and G_ALPHA match Utils.SHORT_POSITION values 0 (own order), 1 (due date) and 2
		// (title).
		other5.add(G_SHORT, G_MY, 1,
				R.string.menu_sort_mode_my).setChecked(Utils.SHORT_POSITION == 0);
		other5.add(G_SHORT,
				G_DUE, 2,
				R.string.menu_sort_mode_duedate).setChecked(Utils.SHORT_POSITION == 1);
		other5.add(G_SHORT,
				G_ALPHA, 3,
				R.string.menu_sort_mode_alpha).setChecked(Utils.SHORT_POSITION == 2);
		other5.setGroupCheckable(G_SHORT, true, true);

		SubMenu other4 = menu.addSubMenu(MENU_ALL, S_MENU_MANAGE_TASKLIST, 1,
				R.string.menu_manage_tasklists);
		other4.setIcon(R.drawable.manage_task);
		other4.add(0, S1_MT_ADD, 1,
				R.string.menu_manage_tasklists_add);
		// Editing or deleting a list needs loaded data; adding a list does not.
		other4.add(0, S1_MT_Edit, 2,
				R.string.menu_manage_tasklists_edit).setEnabled(CompleteData != null);
		other4.add(0, S1_MT_Delete, 3,
				R.string.menu_manage_tasklists_delete).setEnabled(CompleteData != null);

		SubMenu other6 = menu.addSubMenu(MENU_ALL, S_MENU_SHARE_TASKLIST, 1,
				R.string.menu_share_tasklists);
		other6.setIcon(R.drawable.share);

		SubMenu other7 = menu.addSubMenu(MENU_ALL, S_SETTINGS, 1,
				R.string.menu_settings);
		other7.setIcon(R.drawable.settings);

		// Every item in group MENU_ALL is enabled or disabled together.
		menu.setGroupEnabled(MENU_ALL, LOAD_MENUS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		boolean result = false;
		Intent intnt;
		switch (item.getItemId()) {
		case android.R.id.home:
		// Item id 0 and the home item are not handled here and report false.
		case 0:
			result = false;
			break;

		case MENU_ADD:
			addNewTask();
			result = true;
			break;

		case S_MENU_CLEAR_COMPLETED_TASK:
			removeCompleteTask();
			result = true;
			break;

		case S_MENU_VIEW_COMPLETED_TASK:
			showCompletedTask();
			result = true;
			break;

		case S_MENU_ADD_MULTITASK:
			actionMode = getSherlock().startActionMode(mActionModeCallback);
			result = true;
			break;

		// The sort and manage items only open their submenus, so they just report handled.
		case S_MENU_SORT_MODE:
			result = true;
			break;

		case S_MENU_MANAGE_TASKLIST:
			result = true;
			break;

		case S1_MT_ADD:
			showCreateEditDialog(false, CurrentTaskList_Position);
			result = true;
			break;

		case S1_MT_Edit:
			showCreateEditDialog(true, CurrentTaskList_Position);
			result = true;
			break;

		case S1_MT_Delete:
			// Defaults to true, so the delete confirmation shows unless the user turned it off.
			boolean delete_confrimation = preferences.getBoolean(
					"delete_confrimation_checkbox_preference", true);
			if (delete_confrimation) {
				deleteTasklistAlert(CurrentTaskList_Position);
			} else {
				deleteTasklist(CurrentTaskList_Position);
			}
			result = true;
			break;

		case S_MENU_SHARE_TASKLIST:
			shareIt();
			result = true;
			break;

		case S_SETTINGS:
			intnt = new Intent(this, Preference.class);
			intnt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			overridePendingTransition(0, 0);
			startActivity(intnt);

			result = true;
			break;

		case G_MY:

			// Picking the mode already active does nothing and returns false, with no restart.
			if (Utils.SHORT_POSITION == 0) {
				result = false;
				return result;
			} else {
				Utils.SHORT_POSITION = 0;
			}

			// keySet and taskList are taken before the data is swapped, so the restart reopens the
			// same list's page.
			CompleteData = controller.getTasksCompleteData();
			Set<TaskList> keySet = CompleteData.get(CurrentTaskList_Position)
					.keySet();
			TaskList taskList = keySet.iterator().next();
			ArrayList<HashMap<TaskList, List<TaskEntry>>> sample_CCompleteData;

			// restore the unsorted data if a sorted copy is currently shown
			if (controller.getTasksTempCompleteData() != null) {
				sample_CCompleteData = controller.getTasksTempCompleteData();
			} else {
				sample_CCompleteData = controller.getTasksCompleteData();
			}

			controller.CompleteData = null;
			controller.setTasksCompleteData(sample_CCompleteData);
			// The restored data is no longer a copy kept aside, so later edits are not made twice.
			controller.setTasksTempCompleteData(null);

			intnt = new Intent(this, Main.class);
			intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intnt.putExtra("current", CurrentTaskList_Position);
			intnt.putExtra("pager_pos_id", taskList.id);
			overridePendingTransition(0, 0);
			startActivity(intnt);
			overridePendingTransition(0, 0);
			finish();
			result = true;

			break;

		case G_DUE:

			if (Utils.SHORT_POSITION == 1) {
				result = false;
				return result;
			} else {
				Utils.SHORT_POSITION = 1;
			}

			CompleteData = controller.getTasksCompleteData();

			// Builds a new CompleteData in which each list is replaced by a due-date sorted list
			// of new TaskEntry objects wrapping the same Task objects.
			sample_CCompleteData = new ArrayList<HashMap<TaskList, List<TaskEntry>>>();
			for (int abc = 0; abc < CompleteData.size(); abc++) {

				HashMap<TaskList, List<TaskEntry>> loadTasks = new HashMap<TaskList, List<TaskEntry>>();

				keySet = CompleteData.get(abc).keySet();

				taskList = keySet.iterator().next();

				Log.v("taskList--", "" + taskList.title);

				int comple_size = CompleteData.get(abc).values().iterator().next().size();
				List<TaskEntry> TaskDuedate = new ArrayList<TaskEntry>();
				if (comple_size != 0) {
					for (int efg = 0; efg < comple_size; efg++) {
						TaskEntry taskEntry = new TaskEntry();
						Task tasks = CompleteData.get(abc).values().iterator().next().get(efg)
								.getTask();
						if (tasks != null) {
							taskEntry.setTask(tasks);
							TaskDuedate.add(taskEntry);
							// The list is re-sorted after each addition, so after the loop it is
							// fully ordered by due date.
							Collections.sort(TaskDuedate, new MyDueDateSort());
							loadTasks.put(taskList, TaskDuedate);
						} else {
							loadTasks.put(taskList, TaskDuedate);
						}
					}
				} else {
					// An empty list still gets a map entry, so page indexes match the unsorted
					// data.
					List<TaskEntry> task_list = new ArrayList<TaskEntry>();
					loadTasks.put(taskList, task_list);
				}
				sample_CCompleteData.add(loadTasks);
			}

			// The page restored after the restart is the list at the current index in the sorted
			// copy.
			keySet = sample_CCompleteData.get(CurrentTaskList_Position).keySet();
			taskList = keySet.iterator().next();

			// The unsorted data is saved only the first time, so after due-date then title
			// sorting, G_MY still restores the original order.
			if (controller.getTasksTempCompleteData() == null) {
				controller.setTasksTempCompleteData(CompleteData);
			}

			controller.CompleteData = null;
			controller.setTasksCompleteData(sample_CCompleteData);

			intnt = new Intent(this, Main.class);
			intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intnt.putExtra("current", CurrentTaskList_Position);
			intnt.putExtra("pager_pos_id", taskList.id);
			overridePendingTransition(0, 0);
			startActivity(intnt);
			overridePendingTransition(0, 0);
			finish();
			result = true;

			break;

		case G_ALPHA:

			if (Utils.SHORT_POSITION == 2) {
				result = false;
				return result;
			} else {
				Utils.SHORT_POSITION = 2;
			}

			// Same steps as G_DUE, but entries are ordered by lower-cased title through
			// MyTitleAlphabeicalSort.
			CompleteData = controller.getTasksCompleteData();

			sample_CCompleteData = new ArrayList<HashMap<TaskList, List<TaskEntry>>>();

			for (int abc = 0; abc < CompleteData.size(); abc++) {

				HashMap<TaskList, List<TaskEntry>> loadTasks = new HashMap<TaskList, List<TaskEntry>>();

				keySet = CompleteData.get(abc).keySet();
				taskList = keySet.iterator().next();

				int comple_size = CompleteData.get(abc).values().iterator().next().size();
				List<TaskEntry> TaskAlphabetical = new ArrayList<TaskEntry>();
				if (comple_size != 0) {
					for (int efg = 0; efg < comple_size; efg++) {
						TaskEntry taskEntry = new TaskEntry();
						Task tasks = CompleteData.get(abc).values().iterator().next().get(efg)
								.getTask();
						if (tasks != null) {
							taskEntry.setTask(tasks);
							TaskAlphabetical.add(taskEntry);
							Collections.sort(TaskAlphabetical, new MyTitleAlphabeicalSort());
							loadTasks.put(taskList, TaskAlphabetical);
						} else {
							loadTasks.put(taskList, TaskAlphabetical);
						}
					}
				} else {
					List<TaskEntry> task_list = new ArrayList<TaskEntry>();
					loadTasks.put(taskList, task_list);
				}
				sample_CCompleteData.add(loadTasks);
			}

			keySet = sample_CCompleteData.get(CurrentTaskList_Position).keySet();
			taskList = keySet.iterator().next();

			// As for G_DUE, only the first switch away from the own order stores the unsorted
			// data.
			if (controller.getTasksTempCompleteData() == null) {
				controller.setTasksTempCompleteData(CompleteData);
			}

			controller.CompleteData = null;
			controller.setTasksCompleteData(sample_CCompleteData);

			intnt = new Intent(this, Main.class);
			intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intnt.putExtra("current", CurrentTaskList_Position);
			intnt.putExtra("pager_pos_id", taskList.id);
			overridePendingTransition(0, 0);
			startActivity(intnt);
			overridePendingTransition(0, 0);
			finish();
			result = true;

			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	void handleException(Exception e) {
		e.printStackTrace();
		// Only HTTP errors are inspected; the response body is discarded before acting on the
		// status code.
		if (e instanceof HttpResponseException) {
			HttpResponse response = ((HttpResponseException) e).getResponse();
			int statusCode = response.getStatusCode();
			try {
				response.ignore();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// should make a new request to get new token
			if (statusCode == 401) {
				gotAccount(true);
			}
		}
	}

	void onAuthToken() {

		new GoogleAccessProtectedResource(authToken) {
			@Override
			protected void onAccessToken(String accessToken) {
				gotAccount(true);
			}
		};

		// The token and access key set here are sent with every request that goes through
		// taskService.
		taskService.setAccessToken(authToken);
		taskService.accessKey = accessKey;

		// From Honeycomb, execute runs tasks one at a time, so executeOnExecutor with the thread
		// pool lets the load run beside other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new RetreiveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
		} else {
			new RetreiveTask().execute(new String[1]);
		}
	}

	// Setting the adapter again makes the pager rebuild its pages from mAdapter.
	public static void LoadViewUpdate() {
		mPager.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	private void addNewTask() {
		// Mode 1 opens AddUpdateTask to add a main task to the current page; the result comes back
		// with ADD_MAIN_TASK_RESULT_CODE.
		Intent this_call = new Intent(this, AddUpdateTask.class);
		this_call.putExtra("mode", 1);
		this_call.putExtra("task_list_position", CurrentTaskList_Position);
		this_call.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(this_call, ADD_MAIN_TASK_RESULT_CODE);
	}

	private void deleteTasklistAlert(final int selectedPosition) {

		// Without loaded data there is no list to delete, so only a toast is shown.
		if (CompleteData != null) {
			Set<TaskList> keySet = CompleteData.get(selectedPosition).keySet();
			TaskList tk = keySet.iterator().next();

			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.alert_dialog_icon);
				builder.setTitle(tk.title);
				builder.setMessage(
						getResources().getString(R.string.alert_tasklist_delete))
						.setCancelable(false).setPositiveButton(
								getResources().getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {

										dialog.dismiss();
										deleteTasklist(selectedPosition);
									}
								}).setNegativeButton(
								getResources().getString(R.string.no),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();

									}
								});

				AlertDialog alert = builder.create();
				alert.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getBaseContext(),
					getString(R.string.message_no_operation), Toast.LENGTH_SHORT).show();
		}
	}

	private void deleteTasklist(final int selectedPosition) {

		final ProgressDialog dialog = new ProgressDialog(this);
		try {
			dialog.setMessage(getResources().getString(R.string.processing_tasklist));
			dialog.show();

			// Reads the controller's data so the removal below applies to the cached data that the
			// restart shows.
			CompleteData = controller.getTasksCompleteData();

			Set<TaskList> keySet = CompleteData.get(selectedPosition).keySet();
			TaskList taskList = keySet.iterator().next();

			String c = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";

			SQLiteStatement stmt = db.compileStatement(c);

			stmt.bindString(1, "delete_tasklist");
			stmt.bindString(2, taskList.id);
			// For delete_tasklist the task_id column holds the page index as text; the replay uses
			// only task_list_id.
			stmt.bindString(3, "" + selectedPosition);
			stmt.bindString(4, "");
			stmt.bindString(5, "" + new Date().getTime());

			stmt.execute();

			// Removing by index shifts every later page down by one.
			CompleteData.remove(selectedPosition);

			controller.CompleteData = null;
			controller.setTasksCompleteData(CompleteData);

			if (controller.getTasksTempCompleteData() != null) {

				ArrayList<HashMap<TaskList, List<TaskEntry>>> CCCompleteData = controller.getTasksTempCompleteData();

				// The unsorted copy, when present, loses the same index so both stay aligned.
				CCCompleteData.remove(selectedPosition);

				controller.setTasksTempCompleteData(CCCompleteData);
			}

			Intent intnt = new Intent(this, Main.class);
			intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// Reopens one page before the deleted one, or the first page when the first was deleted.
			CurrentTaskList_Position = Math.max(CurrentTaskList_Position - 1, 0);
			intnt.putExtra("current", CurrentTaskList_Position);
			intnt.putExtra("pager_pos_id", CompleteData.get(CurrentTaskList_Position).keySet().iterator().next().id);
			overridePendingTransition(0, 0);
			startActivity(intnt);
			overridePendingTransition(0, 0);
			finish();

			LOAD_MENUS = true;

			// dismiss comes after finish, so the dialog is closed before the activity goes.
			dialog.dismiss();
		} catch (Exception ex) {
			// Any exception in the steps above, such as reading a page index that no longer
			// exists, ends here with the dialog closed and a toast.
			ex.printStackTrace();
			dialog.dismiss();
			Toast.makeText(
					this,
					"This is your default TaskList, so you can't delete it.",
					Toast.LENGTH_LONG).show();
		}

	}

	void showCreateEditDialog(boolean CrtEd, int pos) {
		// With data both create and edit open MyDialogFragment; without data only create is
		// allowed.
		if (CompleteData != null) {
			DialogFragment newFragments = MyDialogFragment.newInstances(CrtEd, pos);
			newFragments.show(getSupportFragmentManager(), "Create_AddTaskList_dialog");
			newFragments.setCancelable(true);
		} else if (CompleteData == null && !CrtEd) {
			DialogFragment newFragments = MyDialogFragment.newInstances(CrtEd, pos);
			newFragments.show(getSupportFragmentManager(), "Create_AddTaskList_dialog");
			newFragments.setCancelable(true);
		} else {
			Toast.makeText(getBaseContext(),
					getString(R.string.message_no_operation), Toast.LENGTH_SHORT).show();
		}
	}

private void removeCompleteTask(){
	
	try{
		//collect the id of every task list
		List<String> listItems_id = new ArrayList<String>();
		// listItems_id[k] is the id of page k, used as task_list_id of the queued deletions.
		for(int i=0; i<CompleteData.size(); i++ ){
			listItems_id.add(CompleteData.get(i).keySet().iterator().next().id);
		}
		
		List<HashMap<TaskList, List<TaskEntry>>> CCCompleteData = controller.getTasksCompleteData();
		// A map keyed by task id, so each task id is listed once for the reminder cleanup below.
		HashMap<String,String> clear_task_ids = new HashMap<String,String>();// task id -> task list id
		
		//Loop collects the completed tasks and their sub-tasks to delete from gotasks_tasks
		for(int k=0;k<listItems_id.size();k++){
			List<TaskEntry> list = CCCompleteData.get(k).values().iterator().next();
			
			 ArrayList<Integer> to_remove_list = new ArrayList<Integer>();
			 int pos=0;
			 while(pos<list.size()){
				/*	---------------
				*	Removing completed tasks.
				*	when a parent task is removed all its sub-tasks are also removed. 
				*	---------------
				*/
				TaskEntry tsk = list.get(pos);
				// A completed entry is queued with all deeper entries that follow it.
				if(tsk.getTask().status.equalsIgnoreCase("completed")){
					//WORKING ON PARENT
					int ins_pos = tsk.getPosition();

					//inserting parent task 'delete_task' data in sqlite 'processtask_data'
					String c3 = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
					SQLiteStatement stmt3 = db.compileStatement(c3);
					stmt3.bindString(1, "delete_task");
					stmt3.bindString(2, listItems_id.get(k));
					stmt3.bindString(3, tsk.getTask().id);
					stmt3.bindString(4, "");
					stmt3.bindString(5, ""+new Date().getTime());
					stmt3.execute(); 
					stmt3.close();
					clear_task_ids.put(tsk.getTask().id, listItems_id.get(k));
						to_remove_list.add(pos);
						//Removing the sub-tasks of the completed task
						if(pos+1<list.size()){
						for (int l = pos+1; l < list.size(); l++) {
							if (list.get(l).getPosition()<= ins_pos) {
								break;
							}
							//inserting child task 'delete_task' data in sqlite 'processtask_data'
							String c = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
							SQLiteStatement stmt = db.compileStatement(c);
							stmt.bindString(1, "delete_task");
							stmt.bindString(2, listItems_id.get(k));
							stmt.bindString(3, list.get(l).getTask().id);
							stmt.bindString(4, "");
							stmt.bindString(5, ""+new Date().getTime());
							stmt.execute();
							stmt.close();
								
								clear_task_ids.put(list.get(l).getTask().id, listItems_id.get(k));
							to_remove_list.add(l);
							pos++;	
						}		
					}
						//move past the completed task and its sub-tasks
						pos++;
					}else{
						
						//If not deleting simply increase list counter.
						pos++;
					}
			 }
			 // Indexes are collected in ascending order, and each removal shifts later ones down
			 // by one: [2, 3, 6] removes 2, then 3 - 1 = 2, then 6 - 2 = 4.
			 int rem_cnt=0;
			 //Remove the task to be deleted
			 for(int m=0; m<to_remove_list.size();m++){
					 CompleteData.get(k).values().iterator().next().remove(to_remove_list.get(m)-rem_cnt);
					 rem_cnt++;
			 }
			
		} 
		// Deletes the reminder rows of every removed task so the notification stops listing them.
		for (Map.Entry<String, String> entry : clear_task_ids.entrySet())
		{
		    String taskid = entry.getKey();
		    String tasklistid = entry.getValue();
		  //delete completed parent tasks and sub-tasks from gotasks_tasks
		   
		    db.execSQL("DELETE FROM gotasks_tasks WHERE task_id=? and task_list_id =?", new Object[] { taskid, tasklistid });
		}

		
		// Rebuild the notification first, then store the trimmed data and restart on the same
		// list.
		Update_notification(this);
		controller.CompleteData = null;
		controller.setTasksCompleteData(CompleteData);
		Set<TaskList> keySet = CompleteData.get(CurrentTaskList_Position).keySet();
		TaskList tk = keySet.iterator().next();
		Intent intnt = new Intent(this, Main.class);
		intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intnt.putExtra("current", CurrentTaskList_Position);
		intnt.putExtra("pager_pos_id", tk.id);
		overridePendingTransition(0, 0);
		startActivity(intnt);
		overridePendingTransition(0, 0);
		finish();
		  

		}
		catch(Exception e){
			e.printStackTrace();
			Toast.makeText(this,
					getResources().getString(R.string.error_processing),
					Toast.LENGTH_LONG).show();
		}
	
}
private void showCompletedTask(){

//collect the completed tasks of all task lists
List<TaskEntry> completedTasks = new ArrayList<TaskEntry>();
List<String> completedTaskTitles = new ArrayList<String>();

for(HashMap<TaskList, List<TaskEntry>> map : CompleteData) {
	for(Map.Entry<TaskList, List<TaskEntry>> taskEntry : map.entrySet()) {
		if(taskEntry.getValue()!=null){
			for(TaskEntry e:taskEntry.getValue()){
				if(e.getTask().status.equalsIgnoreCase("completed")){
					completedTaskTitles.add(e.getTask().title);
					completedTasks.add(e);
				}
			}
		}
	}
}

// Kept in the controller alongside the titles shown in the dialog.
controller.completedTasks = completedTasks;//put in controller
controller.completedTaskTitles = completedTaskTitles;//put in controller
ListView completedTasksView = new ListView(this);
completedTasksView.setAdapter(new CompletedTaskAdapter(this, R.layout.textview, completedTaskTitles));
org.holoeverywhere.app.AlertDialog.Builder builder = new org.holoeverywhere.app.AlertDialog.Builder(this);
builder.setIcon(R.drawable.btn_check_on_focused_holo_light);
builder.setTitle(getString(R.string.title_completed_tasks));
builder.setView(completedTasksView);
builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
        }
});

builder.setPositiveButton(R.string.title_remove_completed_tasks,new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        	// Removing completed tasks here runs the same removeCompleteTask path as the menu
        	// item.
        	removeCompleteTask();
        	dialog.dismiss();
        }
});
org.holoeverywhere.app.AlertDialog alert = builder.create();
alert.show();
}

private void onLoadAgain(){
	
	// Sets "ini" so the restarted onCreate fetches; with cached data the cache is dropped and the
	// current list's id is passed so its page is shown again.
	if(Utils.connectivity(this)){
		savePreferences("ini", true);
		if(controller.CompleteData!=null){
			controller.CompleteData = null;
			Set<TaskList> keySet = CompleteData.get(CurrentTaskList_Position).keySet();
			TaskList taskList =keySet.iterator().next();
			Intent i = new Intent(this,Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			i.putExtra("pager_pos", CurrentTaskList_Position);
			i.putExtra("pager_pos_id", taskList.id);
			overridePendingTransition(0, 0);
			startActivity(i);
			overridePendingTransition(0, 0);
			finish();
		}
		else {
			// Without cached data there is no page to remember, so Main just restarts.
			Intent i = new Intent(this,Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			overridePendingTransition(0, 0);
			startActivity(i);
			overridePendingTransition(0, 0);
			finish();
		}
	}else{
		Toast.makeText(getBaseContext(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
	}
}

// The URL shortener that makes the share link; the start command and tests point it at a stand-in.
static String SHORTENER_URL = "https://www.googleapis.com/urlshortener/v1/url";

// Shares the current list's title and its task titles as plain text, with a shortened store link
// unless the signature preference is set.
public void shareIt() { 
	try {
		
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		boolean signature_checkbox = preferences.getBoolean("signature_checkbox_preference", false);
		JSONObject JsonObject = null;
		if(!signature_checkbox){// short link is appended unless the checkbox is set
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
				// get() waits on the calling thread for the shortener's JSON reply; its "id" field
				// is appended as the link.
				JsonObject = new JSONPostURLandDATA(SHORTENER_URL,
				"{\"longUrl\": \"https://play.google.com/store/apps/details?id=com.torronex.gotasks\"}").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]).get();
				
			} else {// below android 3.0
				JsonObject = new JSONPostURLandDATA(SHORTENER_URL,
				"{\"longUrl\": \"https://play.google.com/store/apps/details?id=com.torronex.gotasks\"}").execute(new String[0]).get();
			}
		}
		Set<TaskList> keySet = CompleteData.get(CurrentTaskList_Position).keySet();
		
		if(keySet.iterator().next()!=null){
			TaskList taskList =keySet.iterator().next();
			Collection<List<TaskEntry>> values = CompleteData.get(CurrentTaskList_Position).values();
			String Share_Title = taskList.title;
			StringBuilder builder = new StringBuilder();
			// Each task becomes a "- title" line; deleteCharAt drops the last newline, so two
			// tasks give "- A\n- B".
			if(values.iterator().next()!=null && !values.iterator().next().isEmpty()){
				List<TaskEntry> taskEntryList = new ArrayList<TaskEntry>(values.iterator().next());
				for(int i=0; i<taskEntryList.size();i++){
					builder.append("- "+taskEntryList.get(i).getTask().title+"\n");
				}
				builder.deleteCharAt(builder.length()-1);
			}else{
				// An empty list is shared with a single placeholder line.
				builder.append("- my task list");
			}
			
			share.putExtra(Intent.EXTRA_SUBJECT, Share_Title);
			share.putExtra(Intent.EXTRA_TEXT,
			Share_Title + "\n"+
			builder +
			((!signature_checkbox)?
					("\n\n"+ getString(R.string.shared_by_gotasks) + " : " +  JsonObject.getString("id")):
					""));
		}
		else{
			share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shared_by_gotasks_subject));
			share.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_by_gotasks_text) + " : " +  JsonObject.getString("id"));
		}
		
		// The chooser lets the user pick which app receives the text.
		startActivity(Intent.createChooser(share, "Share Tasks!")); 
	} catch (InterruptedException e) {
		e.printStackTrace();
	} catch (ExecutionException e) {
		e.printStackTrace();
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
}

@Override
protected void onDestroy() {
	// The sync button's timer ends with this screen, as each restart starts its own.
	timer.cancel();
	super.onDestroy();
}

@Override
public void onBackPressed() {
	// Back marks "ini" so the next launch loads from the server instead of from cached data.
	savePreferences("ini", true);
	finish();
}

private void savePreferences(String k, boolean v){
	// Writes into the default preferences through the editor created in onCreate.
	editor.putBoolean(k, v);
	editor.commit();
}

	/**
	 * Replays the oldest pending offline operation from processtask_data
	 * against the Google Tasks service and removes it once it succeeded.
	 */
	public static void sendDetailsToServer(Context context) {

		Log.e("OMG", "It's Entered");

		try {

			if (Utils.connectivity(context)) {

				// fragment_taskService is set when a TaskListFragment creates its view; until then
				// nothing is replayed.
				if (TaskListFragment.fragment_taskService == null) {
					Log.d("Frg_task", "null");
				}

				// Opens the database from the saved context when this runs before any Main has set
				// db.
				if (db == null) {

					if (Mcontext != null) {

						try {
							PackageInfo pInfo = Mcontext.getPackageManager()
									.getPackageInfo(
											Mcontext.getPackageName(), 0);
							DatabaseHelper dbHelper = new DatabaseHelper(
									Mcontext, pInfo.versionCode);
							db = dbHelper.getWritableDatabase();

						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

					}
				}

				if (TaskListFragment.fragment_taskService != null
						&& TaskListFragment.fragment_taskService.tasks != null
						&& db != null) {

					Cursor c5 = db.rawQuery(
							"SELECT count(*) FROM processtask_data", null);
					int Count = 0;
					if (c5 != null) {
						if (c5.moveToFirst()) {
							do {
								Count = c5.getInt(c5
										.getColumnIndex("count(*)"));
							} while (c5.moveToNext());
						}
					}

					c5.close();

					if (Count > 0) {

						// Fields start empty so a row whose cursor yields nothing still reaches
						// the branches below with non-null text.
						String process_title = "", task_list_id = "", task_id = "", previous_taks_id = "", date_time = "", row_id = "";

						// Only the oldest row by date_time (then rowid) is replayed per call, so
						// operations reach the server in the order they were queued. Draining the
						// queue takes one call per row.
						Cursor c1 = db
								.rawQuery(
										"SELECT process_title,task_list_id,task_id,previous_taks_id,date_time,rowid FROM processtask_data ORDER BY date_time ASC, rowid ASC LIMIT 1",
										null);

						if (c1 != null) {
							if (c1.moveToFirst()) {
								process_title = c1.getString(c1
										.getColumnIndex("process_title"));
								task_list_id = c1.getString(c1
										.getColumnIndex("task_list_id"));
								task_id = c1.getString(c1
										.getColumnIndex("task_id"));
								previous_taks_id = c1
										.getString(c1
												.getColumnIndex("previous_taks_id"));
								date_time = c1.getString(c1
										.getColumnIndex("date_time"));
								row_id = c1.getString(c1.getColumnIndex("rowid"));
							}
						}

						c1.close();
						// Each stored id may be a temporary one: check_id maps it through
						// old_new_id, then check_random_id maps the result through
						// random_google_ids; ids with no mapping pass through unchanged.
						if (task_list_id != null)
							task_list_id = check_random_id(check_id(task_list_id));
						if (task_id != null)
							task_id = check_random_id(check_id(task_id));
						if (previous_taks_id != null) {
							previous_taks_id = check_random_id(check_id(previous_taks_id));
						}

						// drag moves a task after the given previous task; an empty previous
						// becomes null, which the Tasks move puts first.
						if (process_title.equals("drag")) {

							if (previous_taks_id.trim().equals("")) {
								previous_taks_id = null;
							}
							Tasks.TasksOperations.Move request = TaskListFragment.fragment_taskService.tasks
									.move(task_list_id, task_id);

							request.previous = previous_taks_id;

							// A non-null result means the move was applied, so the row is removed;
							// otherwise the row stays and PingService is started.
							Task result = request.execute();

							if (result != null) {

								// Rows queued in the same millisecond share date_time, so the
								// replayed row is removed by its rowid as well.
								String q = "DELETE FROM processtask_data WHERE date_time = '"
										+ date_time + "' AND rowid = ?";
								db.execSQL(q, new Object[] { row_id });

							}

							else {

								Log.v("else--", "else");

								Intent mServiceIntent = new Intent(context,
										PingService.class);
								mServiceIntent
										.setAction("com.torronex.gotask.pingme.ACTION_PING");
								context.startService(mServiceIntent);
							}

						} else if (process_title.equals("un_indent_move")) {

							if (previous_taks_id.trim().equals("")) {
								previous_taks_id = null;
							}
							Tasks.TasksOperations.Move request = TaskListFragment.fragment_taskService.tasks
									.move(task_list_id, task_id);

							request.previous = previous_taks_id;

							Task result = request.execute();

							if (result != null) {
								String q = "DELETE FROM processtask_data WHERE date_time = '"
										+ date_time + "' AND rowid = ?";
								db.execSQL(q, new Object[] { row_id });

							}

						} else if (process_title.equals("un_indent_parent")) {

							if (previous_taks_id.trim().equals("")) {
								previous_taks_id = null;
							}

							Tasks.TasksOperations.Move request;

							// A payload of the form parent#-HPSoft-#previous sets both the new
							// parent and the sibling to follow; a plain id only sets the parent.
							if (previous_taks_id != null && previous_taks_id.contains("#-HPSoft-#")) {
								String[] temp = previous_taks_id
										.split("#-HPSoft-#");

								request = TaskListFragment.fragment_taskService.tasks
										.move(task_list_id, task_id);

								request.parent = check_random_id(check_id(temp[0]));
								request.previous = check_random_id(check_id(temp[1]));
							}

							else {
								request = TaskListFragment.fragment_taskService.tasks
										.move(task_list_id, task_id);

								request.parent = previous_taks_id;

							}

							Task result = request.execute();

							if (result != null) {

								String q = "DELETE FROM processtask_data WHERE date_time = '"
										+ date_time + "' AND rowid = ?";
								db.execSQL(q, new Object[] { row_id });

							}

						} else if (process_title.equals("indent_move")) {

							if (previous_taks_id.trim().equals("")) {
								previous_taks_id = null;
							}
							Tasks.TasksOperations.Move request = TaskListFragment.fragment_taskService.tasks
									.move(task_list_id, task_id);

							request.parent = previous_taks_id;

							Task result = request.execute();

							if (result != null) {
								String q = "DELETE FROM processtask_data WHERE date_time = '"
										+ date_time + "' AND rowid = ?";
								db.execSQL(q, new Object[] { row_id });

							}

						}

						else if (process_title.equals("indent_parent")) {

							if (previous_taks_id.trim().equals("")) {
								previous_taks_id = null;
							}

							Tasks.TasksOperations.Move request;

							if (previous_taks_id != null && previous_taks_id.contains("#-HPSoft-#")) {
								String[] temp = previous_taks_id
										.split("#-HPSoft-#");

								request = TaskListFragment.fragment_taskService.tasks
										.move(task_list_id, task_id);

								request.parent = check_random_id(check_id(temp[0]));
								request.previous = check_random_id(check_id(temp[1]));
							}

							else {
								request = TaskListFragment.fragment_taskService.tasks
										.move(task_list_id, task_id);

								request.parent = previous_taks_id;

							}

							Task result = request.execute();

							if (result != null) {
								String q = "DELETE FROM processtask_data WHERE date_time = '"
										+ date_time + "' AND rowid = ?";
								db.execSQL(q, new Object[] { row_id });

							}

						}

						else if (process_title.equals("move_as_main_task")) {

							if (previous_taks_id.trim().equals("")) {
								previous_taks_id = null;
							}

							Tasks.TasksOperations.Move request = TaskListFragment.fragment_taskService.tasks
									.move(task_list_id, task_id);

							request.previous = previous_taks_id;

							Task result = request.execute();

							if (result != null) {
								String q = "DELETE FROM processtask_data WHERE date_time = '"
										+ date_time + "' AND rowid = ?";
								db.execSQL(q, new Object[] { row_id });

							}

						}

						else if (process_title.equals("move_as_sub_task")) {

							if (previous_taks_id.trim().equals("")) {
								previous_taks_id = null;
							}
							Tasks.TasksOperations.Move request = TaskListFragment.fragment_taskService.tasks
									.move(task_list_id, task_id);

							request.parent = previous_taks_id;

							Task result = request.execute();

							if (result != null) {
								String q = "DELETE FROM processtask_data WHERE date_time = '"
										+ date_time + "' AND rowid = ?";
								db.execSQL(q, new Object[] { row_id });

							}

						}

						else if (process_title.equals("delete_task")) {

							Tasks.TasksOperations.Delete request = TaskListFragment.fragment_taskService.tasks
									.delete(task_list_id, task_id);

							request.execute();

							String q = "DELETE FROM processtask_data WHERE date_time = '"
									+ date_time + "' AND rowid = ?";
							db.execSQL(q, new Object[] { row_id });

						}

						else if (process_title.equals("check_uncheck")) {

							if (!previous_taks_id.trim().equals("")
									&& previous_taks_id.trim().length() > 0) {

								try {

									// Each field present in the JSON is copied; absent fields stay
									// null and are left out of the request.
									JSONObject task_json = new JSONObject(
											previous_taks_id);

									Task tsk = new Task();

									if (task_json.has("completed")) {
										if (task_json.get("completed") == null) {
											tsk.completed = null;
										} else {
											tsk.completed = (String) task_json
													.get("completed");
										}
									} else {
										tsk.completed = null;
									}

									if (task_json.has("deleted")) {

										if (task_json.get("deleted") == null) {
											tsk.deleted = null;
										} else {
											tsk.deleted = (Boolean) task_json
													.get("deleted");
										}

									} else {
										tsk.deleted = null;

									}

									if (task_json.has("due")) {
										if (task_json.get("due") == null) {
											tsk.due = null;
										} else {
											tsk.due = (String) task_json
													.get("due");
										}
									} else {
										tsk.due = null;
									}

									if (task_json.has("etag")) {
										if (task_json.get("etag") == null) {
											tsk.etag = null;
										} else {
											tsk.etag = (String) task_json
													.get("etag");
										}
									} else {
										tsk.etag = null;
									}

									if (task_json.has("hidden")) {
										if (task_json.get("hidden") == null) {
											tsk.hidden = null;
										} else {
											tsk.hidden = (Boolean) task_json
													.get("hidden");
										}
									} else {
										tsk.hidden = null;
									}

									if (task_json.has("id")) {
										if (task_json.get("id") == null) {
											tsk.id = null;
										} else {
											// The task's own id and, below, its parent may be
											// temporary, so they are translated like the row's
											// ids.
											tsk.id = check_random_id(check_id((String) task_json
													.get("id")));

										}
									} else {
										tsk.id = null;
									}

									if (task_json.has("kind")) {
										if (task_json.get("kind") == null) {
											tsk.kind = null;
										} else {
											tsk.kind = (String) task_json
													.get("kind");
										}
									} else {
										tsk.kind = null;
									}

									if (task_json.has("notes")) {
										if (task_json.get("notes") == null) {
											tsk.notes = null;
										} else {
											tsk.notes = (String) task_json
													.get("notes");
										}
									} else {
										tsk.notes = null;
									}

									if (task_json.has("parent")) {
										if (task_json.get("parent") == null) {
											tsk.parent = null;
										} else {
											tsk.parent = check_random_id(check_id((String) task_json
													.get("parent")));
										}
									} else {
										tsk.parent = null;
									}

									if (task_json.has("position")) {
										if (task_json.get("position") == null) {
											tsk.position = null;
										} else {
											tsk.position = (String) task_json
													.get("position");
										}
									} else {
										tsk.position = null;
									}

									if (task_json.has("selfLink")) {
										if (task_json.get("selfLink") == null) {
											tsk.selfLink = null;
										} else {
											tsk.selfLink = (String) task_json
													.get("selfLink");
										}
									} else {
										tsk.selfLink = null;
									}

									if (task_json.has("status")) {

										if (task_json.get("status") == null) {
											tsk.status = null;
										} else {
											tsk.status = (String) task_json
													.get("status");
										}
									} else {
										tsk.status = null;
									}

									if (task_json.has("title")) {
										if (task_json.get("title") == null) {
											tsk.title = null;
										} else {
											tsk.title = (String) task_json
													.get("title");
										}
									} else {
										tsk.title = null;
									}

									if (task_json.has("updated")) {
										if (task_json.get("updated") == null) {
											tsk.updated = null;
										} else {
											tsk.updated = (String) task_json
													.get("updated");
										}
									} else {
										tsk.updated = null;
									}

									TaskListFragment.fragment_taskService.tasks
											.update(task_list_id, task_id, tsk)
											.execute();

									String q = "DELETE FROM processtask_data WHERE date_time = '"
											+ date_time + "' AND rowid = ?";
									db.execSQL(q, new Object[] { row_id });

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						else if (process_title.equals("add_sub_task")) {

							if (!previous_taks_id.trim().equals("")
									&& previous_taks_id.trim().length() > 0) {

								try {

									JSONObject task_json = new JSONObject(
											previous_taks_id);

									Task tsk = new Task();

									if (task_json.has("completed")) {
										if (task_json.get("completed") == null) {
											tsk.completed = null;
										} else {
											tsk.completed = (String) task_json
													.get("completed");
										}
									} else {
										tsk.completed = null;
									}

									if (task_json.has("deleted")) {

										if (task_json.get("deleted") == null) {
											tsk.deleted = null;
										} else {
											tsk.deleted = (Boolean) task_json
													.get("deleted");
										}

									} else {
										tsk.deleted = null;

									}

									if (task_json.has("due")) {
										if (task_json.get("due") == null) {
											tsk.due = null;
										} else {
											tsk.due = (String) task_json
													.get("due");
										}
									} else {
										tsk.due = null;
									}

									if (task_json.has("etag")) {
										if (task_json.get("etag") == null) {
											tsk.etag = null;
										} else {
											tsk.etag = (String) task_json
													.get("etag");
										}
									} else {
										tsk.etag = null;
									}

									if (task_json.has("hidden")) {
										if (task_json.get("hidden") == null) {
											tsk.hidden = null;
										} else {
											tsk.hidden = (Boolean) task_json
													.get("hidden");
										}
									} else {
										tsk.hidden = null;
									}

									if (task_json.has("kind")) {
										if (task_json.get("kind") == null) {
											tsk.kind = null;
										} else {
											tsk.kind = (String) task_json
													.get("kind");
										}
									} else {
										tsk.kind = null;
									}

									if (task_json.has("notes")) {
										if (task_json.get("notes") == null) {
											tsk.notes = null;
										} else {
											tsk.notes = (String) task_json
													.get("notes");
										}
									} else {
										tsk.notes = null;
									}

									if (task_json.has("parent")) {
										if (task_json.get("parent") == null) {
											tsk.parent = null;
										} else {
											tsk.parent = check_random_id(check_id((String) task_json
													.get("parent")));
										}
									} else {
										tsk.parent = null;
									}

									if (task_json.has("position")) {
										if (task_json.get("position") == null) {
											tsk.position = null;
										} else {
											tsk.position = (String) task_json
													.get("position");
										}
									} else {
										tsk.position = null;
									}

									if (task_json.has("selfLink")) {
										if (task_json.get("selfLink") == null) {
											tsk.selfLink = null;
										} else {
											tsk.selfLink = (String) task_json
													.get("selfLink");
										}
									} else {
										tsk.selfLink = null;
									}

									if (task_json.has("status")) {

										if (task_json.get("status") == null) {
											tsk.status = null;
										} else {
											tsk.status = (String) task_json
													.get("status");
										}
									} else {
										tsk.status = null;
									}

									if (task_json.has("title")) {
										if (task_json.get("title") == null) {
											tsk.title = null;
										} else {
											tsk.title = (String) task_json
													.get("title");
										}
									} else {
										tsk.title = null;
									}

									if (task_json.has("updated")) {
										if (task_json.get("updated") == null) {
											tsk.updated = null;
										} else {
											tsk.updated = (String) task_json
													.get("updated");
										}
									} else {
										tsk.updated = null;
									}

									// The JSON id is the temporary id given locally, which
									// updateTable replaces with the id the server returned.
									String dummy_id = (String) task_json
											.get("id");

									Task result = TaskListFragment.fragment_taskService.tasks
											.insert(task_list_id, tsk)
											.execute();

									String q = "DELETE FROM processtask_data WHERE date_time = '"
											+ date_time + "' AND rowid = ?";
									db.execSQL(q, new Object[] { row_id });

									updateTable(result.id, dummy_id);

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						else if (process_title.equals("set_sub_task_parent")) {

							if (task_id.length() > 0
									&& !(task_id.trim()
											.contains("#-HPSoft-#"))) {

								if (previous_taks_id.trim().equals("")) {
									previous_taks_id = null;
								}
								Tasks.TasksOperations.Move request = TaskListFragment.fragment_taskService.tasks
										.move(task_list_id, task_id);

								request.parent = previous_taks_id;

								Task result = request.execute();

								if (result != null) {
									String q = "DELETE FROM processtask_data WHERE date_time = '"
											+ date_time + "' AND rowid = ?";
									db.execSQL(q, new Object[] { row_id });
								}

							}

						}

						else if (process_title.equals("move_tasklists")) {

							if (previous_taks_id.trim().equals("")) {
								previous_taks_id = null;
							}

							Task task_get = TaskListFragment.fragment_taskService.tasks
									.get(check_random_id(check_id(task_list_id.split("new_task_id")[0])),
											task_id).execute();

							// Clearing the id makes the insert create a new task instead of
							// reusing the old one.
							task_get.id = null;

							Log.v("task_get--", "" + task_get);

							Task result = taskService.tasks.insert(
									previous_taks_id, task_get).execute();

							TaskListFragment.fragment_taskService.tasks.delete(
									check_random_id(check_id(task_list_id
											.split("new_task_id")[0])),
									task_id).execute();

							String q = "DELETE FROM processtask_data WHERE date_time = '"
									+ date_time + "' AND rowid = ?";
							db.execSQL(q, new Object[] { row_id });

							// Records temporary id → new server id so check_random_id translates
							// later rows that name it.
							String c = "INSERT INTO random_google_ids (random_id,google_id) VALUES (?,?)";
							SQLiteStatement stmt = db.compileStatement(c);
							stmt.bindString(1, check_random_id(check_id(task_list_id
									.split("new_task_id")[1])));
							stmt.bindString(2, result.id);

							stmt.execute();

							updateTable(
									result.id,
									check_random_id(check_id(task_list_id
											.split("new_task_id")[1])));

						}

						else if (process_title.equals("move_tasklists_sub")) {

							if (previous_taks_id.trim().equals("")) {
								previous_taks_id = null;
							}

							Tasks.TasksOperations.Move request;

							if (previous_taks_id.contains("#-HPsoft-#")) {
								String[] temp = previous_taks_id
										.split("#-HPsoft-#");

								request = TaskListFragment.fragment_taskService.tasks
										.move(task_list_id, task_id);

								request.parent = check_random_id(check_id(temp[0]));
								request.previous = check_random_id(check_id(temp[1]));
							}

							else {
								request = TaskListFragment.fragment_taskService.tasks
										.move(task_list_id, task_id);

								request.parent = check_random_id(check_id(previous_taks_id));

							}
							Task result = request.execute();

							if (result != null) {
								String q = "DELETE FROM processtask_data WHERE date_time = '"
										+ date_time + "' AND rowid = ?";
								db.execSQL(q, new Object[] { row_id });
							}

						}

						else if (process_title.equals("update_tasklist")) {

							if (previous_taks_id.trim().equals("")) {
								previous_taks_id = null;
							}

							TaskList tttkkk = TaskListFragment.fragment_taskService.tasklists
									.get(task_list_id).execute();
							tttkkk.title = previous_taks_id;

							// The fetched list, its title replaced, is sent back under its own id.
							TaskList result = TaskListFragment.fragment_taskService.tasklists
									.update(task_list_id, tttkkk).execute();

							if (result != null) {
								String q = "DELETE FROM processtask_data WHERE date_time = '"
										+ date_time + "' AND rowid = ?";
								db.execSQL(q, new Object[] { row_id });
							}

						} else if (process_title.equals("delete_tasklist")) {

							TaskListFragment.fragment_taskService.tasklists
									.delete(task_list_id).execute();

							String q = "DELETE FROM processtask_data WHERE date_time = '"
									+ date_time + "' AND rowid = ?";
							db.execSQL(q, new Object[] { row_id });

						} else if (process_title.equals("add_multiple_task")) {

							if (previous_taks_id.trim().equals("")) {
								previous_taks_id = null;
							}

							String[] task_content_array = previous_taks_id
									.split("#-HPsoft-#");

							Task task = new Task();

							task.title = task_content_array[0];
							task.status = task_content_array[1];
							task.completed = null;
							task.notes = null;

							if (!task_content_array[2].trim().equals("null")) {
								task.due = task_content_array[2];
							} else {
								task.due = null;
							}

							// The new server id replaces task_id, the temporary id, throughout the
							// queue and reminder tables.
							Task tsk1 = TaskListFragment.fragment_taskService.tasks
									.insert(task_list_id, task).execute();

							if (tsk1 != null) {

								String q = "DELETE FROM processtask_data WHERE date_time = '"
										+ date_time + "' AND rowid = ?";
								db.execSQL(q, new Object[] { row_id });

								Log.v("tsk1--", "" + tsk1.id);

								updateTable(tsk1.id, task_id);

							}

						}

						else if (process_title.equals("add_main_task")) {

							if (previous_taks_id.trim().equals("")) {
								previous_taks_id = null;
							}

							String[] task_content_array = previous_taks_id
									.split("#-HPsoft-#");

							Task task = new Task();

							if (!task_content_array[0].trim().equals("null")) {
								task.title = task_content_array[0];
							} else {
								task.title = null;
							}
							task.status = task_content_array[1];

							if (!task_content_array[2].trim().equals("null")) {
								task.notes = task_content_array[2];
							} else {
								task.notes = null;
							}

							if (!task_content_array[3].trim().equals("null")) {
								task.due = task_content_array[3];
							} else {
								task.due = null;
							}

							Task tsk1 = TaskListFragment.fragment_taskService.tasks
									.insert(task_list_id, task).execute();

							if (tsk1 != null) {

								String q = "DELETE FROM processtask_data WHERE date_time = '"
										+ date_time + "' AND rowid = ?";
								db.execSQL(q, new Object[] { row_id });

								Log.v("tsk1--", "" + tsk1.id);

								updateTable(tsk1.id, task_id);

							}

						} else if (process_title.equals("update_task")) {

							Task task_get = TaskListFragment.fragment_taskService.tasks
									.get(check_random_id(check_id(task_list_id)),
											task_id).execute();

							if (previous_taks_id.trim().equals("")) {
								previous_taks_id = null;
							}

							String[] task_content_array = previous_taks_id
									.split("#-HPsoft-#");

							// The markers "nulll" and "notNullButEmpty" clear a field: the title
							// and due date become null, the notes the empty string.
							if (task_content_array[0].trim().equals("nulll")
									|| task_content_array[0].trim().equals(
											"notNullButEmpty")) {
								task_get.title = null;
							} else {
								task_get.title = task_content_array[0];
							}

							task_get.status = task_content_array[1];

							if (task_content_array[2].trim().equals("nulll")
									|| task_content_array[2].trim().equals(
											"notNullButEmpty")) {
								task_get.notes = "";
							} else {
								task_get.notes = task_content_array[2];
							}

							if (task_content_array[3].trim().equals("nulll")
									|| task_content_array[3].trim().equals(
											"notNullButEmpty")) {
								task_get.due = null;
							} else {
								task_get.due = task_content_array[3];
							}

							// An open task must not keep its completion time, so completed is
							// cleared.
							if (task_get.status.equals("needsAction")) {
								task_get.completed = null;
							}

							Log.v("task_id--", "" + task_id);

							Log.v("task_get--", "" + task_get);

							Task result = TaskListFragment.fragment_taskService.tasks
									.update(check_random_id(check_id(task_list_id)),
											task_id, task_get).execute();

							if (result != null) {
								String q = "DELETE FROM processtask_data WHERE date_time = '"
										+ date_time + "' AND rowid = ?";
								db.execSQL(q, new Object[] { row_id });
							}

						} else if (process_title.equals("add_task_list")) {

							if (previous_taks_id.trim().equals("")) {
								previous_taks_id = null;
							}

							TaskList taskList = new TaskList();
							taskList.title = previous_taks_id;
							TaskList tl = TaskListFragment.fragment_taskService.tasklists
									.insert(taskList).execute();

							if (tl != null) {
								String q = "DELETE FROM processtask_data WHERE date_time = '"
										+ date_time + "' AND rowid = ?";
								db.execSQL(q, new Object[] { row_id });
								updateTable(tl.id, task_list_id);
							}
						}
					}

				}
			}
		}

		catch (IOException e) {

			e.printStackTrace();
			Log.e("catch--", "catch io");
			// A call that got no answer from the server keeps the queue for the next replay.
			if (!(e instanceof HttpResponseException))
				return;

			Intent mServiceIntent = new Intent(context, PingService.class);
			mServiceIntent.setAction("com.torronex.gotask.pingme.ACTION_PING");
			context.startService(mServiceIntent);

			// A refused call empties processtask_data, old_new_id and random_google_ids, after
			// PingService is started. No queued operation survives it.
			db.delete("processtask_data", null, null);
			db.delete("old_new_id", null, null);
			db.delete("random_google_ids", null, null);

		}

		catch (Exception e1) {
			e1.printStackTrace();
			Log.v("catch--", "catch");

			Intent mServiceIntent = new Intent(context, PingService.class);
			mServiceIntent.setAction("com.torronex.gotask.pingme.ACTION_PING");
			context.startService(mServiceIntent);

			db.delete("processtask_data", null, null);
			db.delete("old_new_id", null, null);
			db.delete("random_google_ids", null, null);

		}

	}

	// Replaces a temporary id with the server id in queued task and previous ids, fills
	// old_new_id.new_id, and renames reminder rows in both reminder tables.
	private static void updateTable(String correct_id, String firstPartId) 
	{
		String updateSQL = "UPDATE processtask_data SET task_id = ? WHERE task_id = ?";
		db.execSQL(updateSQL, new Object[]{correct_id, firstPartId});
		updateSQL = "UPDATE processtask_data SET previous_taks_id = ? WHERE previous_taks_id = ?";
		db.execSQL(updateSQL, new Object[]{correct_id, firstPartId});
		updateSQL = "UPDATE old_new_id SET new_id = ? WHERE old_id = ?";
		db.execSQL(updateSQL, new Object[]{correct_id, firstPartId});
		updateSQL = "UPDATE gotasks_tasks SET task_id = ? WHERE task_id = ?";
		db.execSQL(updateSQL, new Object[]{correct_id, firstPartId});
		updateSQL = "UPDATE gotasks_tasks_repeat SET task_id = ? WHERE task_id = ?";
		db.execSQL(updateSQL, new Object[]{correct_id, firstPartId});
	}


	private static String check_id(String id) 
	{
		// Returns the last matching new_id; an empty or null one returns the input: ("t1", "")
		// gives "t1", and after updateTable("g1", "t1") it gives "g1".
		String db_id ="";

		String query = "SELECT new_id FROM old_new_id WHERE old_id = ?";
			
		Cursor c = db.rawQuery(query, new String[]{id});
		if (c != null && c.moveToFirst())
		{
			do
			{
				
				db_id = c.getString(c.getColumnIndex("new_id"));
								
			} while (c.moveToNext());
		}
		
		c.close();

		if(db_id== null)
		{
			return id;
		}
		else
		{
			if(db_id.trim().length() <=0)
			{
				return id;
			}
			else
			{
				return db_id;
			}
		}
	}
	
	
	private static String check_random_id(String id) 
	{
		// Same lookup as check_id, but through random_google_ids, filled when a task is moved to
		// another list.
		String db_id ="";

		String query = "SELECT google_id FROM random_google_ids WHERE random_id = ?";
		
		Cursor c = db.rawQuery(query, new String[]{id});
		if (c != null && c.moveToFirst()) {
			do
			{
				
				db_id = c.getString(c.getColumnIndex("google_id"));
								
			} while (c.moveToNext());
		}
		
		c.close();

		if(db_id== null)
		{
			return id;
		}
		else
		{
			if(db_id.trim().length() <=0)
			{
				return id;
			}
			else
			{
				return db_id;
			}
		}
	}
	
	// Results come here because the fragments call fa.startActivityForResult, which reports to the
	// activity.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == ADD_MAIN_TASK_RESULT_CODE)
		{
			if ((resultCode == RESULT_OK)) 
			{
				Log.v("onActivity--","Result "+ADD_MAIN_TASK_RESULT_CODE);
				if(main_task_entry!=null)
				{
					CompleteData = controller.getTasksCompleteData();
						
						// post starts at the current page and becomes the index of the list whose
						// id equals main_tasklist_id, if any.
						int post = CurrentTaskList_Position;

						for (int i = 0; i < CompleteData.size(); i++) 
						{
							if(main_tasklist_id.equals(CompleteData.get(i).keySet().iterator().next().id))
							{
								post = i;
							}
						}
						
						// The restart reopens the page that was current, while the task was added
						// to the list at post.
						Set<TaskList> keySet = CompleteData.get(CurrentTaskList_Position).keySet();
						TaskList new_taskList = keySet.iterator().next();
						
						CompleteData.get(post).values().iterator().next().add(0,main_task_entry);
						
						Log.v("main_task_entry",main_task_entry.getTask().due+"");
						
						controller.CompleteData=null;
						controller.setTasksCompleteData(CompleteData);
						
						if(controller.getTasksTempCompleteData()!=null)
						{
							ArrayList<HashMap<TaskList, List<TaskEntry>>> CCCompleteData = controller.getTasksTempCompleteData();
							CCCompleteData.get(post).values().iterator().next().add(0, main_task_entry);
							controller.setTasksTempCompleteData(CCCompleteData);
						}
						
						Task task = main_task_entry.getTask();
					
						if(task.due != null && task.status.equals("needsAction"))
						{
							String vDate = task.due;
							
							SimpleDateFormat mdyFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss.SSS");
							Date parsed;
							
							try
							{
								parsed = mdyFormat.parse(vDate);
								mdyFormat = new SimpleDateFormat("yyyy-MM-dd");
								vDate = mdyFormat.format(parsed);
								
							}
							catch (ParseException e) 
							{
								e.printStackTrace();
							}
							
							Log.v("AddUpdateTask.Temp_time",AddUpdateTask.Temp_time+"");
							
							String c3 = "INSERT INTO gotasks_tasks (task_list_id,task_id,task_title,task_notes,task_status,due_date_remainder) VALUES (?,?,?,?,?,?)";
							
							SQLiteStatement stmt12 = db.compileStatement(c3);
							stmt12.bindString(1, main_tasklist_id);
							stmt12.bindString(2, task.id);
							stmt12.bindString(3, task.title);
							stmt12.bindString(4, task.notes==null?"":task.notes);
							stmt12.bindString(5, task.status);
							// Temp_time holds HH:mm, so ":00" completes the seconds; without it
							// the reminder uses 06:00:00.
							stmt12.bindString(6, vDate+" "+(AddUpdateTask.Temp_time==null?"06:00:00":AddUpdateTask.Temp_time+":00"));
							stmt12.execute();
							
							Update_notification(Main.this);
						}
						
						Intent intnt = new Intent(Main.this,Main.class);
						intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intnt.putExtra("current", CurrentTaskList_Position);
						intnt.putExtra("pager_pos_id", new_taskList.id);
						
						overridePendingTransition(0, 0);
						startActivity(intnt);
						overridePendingTransition(0, 0);
						
						finish();
				}
			} 
		}
		else if(requestCode ==UPDATE_TASK_RESULT_CODE)
		{
			if ((resultCode == RESULT_OK)) 
			{
				Log.v("onActivity--","Result "+UPDATE_TASK_RESULT_CODE);
				if(update_task_entry!=null)
				{
					CompleteData = controller.getTasksCompleteData();
					
					TaskList new_taskList = CompleteData.get(CurrentTaskList_Position).keySet().iterator().next(); 
					
					Log.v("controller.selectedTask.due--",controller.selectedTask.due+"");
					// update_task_pos indexes the entry on the current page, and the edited fields
					// are copied into its Task.
					CompleteData.get(CurrentTaskList_Position).values().iterator().next().get(update_task_pos).getTask().title = controller.selectedTask.title;
					CompleteData.get(CurrentTaskList_Position).values().iterator().next().get(update_task_pos).getTask().status = controller.selectedTask.status;
					CompleteData.get(CurrentTaskList_Position).values().iterator().next().get(update_task_pos).getTask().notes = controller.selectedTask.notes;
					CompleteData.get(CurrentTaskList_Position).values().iterator().next().get(update_task_pos).getTask().due = controller.selectedTask.due;
					
					controller.CompleteData=null;
					controller.setTasksCompleteData(CompleteData);
					
					if(controller.getTasksTempCompleteData()!=null)
					{
						ArrayList<HashMap<TaskList, List<TaskEntry>>> CCCompleteData = controller.getTasksTempCompleteData();
						CCCompleteData.get(CurrentTaskList_Position).values().iterator().next().get(update_task_pos).getTask().title = controller.selectedTask.title;
						CCCompleteData.get(CurrentTaskList_Position).values().iterator().next().get(update_task_pos).getTask().status = controller.selectedTask.status;
						CCCompleteData.get(CurrentTaskList_Position).values().iterator().next().get(update_task_pos).getTask().notes = controller.selectedTask.notes;
						CCCompleteData.get(CurrentTaskList_Position).values().iterator().next().get(update_task_pos).getTask().due = controller.selectedTask.due;
						
						controller.setTasksTempCompleteData(CCCompleteData);
					}
					
					if(controller.selectedTask.due != null && controller.selectedTask.status.equals("needsAction"))
					{
						String vDate = controller.selectedTask.due;
							
						SimpleDateFormat mdyFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss.SSS");
						Date parsed;
							
						try
						{
							parsed = mdyFormat.parse(vDate);
							mdyFormat = new SimpleDateFormat("yyyy-MM-dd");
							
							vDate = mdyFormat.format(parsed);
						}
						catch (ParseException e) 
						{
							e.printStackTrace();
						}
						
						// Counting rows with the task id decides whether the reminder row is
						// inserted or updated.
						int total = 0;
						Cursor c1 = db.rawQuery("SELECT count(*) FROM gotasks_tasks WHERE task_id = ?",new String[]{controller.selectedTask.id});
						if (c1 != null && c1.moveToFirst())
						{
							do
							{
								
								total = c1.getInt(c1.getColumnIndex("count(*)"));
												
							} while (c1.moveToNext());
						}
						c1.close();
						
						if(total==0)
						{
							String c3 = "INSERT INTO gotasks_tasks (task_list_id,task_id,task_title,task_notes,task_status,due_date_remainder) VALUES (?,?,?,?,?,?)";
							SQLiteStatement stmt12 = db.compileStatement(c3);
							stmt12.bindString(1, new_taskList.id);
							stmt12.bindString(2, controller.selectedTask.id);
							stmt12.bindString(3, controller.selectedTask.title);
							stmt12.bindString(4, controller.selectedTask.notes==null?"":controller.selectedTask.notes);
							stmt12.bindString(5, controller.selectedTask.status);
							stmt12.bindString(6, vDate+" "+(AddUpdateTask.Temp_time==null?"06:00:00":AddUpdateTask.Temp_time+":00"));
							stmt12.execute();
						}
						else
						{
							String c3 = "UPDATE gotasks_tasks set task_title = ?,task_notes = ?,task_status = ?,due_date_remainder = ? WHERE task_id = ? and task_list_id = ?";
							SQLiteStatement stmt12 = db.compileStatement(c3);
							stmt12.bindString(1, controller.selectedTask.title);
							stmt12.bindString(2, controller.selectedTask.notes==null?"":controller.selectedTask.notes);
							stmt12.bindString(3, controller.selectedTask.status);
							stmt12.bindString(4, vDate+" "+(AddUpdateTask.Temp_time==null?"06:00:00":AddUpdateTask.Temp_time+":00"));
							stmt12.bindString(5, controller.selectedTask.id);
							stmt12.bindString(6, new_taskList.id);
							stmt12.execute();
						}
						
						Update_notification(Main.this);
					}
					
					Intent intnt = new Intent(Main.this,Main.class);
					intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intnt.putExtra("current", CurrentTaskList_Position);
					intnt.putExtra("pager_pos_id", new_taskList.id);
					
					overridePendingTransition(0, 0);
					startActivity(intnt);
					overridePendingTransition(0, 0);
					
					finish();
					
				}
			}
		}
		else if (requestCode == ADD_SUB_TASK_RESULT_CODE)
		{
			if ((resultCode == RESULT_OK)) 
			{
				Log.v("onActivity--","Result "+ADD_SUB_TASK_RESULT_CODE);
				if(sub_task_entry!=null)
				{				
					CompleteData = controller.getTasksCompleteData();
				
					// selectedTaskEntry is the list the fragment gave to addSubTask; the new entry
					// goes in at sub_task_add_pos.
					controller.selectedTaskEntry.add(sub_task_add_pos,sub_task_entry);

					TaskList new_taskList = CompleteData.get(CurrentTaskList_Position).keySet().iterator().next();
					
					ArrayList<HashMap<TaskList, List<TaskEntry>>> sample_CCompleteData = controller.getTasksCompleteData();
					
					// The current page's map is replaced by a new one holding that list, so the
					// controller data shows the sub-task after the restart.
					sample_CCompleteData.remove(CurrentTaskList_Position);
					
					HashMap<TaskList, List<TaskEntry>> temp_hashmap_taskEntryList = new HashMap<TaskList, List<TaskEntry>>();
					temp_hashmap_taskEntryList.put(new_taskList, controller.selectedTaskEntry);
					
						
					sample_CCompleteData.add(CurrentTaskList_Position, temp_hashmap_taskEntryList);
						
					controller.CompleteData=null;
					controller.setTasksCompleteData(sample_CCompleteData);
					
					CompleteData = sample_CCompleteData;
										
					Task task = sub_task_entry.getTask();
					
					if(task.due != null && task.status.equals("needsAction"))
					{
						String vDate = task.due;
						
						SimpleDateFormat mdyFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss.SSS");
						Date parsed;
						
						try
						{
							parsed = mdyFormat.parse(vDate);
							mdyFormat = new SimpleDateFormat("yyyy-MM-dd");
							vDate = mdyFormat.format(parsed);
							
						}
						catch (ParseException e) 
						{
							e.printStackTrace();
						}
							
						
						String c3 = "INSERT INTO gotasks_tasks (task_list_id,task_id,task_title,task_notes,task_status,due_date_remainder) VALUES (?,?,?,?,?,?)";
						
						SQLiteStatement stmt12 = db.compileStatement(c3);
						stmt12.bindString(1, new_taskList.id);
						stmt12.bindString(2, task.id);
						stmt12.bindString(3, task.title);
						stmt12.bindString(4, task.notes==null?"":task.notes);
						stmt12.bindString(5, task.status);
						stmt12.bindString(6, vDate+" "+(AddUpdateTask.Temp_time==null?"06:00:00":AddUpdateTask.Temp_time+":00"));
						stmt12.execute();
							
						Update_notification(Main.this);
					}
						
					Intent intnt = new Intent(Main.this,Main.class);
					intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intnt.putExtra("current", CurrentTaskList_Position);
					intnt.putExtra("pager_pos_id", new_taskList.id);
						
					overridePendingTransition(0, 0);
					startActivity(intnt);
					overridePendingTransition(0, 0);
						
					finish();
					
				}
			}
		}			
	}

    // The wake lock keeps the CPU running while the replay makes network calls; finally releases
    // it even when the replay throws.
    public static class CheckAlarmManagerBroadcastReceiver extends BroadcastReceiver 
	 {

		 @Override
		 public void onReceive(Context context, Intent intent) 
		 {
			 PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			 PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GoTasks");
			 
			 //Acquire the lock
			 wl.acquire();
			 
			 try
			 {
				 sendDetailsToServer(context);
			 }
			 finally
			 {
				 //Release the lock
				 wl.release();
			 }
		 }    
	 }
   
    // Orders task lists by lower-cased title, so case does not affect the order of pages.
    public static class MyTitleSort implements Comparator<TaskList> 
    {
    	@Override 
    	public int compare(TaskList t1, TaskList t2) 
    	{
    		String tL1 = t1.title.toLowerCase();
    		String tL2 = t2.title.toLowerCase();
    		
    		return tL1.compareTo(tL2); 
    	} 
    }
    
    // Orders entries by lower-cased task title.
    public static class MyTitleAlphabeicalSort implements Comparator<TaskEntry> 
    {
    	@Override 
    	public int compare(TaskEntry t1, TaskEntry t2) 
    	{
    	    	
    		String tL1 = t1.getTask().title.toLowerCase();
    		String tL2 = t2.getTask().title.toLowerCase();
    		return tL1.compareTo(tL2); 
    	} 
    }

    public static class MyDueDateSort implements Comparator<TaskEntry>
    {
		@Override
		public int compare(TaskEntry t1, TaskEntry t2)
		{
			// Tasks without a due date sort last
			String tL1 = t1.getTask().due == null? "zyzzyva":t1.getTask().due.toLowerCase(); 
			String tL2 = t2.getTask().due == null? "zyzzyva":t2.getTask().due.toLowerCase(); 
			
			return tL1.compareTo(tL2);
		}
    	
    } 
    
    
    // Dialog for creating or renaming a task list; createEdit true means edit.
    @SuppressLint("NewApi")
	public static class MyDialogFragment extends DialogFragment
    {

    	/**
    	 * Arguments go in a Bundle so they survive the fragment being recreated.
    	 */
    	public static MyDialogFragment newInstances(boolean createEdit, int pos)
    	{
    		MyDialogFragment frag = new MyDialogFragment();
    		Bundle args = new Bundle();
    		args.putBoolean("createEdit", createEdit);
    		args.putInt("pos", pos);
    		frag.setArguments(args);
    		return frag;
    	}

    	@Override
    	public Dialog onCreateDialog(Bundle savedInstanceState) 
    	{
    		
    		AlertDialog.Builder builder =new AlertDialog.Builder(getActivity());
    		final boolean createEdit = getArguments().getBoolean("createEdit");
    		final int pos = getArguments().getInt("pos");
    		
    		// Reads the list at pos to prefill the title when editing.
    		CompleteData = controller.getTasksCompleteData();	
			Set<TaskList> keySet = CompleteData.get(pos).keySet();
			final TaskList tk = keySet.iterator().next();
    		
    		if(!createEdit)
    		{
    			builder.setTitle(getString(R.string.title_create_tasklist));
    		}
    		else
    		{
    			builder.setTitle(getString(R.string.title_edit_tasklist));
    		}
    		View view = getActivity().getLayoutInflater().inflate(R.layout.addnewtasklist,null);
                    	
    		builder.setView(view);
                    	                        
    		final EditText title = (EditText)view.findViewById(R.id.Title);
            		
    		if(createEdit)
    		{
    			title.setText(tk.title);
    		}
    		else
    		{
    			title.setText("");
    		}
                    	                        
    		final Button okButton = (Button)view.findViewById(R.id.Ok);
    		final Button cancelButton = (Button)view.findViewById(R.id.Cancel);
                    	
    		// The save listener receives the dialog, the field, the mode, the page index and the
    		// list.
    		okButton.setOnClickListener(new SaveTaskListListener(this, title, createEdit, pos, tk));
                            
    		cancelButton.setOnClickListener(new CancelTaskListListener(this));
            		
    		return builder.create();
    	}
    	
        @Override
        public void onDetach()
        {
            super.onDetach();

            // Clear the support library's child fragment manager so a re-attach starts clean
            try
            {
                Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(this, null);

            }
            catch (NoSuchFieldException e)
            {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }

    }
    
    // Dialog for picking the quick-add due date, with set and cancel buttons.
    @SuppressLint({"NewApi", "ValidFragment"})
	static class DueDateDialogFragment extends DialogFragment
	{
		static DueDateDialogFragment newInstances()
		{
			DueDateDialogFragment frag = new DueDateDialogFragment();
			return frag;
		}
		
		
		@Override
		public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) 
		{
			// Reuses the sort-by-due-date text as the dialog title.
			getDialog().setTitle(getString(R.string.menu_sort_mode_duedate));
			final View v  = inflater.inflate(R.layout.calendar, container, false);
			
			
			final Button okButton = (Button)v.findViewById(R.id.Set);
			final Button cancelButton = (Button)v.findViewById(R.id.Cancel);
			
			
			okButton.setOnClickListener(new QuickAddDueDateListener(this, v));
                    
			cancelButton.setOnClickListener(new QuickAddDueDateClearListener(this));
			    
			return v;
		}
        
        @Override
        public void onDetach()
        {
            super.onDetach();

            // Clear the support library's child fragment manager so a re-attach starts clean
            try
            {
                Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(this, null);

            }
            catch (NoSuchFieldException e)
            {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }

	// One page of the pager: a drag-sortable list of a single task list's entries, with handlers
	// that change the list and queue rows for the server.
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	public static class TaskListFragment extends SherlockFragment {
		public List<TaskEntry> taskEntryList;
		TaskList taskList;
		FragmentActivity fa = null;
		// Static copy of the application controller, set in onCreateView.
		public static ApplicationController controller;
		private View TaskListView = null;
		private TextView ShowMessage = null;
		public DragSortListView TaskActivitiesList = null;
		public TaskIndentAdapter adapter = null;
		// Static so sendDetailsToServer can replay through it; set in onCreateView.
		public static Tasks fragment_taskService = null;
		// Index of the entry the delete and share actions apply to.
		int sub_task_position;
		ActionMode mMode;
		ArrayList<TaskEntry> temp_taskentry_list = new ArrayList<TaskEntry>();
		private DragSortListView.DropListener onDragDrop = new TaskDropListener(this);
		private AdapterView.OnItemClickListener taskItemClickListener = new TaskItemClickListener(this);
		private AdapterView.OnItemLongClickListener taskItemLongClickListener = new TaskItemLongClickListener(this);
		private View.OnClickListener checkBoxClickListener = new CheckUncheckListener(this);

		// The list and entries are handed to the fragment by reference, without arguments.
		@SuppressLint("NewApi")
		public static Fragment newInstance(TaskList taskList,
				List<TaskEntry> taskEntryList) {
			TaskListFragment fr = new TaskListFragment();
			fr.taskList = taskList;
			fr.taskEntryList = taskEntryList;
			return fr;
		}

		// Handles a drag to an earlier index: queues a drag row naming the nearest top-level task
		// above the drop slot, then moves the entry and any descendants in the adapter.
		protected void fromBottomToTopDragDrop(List<TaskEntry> entryList,
				int from, int to) {
			int task_pos, cur_task_pos, next_pos = 0;
			String previousTaksId = "";
			if (entryList.get(from) != null) {
				TaskEntry taskEntry = entryList.get(from);
				task_pos = taskEntry.getPosition();
				Set<TaskList> keySet = CompleteData.get(
						CurrentTaskList_Position).keySet();
				TaskList new_taskList = keySet.iterator().next();

				int previousPos;
				// Moving down, the dragged entry is removed first so the slot at to holds the task
				// above; moving up, the task above is at to - 1.
				if (to > from)
					previousPos = to;
				else
					previousPos = to - 1;

				// When the task above is nested, the search walks back to the nearest top-level
				// entry, since the drag row moves the task among top-level tasks.
				if (previousPos >= 0) {
					if (entryList.get(previousPos).getPosition() != 0) {
						for (int k = previousPos; k >= 0; k--) {
							if (entryList.get(k).getPosition() == 0) {
								previousTaksId = entryList.get(k).getTask().id;
								k = 0;
								k = k - 1;
							}
						}
					} else {
						previousTaksId = entryList.get(previousPos).getTask().id;
					}
				}

				String c = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
				SQLiteStatement stmt = db.compileStatement(c);
				stmt.bindString(1, "drag");
				stmt.bindString(2, new_taskList.id);
				stmt.bindString(3, entryList.get(from).getTask().id);
				stmt.bindString(4, previousTaksId);
				stmt.bindString(5, "" + new Date().getTime());
				stmt.execute();
				stmt.close();

				// The next entry's depth decides whether the dragged task has children that must
				// move with it.
				if (from + 1 < taskEntryList.size() && from + 1 >= 0)
					next_pos = taskEntryList.get(from + 1).getPosition();
				else
					next_pos = 0;

				if (taskEntry.getPosition() == 0 && next_pos <= 0) {
					adapter.remove(taskEntry);
					adapter.insert(taskEntry, to);
				} else if (taskEntry.getPosition() == 0 && next_pos > 0) {
					// A top-level task moves with its children; ins_pos counts top-level entries
					// met, and the second one, the next sibling, stops the loop.
					int ins_pos = 0;
					int cnt = 0;
					while (from < entryList.size()
							&& (from + cnt) < entryList.size()) {

						TaskEntry nextEntry = entryList.get(from + cnt);

						if (nextEntry.getPosition() == 0) {
							ins_pos += 1;
						}

						if (ins_pos >= 2) {
							break;
						}
						adapter.remove(nextEntry);
						// Each entry goes to to + cnt, keeping the block's order; inserting before
						// from leaves the next block entry at from + cnt.
						adapter.insert(nextEntry, to + cnt);
						cnt++;

					}
				} else {
					// A nested task becomes top level: its depth drops to 0 and each descendant's
					// depth drops by the same amount, so depths 2, 3 become 0, 1.
					int ins_pos = 0;
					int cnt = 0;
					while (from < entryList.size()
							&& (from + cnt) < entryList.size()) {

						TaskEntry nextEntry = entryList.get(from + cnt);
						cur_task_pos = nextEntry.getPosition();

						// The block ends at a top-level entry, a shallower entry, or a second
						// entry at the dragged task's depth.
						if (nextEntry.getPosition() == 0
								|| task_pos > nextEntry.getPosition()) {
							break;
						} else if (task_pos == nextEntry.getPosition()) {
							ins_pos += 1;
							if (ins_pos >= 2) {
								break;
							}
							nextEntry.setPosition(0);
						} else {
							nextEntry.setPosition(cur_task_pos - task_pos);
						}

						adapter.remove(nextEntry);
						adapter.insert(nextEntry, to + cnt);
						cnt++;
					}
				}

			}
		}

		// Handles a drag to a later index, with the same previous-task rule and block moves as
		// fromBottomToTopDragDrop.
		protected void fromTopToBottomDragDrop(List<TaskEntry> entryList,
				int from, int to) {
			int new_pos = 0;
			if (entryList.get(from) != null) {
				TaskEntry taskEntry = entryList.get(from);
				int task_pos = taskEntry.getPosition();
				Set<TaskList> keySet = CompleteData.get(CurrentTaskList_Position)
						.keySet();
				TaskList new_taskList = keySet.iterator().next();
				int pos = to - 1;
				if (to > from) {
					pos = to;
				}

				String previous_task_id = "";
				if (pos >= 0) {
					if (entryList.get(pos).getPosition() != 0) {
						for (int i = pos; i >= 0; i--) {
							if (entryList.get(i).getPosition() == 0) {
								previous_task_id = entryList.get(i)
										.getTask().id;
								i = -1;
							}
						}
					} else {
						previous_task_id = entryList.get(pos).getTask().id;
					}
				}

				String c = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
				SQLiteStatement stmt = db.compileStatement(c);
				stmt.bindString(1, "drag");
				stmt.bindString(2, new_taskList.id);
				stmt.bindString(3, entryList.get(from).getTask().id);
				stmt.bindString(4, previous_task_id);
				stmt.bindString(5, new java.util.Date().getTime() + "");
				stmt.execute();
				stmt.close();

				int next_position = 0;
				if ((from + 1) < taskEntryList.size() && (from + 1) >= 0) {
					next_position = taskEntryList.get(from + 1).getPosition();
				}
				// each moved entry is removed, so the next one shifts into 'from'
				if (taskEntry.getPosition() == 0 && next_position <= 0) {
					adapter.remove(taskEntry);
					adapter.insert(taskEntry, to);
				} else if (taskEntry.getPosition() == 0 && next_position > 0) {
					// A top-level task and its children each go to index to; removing from leaves
					// the next block entry at from, so value stays put.
					for (int value = from; value < entryList.size();) {
						TaskEntry loopEntry = entryList.get(value);
						if (loopEntry.getPosition() == 0) {
							new_pos += 1;
						}
						if (new_pos >= 2) {
							value = entryList.size();
						} else {
							adapter.remove(loopEntry);
							adapter.insert(loopEntry, to);
						}
					}
				} else {
					// A nested task moves with its subtree, depths shifted so it becomes top
					// level; the loop ends when value is set past the end.
					for (int value = from; value < entryList.size();) {
						TaskEntry loopEntry = entryList.get(value);
						int loopEntry_position = loopEntry.getPosition();
						if (loopEntry.getPosition() == 0
								|| task_pos > loopEntry.getPosition()) {
							value = entryList.size();
						} else if (task_pos == loopEntry.getPosition()) {
							new_pos += 1;
							if (new_pos >= 2) {
								value = entryList.size();
							} else {
								loopEntry.setPosition(0);
								adapter.remove(loopEntry);
								adapter.insert(loopEntry, to);
							}
						} else {
							loopEntry.setPosition(loopEntry_position
									- task_pos);
							adapter.remove(loopEntry);
							adapter.insert(loopEntry, to);
						}
					}
				}
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			fa = super.getActivity();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			TaskListView = inflater.inflate(
					R.layout.task_list_view, container, false);
			ShowMessage = (TextView) TaskListView
					.findViewById(R.id.ShowMessage);
			TaskActivitiesList = (DragSortListView) TaskListView
					.findViewById(R.id.TaskActivitiesList);
			TaskActivitiesList.setFastScrollEnabled(true);
			TaskActivitiesList.setTextFilterEnabled(true);
			TaskActivitiesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			TaskActivitiesList.setBackgroundColor(Color.TRANSPARENT);
			TaskActivitiesList.setOnItemClickListener(taskItemClickListener);
			TaskActivitiesList
					.setOnItemLongClickListener(taskItemLongClickListener);
			TaskActivitiesList.setDropListener(onDragDrop);
			// The string resource holds escaped angle brackets; they are turned back into tags for
			// Html.fromHtml.
			String dfNoteText = getResources().getString(
					R.string.message_notask);
			dfNoteText = dfNoteText.replaceAll("&lt;", "<");
			dfNoteText = dfNoteText.replaceAll("&gt;", ">");
			ShowMessage.setText(Html.fromHtml(dfNoteText));
			ShowMessage.setVisibility(View.INVISIBLE);
			TaskActivitiesList.setVisibility(View.INVISIBLE);
			if (taskEntryList != null && taskEntryList.size() > 0) {
				ShowMessage.setVisibility(View.INVISIBLE);
				TaskActivitiesList.setVisibility(View.VISIBLE);
				TaskActivitiesList.setTag(taskList.id);
				// The own-order mode uses the indented row layout; the due and title sorts use the
				// other layout.
				if (Utils.SHORT_POSITION == 0) {
					adapter = new TaskIndentAdapter(fa,
							R.layout.indent_textview, taskEntryList,
							checkBoxClickListener);
				} else if (Utils.SHORT_POSITION != 0) {
					adapter = new TaskIndentAdapter(fa,
							R.layout.indent_textview_alpha_due, taskEntryList,
							checkBoxClickListener);
				}
				TaskActivitiesList.setAdapter(adapter);
			} else {
				ShowMessage.setVisibility(View.VISIBLE);
				TaskActivitiesList.setVisibility(View.INVISIBLE);
			}
			controller = (ApplicationController) fa.getApplication();
			// Gives the static replay a client once any page has been built.
			fragment_taskService = controller.getTasks();
			return TaskListView;
		}

		// Opens the task in AddUpdateTask mode 3; Main.onActivityResult writes the edits back
		// using the selected task in the controller.
		final void showTaskDetails(int selectedPosition) {
			controller.selectedTaskEntry = taskEntryList;
			TaskEntry taskEntry = taskEntryList.get(selectedPosition);
			controller.selectedTask = taskEntry.getTask();
			Intent intent = new Intent(fa, AddUpdateTask.class);
			intent.putExtra("mode", 3);
			intent.putExtra("task_list_position", CurrentTaskList_Position);
			intent.putExtra("task_position", selectedPosition);
			fa.startActivityForResult(intent, UPDATE_TASK_RESULT_CODE);
		}

		// Serialises every field of the task into JSON for the check_uncheck replay.
		// JSONObject.put with a null value stores nothing, so null fields are absent from the
		// text; on error the empty string is returned.
		public static String formJsonObjectStringOfTask(Task task) {
			JSONObject json_obj = new JSONObject();
			try {
				json_obj.put("completed", task.completed);
				json_obj.put("deleted", task.deleted);
				json_obj.put("due", task.due);
				json_obj.put("etag", task.etag);
				json_obj.put("hidden", task.hidden);
				json_obj.put("id", task.id);
				json_obj.put("jsonFactory", task.jsonFactory);
				json_obj.put("kind", task.kind);
				json_obj.put("notes", task.notes);
				json_obj.put("parent", task.parent);
				json_obj.put("position", task.position);
				json_obj.put("responseHeaders", task.responseHeaders);
				json_obj.put("selfLink", task.selfLink);
				json_obj.put("status", task.status);
				json_obj.put("title", task.title);
				json_obj.put("unknownFields", task.unknownFields);
				json_obj.put("updated", task.updated);
			} catch (JSONException e1) {
				e1.printStackTrace();
				return "";
			}
			return json_obj.toString().trim();
		}

		// Opens AddUpdateTask in mode 2 to add a sub-task under the selected entry.
		final void addSubTask(int selectedPosition) {
			controller.selectedTaskEntry = taskEntryList;
			TaskEntry taskEntry = taskEntryList.get(selectedPosition);
			controller.selectedTask = taskEntry.getTask();
			Intent intent = new Intent(fa, AddUpdateTask.class);
			intent.putExtra("mode", 2);
			intent.putExtra("task_list_position", CurrentTaskList_Position);
			intent.putExtra("parent_position_in_list", selectedPosition);
			fa.startActivityForResult(intent, ADD_SUB_TASK_RESULT_CODE);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			// Applies a returned sub-task to this fragment's list and stores the list in the
			// controller's data.
			if (requestCode == ADD_SUB_TASK_RESULT_CODE) {
				if (resultCode == RESULT_OK) {
					Log.e("onActivity--", "Result");
					if (sub_task_entry != null) {
						taskEntryList.add(sub_task_add_pos, sub_task_entry);
						adapter.notifyDataSetChanged();
						TaskActivitiesList.invalidateViews();
						TaskActivitiesList.invalidate();
						Set<TaskList> keySet = CompleteData.get(CurrentTaskList_Position)
								.keySet();
						TaskList new_taskList = keySet.iterator().next();
						ArrayList<HashMap<TaskList, List<TaskEntry>>> sample_CCompleteData = controller
								.getTasksCompleteData();
						sample_CCompleteData.remove(CurrentTaskList_Position);
						HashMap<TaskList, List<TaskEntry>> temp_hashmap_taskEntryList = new HashMap<TaskList, List<TaskEntry>>();
						temp_hashmap_taskEntryList.put(new_taskList,
								taskEntryList);
						sample_CCompleteData.add(CurrentTaskList_Position,
								temp_hashmap_taskEntryList);
						controller.CompleteData = null;
						controller.setTasksCompleteData(sample_CCompleteData);
						CompleteData = sample_CCompleteData;
					}
				}
			} else if (requestCode == UPDATE_TASK_RESULT_CODE) {
				if (resultCode == RESULT_OK) {
					Log.e("onActivity--", "Result");
				}
			}
		}

		// Asks before deleting the entry at sub_task_position.
		final void deleteTaskAlert() {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(fa);
				builder.setIcon(R.drawable.alert_dialog_icon);
				builder.setTitle(taskEntryList.get(sub_task_position).getTask().title);
				builder.setMessage(
						getResources().getString(R.string.alert_task_delete))
						.setCancelable(false)
						.setPositiveButton(
								getResources().getString(R.string.yes),
								new ConfirmDeleteListener(this))
						.setNegativeButton(
								getResources().getString(R.string.no),
								new CancelDeleteListener(this));
				final AlertDialog alert = builder.create();
				alert.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The same question for deleting a sub-task, answered by the sub-task delete listeners;
		// pos is not read.
		final void deleteTaskAlert(int pos) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(fa);
				builder.setIcon(R.drawable.alert_dialog_icon);
				builder.setTitle(taskEntryList.get(sub_task_position).getTask().title);
				builder.setMessage(
						getResources().getString(R.string.alert_task_delete))
						.setCancelable(false)
						.setPositiveButton(
								getResources().getString(R.string.yes),
								new ConfirmSubTaskDeleteListener(this))
						.setNegativeButton(
								getResources().getString(R.string.no),
								new CancelSubTaskDeleteListener(this));
				final AlertDialog alert = builder.create();
				alert.show();
			} catch (Exception e) {
			}
		}

		// Deletes the entry at sub_task_position, first queuing moves that lift its direct
		// children one level so they survive, then a delete_task row; the queue replays them in
		// that order.
		final void deleteTask() {
			CompleteData = controller.getTasksCompleteData();
			Set<TaskList> keySet = CompleteData.get(CurrentTaskList_Position).keySet();
			TaskList new_taskList = keySet.iterator().next();

			int row = 0;
			TaskEntry taskEntry = taskEntryList.get(sub_task_position);
			int loop_pos = sub_task_position + 1;
			int list_pos = sub_task_position;
			int cur_entry_pos = taskEntryList.get(list_pos).getPosition();
			String previous_task_id = taskEntry.getTask().id;
			if (loop_pos < taskEntryList.size()) {
				// not the last entry in the list
				if (taskEntryList.get(loop_pos).getPosition() <= taskEntryList
						.get(list_pos).getPosition()) {
					// delete single - empty child
					String c = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
					SQLiteStatement stmt = db.compileStatement(c);
					stmt.bindString(1, "delete_task");
					stmt.bindString(2, new_taskList.id);
					stmt.bindString(3, taskEntry.getTask().id);
					stmt.bindString(4, "");
					stmt.bindString(5, new java.util.Date().getTime() + "");
					stmt.execute();
					adapter.remove(taskEntry);
				} else {
					// delete the child - have child
					if (taskEntryList.get(list_pos).getPosition() <= 0) {
						ArrayList<TaskEntry> to_del = new ArrayList<TaskEntry>();
						for (; loop_pos < taskEntryList.size(); loop_pos++) {
							TaskEntry next_task_entry = taskEntryList
									.get(loop_pos);
							if (next_task_entry.getPosition() <= cur_entry_pos) {
								loop_pos = taskEntryList.size();
							} else {
								if (next_task_entry.getPosition() == 1) {
									to_del.add(next_task_entry);
								}
								next_task_entry.setPosition(next_task_entry
										.getPosition() - 1);
							}
						}

						// Children are queued last first, each placed after the deleted task: for
						// children A then B, B goes first, then A before it, keeping the order A,
						// B.
						for (int i = to_del.size() - 1; i >= 0; i--) {
							TaskEntry to_del_entry = to_del.get(i);
							String c = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
							SQLiteStatement stmt = db.compileStatement(c);
							stmt.bindString(1, "un_indent_move");
							stmt.bindString(2, new_taskList.id);
							stmt.bindString(3, to_del_entry.getTask().id);
							stmt.bindString(4, previous_task_id);
							stmt.bindString(5, new java.util.Date().getTime()
									+ "");
							stmt.execute();
						}

						String c = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
						SQLiteStatement stmt = db.compileStatement(c);
						stmt.bindString(1, "delete_task");
						stmt.bindString(2, new_taskList.id);
						stmt.bindString(3, taskEntry.getTask().id);
						stmt.bindString(4, "");
						stmt.bindString(5, new java.util.Date().getTime() + "");
						stmt.execute();
						adapter.remove(taskEntry);
					} else {
						ArrayList<TaskEntry> to_del = new ArrayList<TaskEntry>();
						for (; loop_pos < taskEntryList.size(); loop_pos++) {
							TaskEntry next_task_entry = taskEntryList
									.get(loop_pos);
							if (next_task_entry.getPosition() <= cur_entry_pos) {
								loop_pos = taskEntryList.size();
							} else {
								if (next_task_entry.getPosition() == cur_entry_pos + 1) {
									to_del.add(next_task_entry);
								}
								next_task_entry.setPosition(next_task_entry
										.getPosition() - 1);
							}
						}

						String prev = "";
						String par = "";
						int ins_pos = 0;
						// Walking back, the first entry one level up is the parent; the first
						// entry at the same depth met before it is the nearest sibling above.
						for (int pre_loop_pos = list_pos - 1; pre_loop_pos >= 0; pre_loop_pos--) {
							TaskEntry pre_task_entry = taskEntryList
									.get(pre_loop_pos);
							if (pre_task_entry.getPosition() == cur_entry_pos - 1) {
								par = pre_task_entry.getTask().id;
								pre_loop_pos = -1;
							} else if (pre_task_entry.getPosition() == cur_entry_pos) {
								ins_pos += 1;
								if (ins_pos < 2) {
									prev = pre_task_entry.getTask().id;
								}
							}
						}

						for (int i = to_del.size() - 1; i >= 0; i--) {
							TaskEntry to_del_entry = to_del.get(i);
							String ids = "";
							if (prev.trim().equals("")) {
								ids = par;
							} else {
								// The payload joins parent and previous sibling with "#-HPSoft-#",
								// the separator the un_indent_parent replay splits on.
								ids = par + "#-HPSoft-#" + prev;
							}

							String c = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
							SQLiteStatement stmt = db.compileStatement(c);
							stmt.bindString(1, "un_indent_parent");
							stmt.bindString(2, new_taskList.id);
							stmt.bindString(3, to_del_entry.getTask().id);
							stmt.bindString(4, ids);
							stmt.bindString(5, new java.util.Date().getTime()
									+ "");
							stmt.execute();
						}

						String c = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
						SQLiteStatement stmt = db.compileStatement(c);
						stmt.bindString(1, "delete_task");
						stmt.bindString(2, new_taskList.id);
						stmt.bindString(3, taskEntry.getTask().id);
						stmt.bindString(4, "");
						stmt.bindString(5, new java.util.Date().getTime() + "");
						stmt.execute();
						adapter.remove(taskEntry);
					}
				}
			} else {
				String c = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
				SQLiteStatement stmt = db.compileStatement(c);
				stmt.bindString(1, "delete_task");
				stmt.bindString(2, new_taskList.id);
				stmt.bindString(3, taskEntry.getTask().id);
				stmt.bindString(4, "");
				stmt.bindString(5, new java.util.Date().getTime() + "");
				stmt.execute();
				adapter.remove(taskEntry);
			}

			adapter.notifyDataSetChanged();
			TaskActivitiesList.invalidateViews();
			TaskActivitiesList.invalidate();
			if (taskEntryList != null && taskEntryList.size() > 0) {
				ShowMessage.setVisibility(View.INVISIBLE);
				TaskActivitiesList.setVisibility(View.VISIBLE);
			} else {
				ShowMessage.setVisibility(View.VISIBLE);
				TaskActivitiesList.setVisibility(View.INVISIBLE);
			}
			// The current page's map is replaced by one holding this fragment's edited list.
			ArrayList<HashMap<TaskList, List<TaskEntry>>> sample_CCompleteData = controller.getTasksCompleteData();
			sample_CCompleteData.remove(CurrentTaskList_Position);
			HashMap<TaskList, List<TaskEntry>> temp_hashmap_taskEntryList = new HashMap<TaskList, List<TaskEntry>>();
			temp_hashmap_taskEntryList.put(new_taskList, taskEntryList);
			sample_CCompleteData.add(CurrentTaskList_Position,
					temp_hashmap_taskEntryList);
			controller.CompleteData = null;
			controller.setTasksCompleteData(sample_CCompleteData);
			CompleteData = sample_CCompleteData;
			// An open task with a due date may have a reminder row; it is deleted and the
			// notification rebuilt.
			if (taskEntry.getTask().due != null
					&& taskEntry.getTask().status.equals("needsAction")) {
				row = 0;
				Cursor c1 = db.rawQuery(
						"SELECT count(*) FROM gotasks_tasks WHERE task_id = ?",
						new String[] { taskEntry.getTask().id });
				if (c1 != null && c1.moveToFirst()) {
					do {
						row = c1.getInt(c1.getColumnIndex("count(*)"));
					} while (c1.moveToNext());
				}
				c1.close();
				if (row != 0) {
					db.execSQL("DELETE FROM gotasks_tasks WHERE task_id=? and task_list_id = ?",
							new Object[] { taskEntry.getTask().id, new_taskList.id });
					Update_notification(fa);
				}
			}
			Intent intnt = new Intent(fa, Main.class);
			intnt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NO_ANIMATION
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			intnt.putExtra("current", CurrentTaskList_Position);
			intnt.putExtra("pager_pos_id", taskList.id);
			fa.overridePendingTransition(0, 0);
			startActivity(intnt);
			fa.overridePendingTransition(0, 0);
			fa.finish();
		}

		// Shares one task, the entry at sub_task_position, under its list's title, adding the
		// shortened link unless the signature preference is set.
		public void shareIt() {
			JSONObject JsonObject = null;
   		try {
   			boolean signature_checkbox = preferences.getBoolean("signature_checkbox_preference", false);
   			if (!signature_checkbox) {
   				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						JsonObject= new JSONPostURLandDATA(SHORTENER_URL, "{\"longUrl\": \"https://play.google.com/store/apps/details?id=com.torronex.gotasks\"}").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
					} else {
						JsonObject= new JSONPostURLandDATA(SHORTENER_URL, "{\"longUrl\": \"https://play.google.com/store/apps/details?id=com.torronex.gotasks\"}").execute().get();
					}
   			}
   			
   			
			String Share_Title = taskList.title;
   			StringBuilder builder = new StringBuilder();
				builder.append("- ").append(taskEntryList.get(sub_task_position).getTask().title);
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				share.putExtra(Intent.EXTRA_SUBJECT, Share_Title);
				share.putExtra(Intent.EXTRA_TEXT, Share_Title+"\n"+builder+(((signature_checkbox)?"":"\n\n"+this.getString(R.string.shared_by_gotasks)+" : "+JsonObject.getString("id"))));
				startActivity(Intent.createChooser(share, "Share Tasks!"));
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
   	}
		
		// Deletes while a sort is shown: the shown entry is found by id in the saved unsorted
		// copy, where depths are meaningful, and the queue rows are built from that list.
		final void deleteTask(int sub_task_position,TaskEntry taskEntryabc){
			
			String previous_task_id  = "";
			int loop_pos ;
			int cur_entry_pos ;
			int list_pos  ;
			TaskList new_taskList;
			
			
			List<TaskEntry> taskNtryList = new ArrayList<TaskEntry>();
			ArrayList<HashMap<TaskList, List<TaskEntry>>> sample_CCompleteData = controller.getTasksTempCompleteData();
			
			List<TaskEntry> loop_list = sample_CCompleteData.get(CurrentTaskList_Position).values().iterator().next();
			// The parameter sub_task_position is replaced by the entry's index in the unsorted
			// list.
			for (int z=0; z<loop_list.size();z++){
				TaskEntry in_entry = loop_list.get(z);
				if (in_entry.getTask().id.equals(taskEntryabc.getTask().id)){
					sub_task_position = z;
					break;
				}
			}
			
			Set<TaskList> keySet = sample_CCompleteData.get(CurrentTaskList_Position).keySet();
			new_taskList = keySet.iterator().next();
			// A new list holding the same entries, so removals do not change the stored list,
			// while depth changes do reach the shared TaskEntry objects.
			taskNtryList.addAll(sample_CCompleteData.get(CurrentTaskList_Position).values().iterator().next());
			
			final TaskEntry taskEntry = taskNtryList.get(sub_task_position);
			
	    list_pos = sub_task_position; 
			loop_pos = sub_task_position ;
			loop_pos ++;
			cur_entry_pos  = taskNtryList.get(list_pos).getPosition();
			previous_task_id = taskEntry.getTask().id;
			
      // The three cases are the same as in deleteTask(): no children, top-level with children, or
      // nested with children.
      if (loop_pos < taskNtryList.size()){
	    	 if (taskNtryList.get(loop_pos).getPosition() > taskNtryList.get(list_pos).getPosition()){
	    		 
  	    	if (taskNtryList.get(list_pos).getPosition() <= 0){
	    			ArrayList<TaskEntry>to_del = new ArrayList<TaskEntry>();
	    					
	    			 while(loop_pos < taskNtryList.size()){
	    				TaskEntry next_task_entry = taskNtryList.get(loop_pos);
	
	 	    				if (next_task_entry.getPosition() <= cur_entry_pos){
	 	    					
	 	    					loop_pos = taskNtryList.size();

	 	    				}
	 	    				else{
		 	    				if (next_task_entry.getPosition() == 1){
		 	    					to_del.add(next_task_entry);
		 	    				}	
		 	    				
		    					next_task_entry.setPosition(next_task_entry.getPosition()-1);

	 	    				}
            loop_pos++;
	 	    			}   
	    							    
	 	    				
           for (int i=to_del.size()-1;i>=0;i--){
      							TaskEntry to_del_entry = to_del.get(i);
	  	  						String c="INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
	  	  						SQLiteStatement stmt =  db.compileStatement(c);
	  	  						stmt.bindString(1, "un_indent_move");
	  	  						stmt.bindString(2, new_taskList.id);
	  	  						stmt.bindString(3, to_del_entry.getTask().id);
	  	  						stmt.bindString(4, previous_task_id);
	  	  						stmt.bindString(5, ""+new Date().getTime());
	  	  		      	stmt.execute();
           }
            
	    			String c="INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
					 		SQLiteStatement stmt =  db.compileStatement(c);
					 		stmt.bindString(1, "delete_task");
					 		stmt.bindString(2, new_taskList.id);
					 		stmt.bindString(3, taskEntry.getTask().id);
					 		stmt.bindString(4, "");
					 		stmt.bindString(5, ""+new Date().getTime());
					 		stmt.execute();
					 		
					 		taskNtryList.remove(taskEntry);
	    			  
	    		    			
	    		}else{
	    			ArrayList<TaskEntry>to_del = new ArrayList<TaskEntry>();
	    			

	    			 while(loop_pos < taskNtryList.size()){
	    				TaskEntry next_task_entry = taskNtryList.get(loop_pos);
	
	 	    				if (next_task_entry.getPosition() <= cur_entry_pos){
	 	    					
	 	    					loop_pos = taskNtryList.size();

	 	    				}
	 	    				else{
		 	    				if (next_task_entry.getPosition() == cur_entry_pos+1){
		 	    					to_del.add(next_task_entry);
		 	    				}	
		 	    				
		    					next_task_entry.setPosition(next_task_entry.getPosition()-1);

	 	    				}
		        loop_pos++;
		 	    			}
	 	    				
	 	    			String pre = "", par="";
	 	    			int ins_pos = 0;
	 	    			
	 	    			
	 	    			
	 	    			// Walk back to find the parent and the nearest preceding sibling
	 	    			int back_loop_pos = list_pos;
		  					back_loop_pos--;
		  					while(back_loop_pos >= 0){	 
	 	    				TaskEntry pre_task_entry = taskNtryList.get(back_loop_pos);
	 	    				
	 	    					if (pre_task_entry.getPosition() == cur_entry_pos -1){
	 	    						par = pre_task_entry.getTask().id;
	 	    						back_loop_pos = -1;
	 	    					}else if (pre_task_entry.getPosition() == cur_entry_pos){
	 	    						ins_pos++;
	 	    					if (ins_pos < 2)
	   								pre = pre_task_entry.getTask().id;
	 	    					}
			  					back_loop_pos--;
	 	    				
	 	    			}   			 			
	 	    			
	 	    			for (int i=to_del.size()-1;i>=0;i--){

	      						TaskEntry to_del_entry = to_del.get(i);
	      						String ids;
	      						if (pre.trim().equals("")){
	      							ids = par;
	  	  						}else{
	  	  							ids = par + "#-HPSoft-#" +pre;
	  	  						}
	      						
	      						String c="INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
	      						SQLiteStatement stmt =  db.compileStatement(c);
	      						stmt.bindString(1, "un_indent_parent");
	      						stmt.bindString(2, new_taskList.id);
	      						stmt.bindString(3, to_del_entry.getTask().id);
	      						stmt.bindString(4, ids);
	      						stmt.bindString(5, ""+new Date().getTime());
	      		      	stmt.execute();
										
	 	    			}
	 	    				

	    			String c="INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
					 		SQLiteStatement stmt =  db.compileStatement(c);
					 		stmt.bindString(1, "delete_task");
					 		stmt.bindString(2, new_taskList.id);
					 		stmt.bindString(3, taskEntry.getTask().id);
					 		stmt.bindString(4, "");
					 		stmt.bindString(5, ""+new Date().getTime());
					 		stmt.execute();
					 		

					 		taskNtryList.remove(taskEntry);
	    		}
	    		
	    	   }
	    	else{
	    		String c="INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
		 		SQLiteStatement stmt =  db.compileStatement(c);
		 		stmt.bindString(1, "delete_task");
		 		stmt.bindString(2, new_taskList.id);
		 		stmt.bindString(3, taskEntry.getTask().id);
		 		stmt.bindString(4, "");
		 		stmt.bindString(5, ""+new Date().getTime());
		 		stmt.execute();
		 		
		 		taskNtryList.remove(taskEntry);
		 		
	    	}
    	}else{
    		String c="INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
	 		SQLiteStatement stmt =  db.compileStatement(c);
	 		stmt.bindString(1, "delete_task");
	 		stmt.bindString(2, new_taskList.id);
	 		stmt.bindString(3, taskEntry.getTask().id);
	 		stmt.bindString(4, "");
	 		stmt.bindString(5, ""+new Date().getTime());
	 		stmt.execute();
	 		
	 		taskNtryList.remove(taskEntry);
    			
    		}
	  	
		    // The shortened list replaces the unsorted copy at the current page.
		    sample_CCompleteData.remove(CurrentTaskList_Position);
        
        HashMap<TaskList, List<TaskEntry>> temp_hashmap_taskEntryList = new HashMap<TaskList, List<TaskEntry>>();
        temp_hashmap_taskEntryList.put(new_taskList, taskNtryList);
        sample_CCompleteData.add(CurrentTaskList_Position,temp_hashmap_taskEntryList);
        
			  controller.setTasksTempCompleteData(sample_CCompleteData);
			  
        // The index above is the one in the stored list, so the shown (sorted) entry is removed by
        // itself, from the shown list and from the data Main restarts with.
        adapter.remove(taskEntryabc);
        controller.getTasksCompleteData().get(CurrentTaskList_Position).values().iterator().next().remove(taskEntryabc);
          
        if (taskEntryList != null && taskEntryList.size() > 0){
        	  ShowMessage.setVisibility(View.INVISIBLE);
        	  TaskActivitiesList.setVisibility(View.VISIBLE);
        }else{
        	  ShowMessage.setVisibility(View.VISIBLE);
        	  TaskActivitiesList.setVisibility(View.INVISIBLE);
        }
        
        // A reminder row of an open dated task is removed and the notification rebuilt.
        if ((taskEntry.getTask().due != null) && (taskEntry.getTask().status.equals("needsAction")) ){
        		int total = 0;
      			Cursor c1 = db.rawQuery("SELECT count(*) FROM gotasks_tasks WHERE task_id = ?", new String[]{ taskEntry.getTask().id });
      			if (c1 != null  && c1.moveToFirst()) {
			         do {
			         	total = c1.getInt(c1.getColumnIndex("count(*)"));
			         } while (c1.moveToNext());
      			}
      			c1.close();
      			if (total != 0){
      				String c="DELETE FROM gotasks_tasks WHERE task_id=? and task_list_id = ?";
      				db.execSQL(c, new Object[]{ taskEntry.getTask().id, new_taskList.id });
      				Update_notification(fa);
      			}
        } 
			  
	  	Intent intnt = new Intent(fa, Main.class);
      intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intnt.putExtra("current", CurrentTaskList_Position);
			intnt.putExtra("pager_pos_id", taskList.id);
			fa.overridePendingTransition(0,0);
			startActivity(intnt);
			fa.overridePendingTransition(0,0);
			  
      fa.finish();
			
			
		}
		
		@Override
		public void onDetach() {
			super.onDetach();
			
			// Clear the support library's child fragment manager so a reattached fragment starts fresh
			try {
				Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
				childFragmentManager.setAccessible(true);
				childFragmentManager.set(this, null);
			} catch (NoSuchFieldException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			
		}
	}

	/* Public Receiver class for notification */

	public static class NextButtonListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intents) {
			// kill_getter is the index of the due task shown. Each broadcast steps it to the next
			// one and wraps to 0 after the last, so the list is shown in a cycle.
			kill_getter++;
			// With three reminders, kill_getter goes 0, 1, 2, then back to 0.
			if (notify_Title_ary.size() <= kill_getter)
				kill_getter = 0;
			if (notify_Title_ary.size() != 0) {
				for (int i = 0; i < notify_Title_ary.size(); i++) {
					if (i == kill_getter) {
						if (notificationManager != null && notification != null) {
							String due = null;
							SimpleDateFormat s1 = new SimpleDateFormat(
									"yyyy-MM-dd hh:mm");
							Date d = null;
							try {
								// d stays null when the stored text cannot be parsed.
								d = s1.parse(notify_Due_ary.get(i).values()
										.iterator().next().toString());
								SimpleDateFormat sdf = new SimpleDateFormat(
										"dd/MM/yy");
								due = sdf.format(d);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							notificationView.setTextViewText(
									R.id.notification_count,
									""
											+ notify_Title_ary.size()
											+ "");
							notificationView
									.setTextViewText(
											R.id.notification_title,
											notify_Title_ary.get(i).values()
													.iterator().next()
													.toString());
							notificationView.setTextViewText(
									R.id.notification_text,
									due + " : " + getDaysAgo(d, context));
							if (notification_checkbox)
								notificationManager.notify(
										Utils.NOTIFICATION_ID_FOREGROUND,
										notification);
							else
								notificationManager.cancelAll();
						}
					}
				}
			} else {
				notificationView
						.setTextViewText(R.id.notification_title, "GoTasks");
				notificationView.setTextViewText(R.id.notification_text,
						context.getString(R.string.no_due));
				notificationView.setTextViewText(R.id.notification_count, "");

				if (notification_checkbox)
					notificationManager.notify(
							Utils.NOTIFICATION_ID_FOREGROUND, notification);
			}
		}
	}

	// Loads every task list and its tasks on a background thread, syncs reminder rows, then builds
	// the pager, the account spinner and the menus.
	class RetreiveTask extends
			AsyncTask<String, Void, ArrayList<HashMap<TaskList, List<TaskEntry>>>> {

		String title;
		/**
		 * Created together with the task, so the dialog belongs to this Main instance.
		 */
		ProgressDialog dialog = new ProgressDialog(Main.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(getBaseContext().getResources()
					.getString(R.string.loading_tasklist));
			dialog.show();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected ArrayList<HashMap<TaskList, List<TaskEntry>>> doInBackground(
				String... title) {
			ArrayList<HashMap<TaskList, List<TaskEntry>>> result = new ArrayList<HashMap<TaskList, List<TaskEntry>>>();
			try {
				// With no operation queued, the id mapping tables are emptied too, since no
				// pending row can name a temporary id.
				Cursor cnt = db.rawQuery("SELECT count(*) FROM processtask_data", null);
				int total = 0;
				if (cnt != null && cnt.moveToFirst())
					do {
						total = cnt.getInt(cnt.getColumnIndex("count(*)"));
					} while (cnt.moveToNext());
				cnt.close();

				if (total <= 0) {
					db.delete("processtask_data", null, null);
					db.delete("old_new_id", null, null);
					db.delete("random_google_ids", null, null);
				}

				List<TaskList> MyTaskMainLists = taskService.tasklists.list()
						.execute().items;
				if (MyTaskMainLists != null) {

					// Pages are ordered by title, ignoring case.
					Collections.sort(MyTaskMainLists, new MyTitleSort());

					controller.setCompletTasklist(MyTaskMainLists);
					for (TaskList TList : MyTaskMainLists) {
						HashMap<TaskList, List<TaskEntry>> loadTasks = new HashMap<TaskList, List<TaskEntry>>();
						Log.v("TList--", "id : " + TList.id + " name :"
								+ TList.title);
						// One request per list; a list with no tasks returns null items and gets
						// an empty entry list.
						List<Task> tasks = taskService.tasks.list(TList.id)
								.execute().items;
						if (tasks != null) {
							List<TaskEntry> taskEntryList = new ArrayList<TaskEntry>();
							List<TaskEntry> TaskAlphabetical = new ArrayList<TaskEntry>();
							List<TaskEntry> TaskDuedate = new ArrayList<TaskEntry>();
							TreeMap<String, Integer> taskEntryMap = new TreeMap<String, Integer>();

							// Each task gets one TaskEntry placed in all three lists, so they
							// share entries and differ only in order.
							for (Task task : tasks) {

								Cursor c1;
								TaskEntry taskEntry = new TaskEntry();
								taskEntryList.add(taskEntry);
								TaskAlphabetical.add(taskEntry);
								TaskDuedate.add(taskEntry);

								int count;

								// A task with a due date and no reminder row gets one if open;
								// with a row, an open task updates its title, notes and status,
								// keeping the stored reminder time.
								if (task.due != null) {

									c1 = db.rawQuery(
											"SELECT count(*),due_date_remainder FROM gotasks_tasks WHERE task_id = ?",
											new String[] { task.id });

									if (c1 != null) {
										if (c1.moveToFirst()) {
											do {
												count = c1
														.getInt(c1
																.getColumnIndex("count(*)"));
												if (count == 0) {
													if (task.status
															.equals("needsAction")) {
														String due = task.due;
														SimpleDateFormat dateFormat = new SimpleDateFormat(
																"yyyy-MM-dd'T'hh:mm:ss.SSS");

														try {
															Date d = dateFormat
																	.parse(due);
															SimpleDateFormat sdf = new SimpleDateFormat(
																	"yyyy-MM-dd");
															due = sdf
																	.format(d);
														} catch (ParseException e) {
															e.printStackTrace();
														}

														String c3 = "INSERT INTO gotasks_tasks (task_list_id,task_id,task_title,task_notes,task_status,due_date_remainder) VALUES (?,?,?,?,?,?)";
														SQLiteStatement stmt = db
																.compileStatement(c3);
														stmt.bindString(1,
																TList.id);
														stmt.bindString(2,
																task.id);
														stmt.bindString(3,
																task.title);
														stmt.bindString(
																4,
																task.notes == null ? ""
																		: task.notes);
														stmt.bindString(5,
																task.status);
														stmt.bindString(
																6,
																due
																		+ " "
																		+ "06:00:00");
														stmt.execute();
													}
												} else {
													if (task.due != null) {
														if (task.status
																.equals("needsAction")) {
															
															
														  String c =
														 "UPDATE gotasks_tasks" +
														 " set task_title = ?,task_notes = ?,task_status = ? " +
														 "WHERE task_id = ? and task_list_id = ?"; 
														  SQLiteStatement
														 stmt = db.compileStatement(c);
														  stmt.bindString(1, task.title);
														  stmt.bindString(
														  2,task.notes == null ? ""
														  : task.notes);
														  stmt.bindString(3, task.status);
														  stmt.bindString(4, task.id);
														  stmt.bindString(5, TList.id);
														  stmt.execute();
														 
														}
													} else
														db.execSQL("DELETE FROM gotasks_tasks WHERE task_id=? and task_list_id =?",
																new Object[] { task.id, TList.id });
												}
											} while (c1.moveToNext());
										}
									} else
										db.execSQL("DELETE FROM gotasks_tasks WHERE task_id=? and task_list_id =?",
												new Object[] { task.id, TList.id });
									c1.close();

								} else
									db.execSQL("DELETE FROM gotasks_tasks WHERE task_id=? and task_list_id =?",
											new Object[] { task.id, TList.id });

								// taskEntryMap maps task id → index in taskEntryList, used to find
								// parents.
								taskEntry.setTask(task);
								taskEntryMap.put(task.id,
										taskEntryList.size() - 1);
								// In the own order, a task whose parent was seen earlier gets
								// depth parent + 1 and is linked both ways; a parent not yet seen
								// leaves it at top level.
								if (Utils.SHORT_POSITION == 0) {
									if (task.parent != null
											&& task.parent.trim().length() > 0
											&& taskEntryMap.get(task.parent) != null) {
										TaskEntry parent = taskEntryList
												.get(taskEntryMap
														.get(task.parent));
										taskEntry.setPosition(parent
												.getPosition() + 1);
										parent.addChildens(taskEntry);
										taskEntry.setParent(parent);
									}
								}
								Collections.sort(TaskAlphabetical,
										new MyTitleAlphabeicalSort());
								Collections.sort(TaskDuedate,
										new MyDueDateSort());
								// Only the list for the active sort mode is stored; each put
								// replaces the same key.
								if (Utils.SHORT_POSITION == 0)
									loadTasks.put(TList, taskEntryList);
								else if (Utils.SHORT_POSITION == 1)
									loadTasks.put(TList, TaskDuedate);
								else if (Utils.SHORT_POSITION == 2)
									loadTasks.put(TList, TaskAlphabetical);
							}
						} else
							loadTasks.put(TList, new ArrayList<TaskEntry>());

						result.add(loadTasks);
					}
					return result;
				}
			} catch (IOException e) {
				handleException(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(
				ArrayList<HashMap<TaskList, List<TaskEntry>>> result) {
			super.onPreExecute();

			try {
				dialog.dismiss();
				dialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The controller keeps result; the activity keeps a new outer list holding the same
			// maps.
			CompleteData.clear();
			CompleteData = result;

			controller.setTasksCompleteData(result);
			CompleteData = new ArrayList<HashMap<TaskList, List<TaskEntry>>>(
					result);
			TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
			mIndicator = indicator;

			final float density = getResources().getDisplayMetrics().density;
			indicator.setBackgroundColor(0x18222222);
			indicator.setFooterColor(0xFFAA2222);
			indicator.setFooterLineHeight(1.0f * density);
			indicator.setFooterIndicatorHeight(3.0f * density);
			indicator
					.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
			int GO_TASKS_THEME = Utils.THEME;

			indicator
					.setTextColor((GO_TASKS_THEME == R.style.Holo_Theme_Light | GO_TASKS_THEME == R.style.Holo_Theme_Light_DarkActionBar) ? 0xAA666666
							: 0xFFF2F2F2);

			indicator
					.setSelectedColor((GO_TASKS_THEME == R.style.Holo_Theme_Light | GO_TASKS_THEME == R.style.Holo_Theme_Light_DarkActionBar) ? 0xFF000000
							: 0xFFFFFFFF);
			indicator.setSelectedBold(true);

			// With no lists the pager is left without an adapter.
			if (CompleteData.size() > 0) {
				mAdapter = new TaskListFragmentAdapter(
						getSupportFragmentManager(), CompleteData);
				mPager.setAdapter(mAdapter);
				indicator.setViewPager(mPager);
				mPager.setCurrentItem(0);
			}

			if (CompleteData.size() > 0
					&& CompleteData.get(0).keySet().iterator().next() != null)
				controller.setCurrentTasklist(CompleteData.get(0).keySet()
						.iterator().next());

			// Selects the page of the list named by pager_pos_id, as in onCreate.
			Intent intent = getIntent();

			if (intent.hasExtra("pager_quick_add")
					&& intent.getExtras().getBoolean("pager_quick_add")) {
				actionMode = getSherlock().startActionMode(mActionModeCallback);
			}

			int page_pos = 0;

			/*
			 * To get the details from previous activity of the same class with
			 * intent values and set view pager position
			 */

			for (HashMap<TaskList, List<TaskEntry>> hashMap : CompleteData) {
				for (Map.Entry<TaskList, List<TaskEntry>> j : hashMap.entrySet()) {
					if (intent.hasExtra("pager_pos_id")
							&& intent.getExtras().getString("pager_pos_id")
									.equals(j.getKey().id)) {
						mPager.setCurrentItem(page_pos);
						controller.setCurrentTasklist(CompleteData
								.get(page_pos).keySet().iterator().next());
						CurrentTaskList_Position = page_pos;
					}
				}
				page_pos++;
			}

			mIndicator
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							Set<TaskList> keySet = CompleteData.get(position)
									.keySet();
							TaskList cRtTkL = keySet.iterator().next();
							controller.setCurrentTasklist(cRtTkL);
							CurrentTaskList_Position = position;
						}

						@Override
						public void onPageScrolled(int arg0, float arg1,
								int arg2) {
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
					});

			// The account list is cached in the controller so restarts can rebuild the spinner.
			accounts = accountManager.getAccounts();
			controller.setAccounts(accounts);

			int size = accounts.length;
			if (size > 0) {
				int k = 0;
				String[] names = new String[size];
				for (Account account : accounts) {
					names[k] = account.name;
					k++;
				}
				Context context = getSupportActionBar().getThemedContext();
				ArrayAdapter<String> act = new ArrayAdapter<String>(context,
						R.layout.my_spinner_text,names);
				act.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				Spinner ids = new Spinner(context);
				ids.setPrompt(getString(R.string.switch_account));
				ids.setBackgroundResource(R.drawable.spinner_background_holo_light);
				ids.setAdapter(act);
				ids.setId(555);
				getSupportActionBar().setCustomView(ids);

				ids.setOnItemSelectedListener(accountSwitchListener);
				ids.setSelection(Utils.Account_Pos);
			}

			getSupportActionBar().setDisplayUseLogoEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			// Enables the menus now that data exists, and rebuilds them with
			// invalidateOptionsMenu.
			LOAD_MENUS = true;
			invalidateOptionsMenu();
			Main.Update_notification(Main.this);

			if (preferences.getBoolean(
					"parent_remainder_notification_checkbox_preference", true))
					RemainderReceiver.ScheduleAlarms(Main.this);
					else RemainderReceiver.StopScheduleAlarms(Main.this);
		}
	}

	// Creates a TaskListFragment for each page of the data and gives the indicator each list's
	// title.
	class TaskListFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		protected ArrayList<HashMap<TaskList, List<TaskEntry>>> CompletaData = null;
		private int mCount;
		
		public TaskListFragmentAdapter(FragmentManager fm,ArrayList<HashMap<TaskList, List<TaskEntry>>> CompletaData) {
			super(fm);
			this.CompletaData = CompletaData;
			// The page count is fixed when the adapter is built; only setCount changes it.
			mCount = CompletaData.size();
		}
		
		@Override
		public Fragment getItem(int position) {
			// Each page gets a fresh list with the same entries, so a fragment's additions and
			// removals do not alter CompleteData.
			TaskList taskList = new TaskList();
			List<TaskEntry> taskEntryList = new ArrayList<TaskEntry>();
			Fragment fragment;
			
			if (CompletaData.get(position).keySet().iterator().hasNext() 
					&& CompletaData.get(position).keySet().iterator().next() != null){
				taskList = CompletaData.get(position).keySet().iterator().next();
				
				if (CompletaData.get(position).keySet().iterator().hasNext() 
						&& CompletaData.get(position).values().iterator().next() != null ){
					taskEntryList .addAll(CompletaData.get(position).values().iterator().next());
					fragment = TaskListFragment.newInstance(taskList, taskEntryList);
				}else{
					fragment = TaskListFragment.newInstance(taskList, null);
				}
			
			}else{
				fragment = TaskListFragment.newInstance(null, null);
			}
			
			return fragment;
		}
		
		@Override
		public int getCount() {
			return mCount;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			Set<TaskList> keySet = CompletaData.get(position).keySet();
			// A page without a TaskList key shows an empty title.
			return (keySet.iterator().hasNext() && keySet.iterator().next() != null )? keySet.iterator().next().title:"";
		}
		
		/**
		 * Only counts from 1 to 10 are accepted; others are ignored.
		 */
		public void setCount(int count) {
			if (count > 0 && count <= 10) {
				mCount = count;
				notifyDataSetChanged();
			}
		}
		
		@Override
		public int getIconResId(int index) {
			// 0 is not a resource id, so no page shows an icon.
			return 0;
		}
	}
}
