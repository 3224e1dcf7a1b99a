package com.torronex.gotasks;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.api.client.extensions.android2.AndroidHttp;
import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.services.tasks.v1.Tasks;
import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;
import com.torronex.controller.ApplicationController;
import com.torronex.util.Utils;
import com.viewpagerindicator.PageIndicator;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import org.holoeverywhere.widget.Toast;

@SuppressLint({ "NewApi", "DefaultLocale", "SimpleDateFormat", "UseValueOf" })
public class Main extends SherlockFragmentActivity {

	static final String PREF = "GoTasks";
	static final String PREF_ACCOUNT_NAME = "accountName";
	static final String PREF_AUTH_TOKEN = "authToken";
	static final String PREF_GSESSIONID = "gsessionid";
	GoogleAccountManager accountManager;
	String accountName;
	String authToken = "YOUR_API_KEY";
	String gsessionid;
	private static final String AUTH_TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/tasks";
	String accessKey = "YOUR_API_KEY";
	public static String theme_name;
	ActionMode actionMode;
	static SharedPreferences preferences;
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	boolean isLight;
	int[] bg = { R.drawable.go1, R.drawable.go2 };

	boolean load_again = false;
	boolean ini = true;
	private static final String TAG = "GoTasks";
	private static Account[] accounts;

	public static List<TaskEntry> NewcmpTasks;
	// One entry per task list, indexed by pager position.
	static ArrayList<HashMap<TaskList, List<TaskEntry>>> CompleteData;

	static SQLiteDatabase db;
	private final Handler handler = new Handler();

	Button sync_button;
	LinearLayout task_remaining_layout;

	static Context Mcontext;
	static Notification notification;
	static NotificationManager notificationManager;
	static RemoteViews notificationView;
	static boolean notification_checkbox;

	private static final int G_SHORT = 15;
	private static final int G_MY = 16;
	private static final int G_DUE = 17;
	private static final int G_ALPHA = 18;

	static ArrayList<HashMap<Integer, Object>> notify_Title_ary;
	static ArrayList<HashMap<Integer, Object>> notify_Due_ary;

	private static final int REQUEST_AUTHENTICATE = 0;
	private static final int DIALOG_ACCOUNTS = 0;
	private static final int S_MENU_SORT_MODE = 7;
	private static final int S_MENU_MANAGE_TASKLIST = 8;
	private static final int S_MENU_SHARE_TASKLIST = 9;
	private static final int S_SETTINGS = 10;
	private static final int MENU_ADD = 2;
	private static final int MENU_ALL = 3;

	static ApplicationController controller = null;
	static TaskListFragmentAdapter mAdapter;
	static ViewPager mPager;
	static PageIndicator mIndicator;
	EditText speech_task_edittext;

	// quick add action mode items
	private static final int Q_DUE_DATE = 19;
	private static final int Q_CREATE_TASK = 20;
	private static final int Q_ADD_V = 21;

	private static final HttpTransport transport = AndroidHttp
			.newCompatibleTransport();
	// The preference name doubles as the application name passed to the Tasks client.
	private static Tasks taskService = new Tasks(PREF, transport,
			new JacksonFactory());
	Tasks.TasksOperations taskOperations = taskService.tasks;

	ActionBar actionBar;
	static int kill_getter = 0;
	public static TaskEntry sub_task_entry = null;
	public static TaskEntry main_task_entry = null;

	public static TaskEntry update_task_entry = null;
	public static String main_tasklist_id = "";
	public static int sub_task_add_pos = 0;
	private static int ADD_SUB_TASK_RESULT_CODE = 1;
	private static int ADD_MAIN_TASK_RESULT_CODE = 2;
	private static int UPDATE_TASK_RESULT_CODE = 3;
	private static final int S_MENU_ADD_MULTITASK = 4;
	private static final int S_MENU_CLEAR_COMPLETED_TASK = 5;
	private static final int S_MENU_VIEW_COMPLETED_TASK = 6;
	public static int update_task_pos = 0;
	public static int CurrentTaskList_Position = 0;
	static String Q_ADD_TASK_VIEW_DUEDATE = "";
	private LayoutInflater inflater;
	private static final int S1_MT_ADD = 12;
	private static final int S1_MT_Edit = 13;
	private static final int S1_MT_Delete = 14;

	static boolean LOAD_MENUS = false;

	static FragmentManager fm;

	// action mode for quickly adding a task to the current task list
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			View customNav = inflater.inflate(
					R.layout.actionmode_edittextview, null);
			boolean isLight;
			// The icons follow the current theme, with inverse variants for the light theme.
			if (Utils.THEME == R.style.Holo_Theme_Light) {
				isLight = true;
			} else {
				isLight = false;
			}
			menu.add(0, Q_DUE_DATE, 1, R.string.q_menu_due_date)
					.setIcon(isLight ? R.drawable.navigation_calendar_inverse
							: R.drawable.navigation_calendar)
					.setShowAsAction(6);
			menu.add(0, Q_CREATE_TASK, 2, R.string.q_menu_create)
					.setIcon(isLight ? R.drawable.content_new_inverse
							: R.drawable.content_new).setShowAsAction(6);
			MenuItem item = menu.add(0, Q_ADD_V, 3, R.string.q_menu_title);
			item.setActionView(customNav);
			item.setShowAsAction(2);
			// The title field lives in the action view, so it is looked up only after inflation.
			speech_task_edittext = (EditText) customNav
					.findViewById(R.id.speech_task_edittext);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false reports that the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case Q_DUE_DATE:
				// Any earlier pick is cleared before the dialog opens, so a cancelled dialog
				// leaves the task with no due date.
				Q_ADD_TASK_VIEW_DUEDATE = "";
				DialogFragment newFragments = DueDateDialogFragment
						.newInstances();
				newFragments.show(getSupportFragmentManager(),
						"Create_Calender_dialog");
				return true;
			case Q_CREATE_TASK:
				// A title that is empty or only whitespace is rejected with a toast and nothing is
				// stored.
				if (speech_task_edittext.getText().toString().trim() != null
						&& speech_task_edittext.getText().toString().trim()
								.length() > 0) {
					CompleteData = controller.getTasksCompleteData();
					// Each element of CompleteData maps a single task list to its tasks, so the
					// first key is the list shown at CurrentTaskList_Position.
					Set<TaskList> keySet = CompleteData.get(
							CurrentTaskList_Position).keySet();
					TaskList new_taskList = keySet.iterator().next();
					String status = "needsAction";
					TaskEntry taskEntry = new TaskEntry();
					Task task = new Task();
					// temporary local id until the task is synced
					SecureRandom random = new SecureRandom();
					// Temporary id made of 130 random bits in base 32, so at most 26 characters.
					// It stays in use until the task is synced, and old_new_id records it with an
					// empty new_id until then.
					task.id = new BigInteger(130, random).toString(32);
					task.title = speech_task_edittext.getText().toString()
							.trim();
					task.status = status;
					task.completed = null;
					task.notes = null;
					if (Q_ADD_TASK_VIEW_DUEDATE != null
							&& Q_ADD_TASK_VIEW_DUEDATE.trim().length() > 0) {
						// The picked date is stored as "yyyy-MM-dd", so every quick-added task is
						// due at 06:00 UTC of that day.
						task.due = Q_ADD_TASK_VIEW_DUEDATE + "T"
								+ "06:00:00.000Z";
					} else {
						task.due = null;
					}
					// A reminder row is written only when a due date was picked. Status is always
					// "needsAction" in this path.
					if (task.due != null && task.status.equals("needsAction")) {
						String due_date = task.due;
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd'T'hh:mm:ss.SSS");
						try {
							// The parse stops after the milliseconds, so the trailing "Z" of
							// task.due is ignored and only the date part is kept.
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
						// The reminder column gets the date and a fixed time, for example
						// "yyyy-MM-dd 06:00:00", matching the time sent in task.due.
						stmt.bindString(6, due_date + " " + "06:00:00");
						stmt.execute();
						Update_notification(Main.this);
					}
					taskEntry.setTask(task);
					// The new task goes first in the current list, ahead of the tasks already
					// loaded.
					CompleteData.get(CurrentTaskList_Position).values()
							.iterator().next().add(0, taskEntry);
					controller.CompleteData = null;
					controller.setTasksCompleteData(CompleteData);
					// The temporary copy, when one exists, gets the same insertion so both views
					// list the new task.
					if (controller.getTasksTempCompleteData() != null) {
						ArrayList<HashMap<TaskList, List<TaskEntry>>> CCCompleteData = new ArrayList<HashMap<TaskList, List<TaskEntry>>>();
						CCCompleteData = controller.getTasksTempCompleteData();
						CCCompleteData.get(CurrentTaskList_Position).values()
								.iterator().next().add(0, taskEntry);
						controller.setTasksTempCompleteData(CCCompleteData);
					}
					String s = task.due == null ? "null" : task.due;
					// queue the new task for syncing
					String c3 = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
					SQLiteStatement stmt3 = db.compileStatement(c3);
					stmt3.bindString(1, "add_multiple_task");
					stmt3.bindString(2, new_taskList.id);
					stmt3.bindString(3, task.id);
					// The title, status and due date are packed into one field, in that order,
					// joined by "#-HPsoft-#". A task with no due date carries the text "null".
					stmt3.bindString(4, speech_task_edittext.getText()
							.toString().trim()
							+ "#-HPsoft-#"
							+ status
							+ "#-HPsoft-#" + s);
					// Queue time in epoch milliseconds, stored as text.
					stmt3.bindString(5, "" + new Date().getTime());
					stmt3.execute();
					String c1 = "INSERT INTO old_new_id (old_id,new_id) VALUES (?,?)";
					SQLiteStatement stmt1 = db.compileStatement(c1);
					stmt1.bindString(1, task.id);
					stmt1.bindString(2, "");
					stmt1.execute();
					// restart this activity to show the new task
					Intent intnt = new Intent(Main.this, Main.class);
					// The activity restarts on the same page. These extras tell the new instance
					// which list to show and that a quick add happened.
					intnt.addFlags(335609856);
					intnt.putExtra("current", CurrentTaskList_Position);
					intnt.putExtra("pager_pos_id", new_taskList.id);
					intnt.putExtra("pager_quick_add", true);
					// Called before and after the restart so no transition animation plays.
					overridePendingTransition(0, 0);
					startActivity(intnt);
					overridePendingTransition(0, 0);
					finish();
				} else {
					Toast.makeText_2(getBaseContext(),
							getString(R.string.task_title_mandatory), 1)
							.show();
				}
				return true;
			default:
				return false;
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clears the picked date so the next quick add starts without one, and hides the
			// keyboard opened for the title field.
			Q_ADD_TASK_VIEW_DUEDATE = "";
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					speech_task_edittext.getWindowToken(), 0);
			actionMode = null;
		}
	};

}
