package com.torronex.gotasks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.SubMenu;
import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAccessProtectedResource;
import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.services.tasks.v1.Tasks;
import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;
import com.torronex.controller.ApplicationController;
import com.torronex.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Toast;

/**
 * Main screen: a pager with one page per task list. Much of its state is static, so it survives
 * the finish-and-restart cycle this activity uses to redraw after sorting or deleting.
 */
@SuppressLint({ "NewApi", "DefaultLocale", "SimpleDateFormat", "UseValueOf" })
public class Main extends SherlockFragmentActivity {

	// One Tasks client shared by every instance; onAuthToken sets its access token before each
	// load.
	private static Tasks taskService = new Tasks("GoTasks", Main.transport, new JacksonFactory());

	private static int ADD_MAIN_TASK_RESULT_CODE = 2;
	public static int CurrentTaskList_Position = 0;
	static boolean LOAD_MENUS = false;

	static TaskListFragmentAdapter mAdapter;
	static ViewPager mPager;

	static SQLiteDatabase db;

	// One map per task list, in pager order. Each map holds exactly one TaskList key, mapped to
	// that list's entries; the code reads it with keySet().iterator().next().
	static ArrayList<HashMap<TaskList, List<TaskEntry>>> CompleteData;
	ActionMode actionMode;

	static ApplicationController controller = null;
	static SharedPreferences preferences;
	boolean isLight;

	GoogleAccountManager accountManager;
	String authToken = "YOUR_API_KEY";
	String accessKey = "YOUR_API_KEY";
	boolean load_again = false;

	// Stores the chosen account name, then asks AccountManager for an OAuth2 token with the Tasks
	// scope.
	void gotAccount(Account account) {

		SharedPreferences settings = getSharedPreferences("GoTasks", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("accountName", account.name);
		editor.commit();

		// With a null handler, the callback runs on the main thread, so it may start activities
		// and touch the UI.
		accountManager.manager.getAuthToken(account, "oauth2:https://www.googleapis.com/auth/tasks", true,
				new AccountManagerCallback<Bundle>() {

					@Override
					public void run(AccountManagerFuture<Bundle> future) {
						try {

							Bundle bundle = future.getResult();
							// KEY_INTENT means the user still has to grant access.
							// FLAG_ACTIVITY_NEW_TASK is cleared because with it set,
							// startActivityForResult returns a cancelled result at once.
							if (bundle.containsKey(AccountManager.KEY_INTENT)) {
								Intent intent = bundle
										.getParcelable((AccountManager.KEY_INTENT));
								intent.setFlags(intent.getFlags()
										& ~Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivityForResult(intent, 0);
							} else if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
								authToken = bundle
										.getString(AccountManager.KEY_AUTHTOKEN);
								// load_again picks the reload path instead of the first load, once
								// a token has arrived.
								if (load_again) {
									onLoadAgain();
								} else {
									onAuthToken();
								}
							}
						} catch (Exception e) {
							handleException(e);
						}
					}
				}, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu other = menu.addSubMenu(0, 2, 1,
				R.string.menu_add_task);
		other.setIcon(isLight ? R.drawable.content_new_inverse
				: R.drawable.content_new);
		// Adding a task stays disabled until LOAD_MENUS says the data has loaded.
		other.getItem().setEnabled(LOAD_MENUS);
		other.getItem().setShowAsAction(
				com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);

		SubMenu other1 = menu.addSubMenu(3, 4, 1,
				R.string.menu_add_multi_tasks);
		other1.setIcon(R.drawable.multi_add);

		SubMenu other2 = menu.addSubMenu(3, 5,
				1, R.string.menu_clear_completed_tasks);
		other2.setIcon(R.drawable.clear_task);

		SubMenu other3 = menu.addSubMenu(3, 6, 1,
				R.string.menu_view_completed_tasks);
		other3.setIcon(R.drawable.view_completed);

		SubMenu other5 = menu.addSubMenu(3, 7, 1,
				R.string.menu_sort_mode);
		other5.setIcon(R.drawable.sort_mode);
		// Items 16, 17 and 18 match Utils.SHORT_POSITION values 0 (own order), 1 (due date) and 2
		// (title).
		other5.add(15, 16, 1,
				R.string.menu_sort_mode_my).setChecked(Utils.SHORT_POSITION == 0);
		other5.add(15,
				17, 2,
				R.string.menu_sort_mode_duedate).setChecked(Utils.SHORT_POSITION == 1);
		other5.add(15,
				18, 3,
				R.string.menu_sort_mode_alpha).setChecked(Utils.SHORT_POSITION == 2);
		// Exclusive group, so only the active sort mode shows as checked.
		other5.setGroupCheckable(15, true, true);

		SubMenu other4 = menu.addSubMenu(3, 8, 1,
				R.string.menu_manage_tasklists);
		other4.setIcon(R.drawable.manage_task);
		other4.add(0, 12, 1,
				R.string.menu_manage_tasklists_add);
		other4.add(0, 13, 2,
				R.string.menu_manage_tasklists_edit).setEnabled(CompleteData != null);
		other4.add(0, 14, 3,
				R.string.menu_manage_tasklists_delete).setEnabled(CompleteData != null);

		SubMenu other6 = menu.addSubMenu(3, 9, 1,
				R.string.menu_share_tasklists);
		other6.setIcon(R.drawable.share);

		SubMenu other7 = menu.addSubMenu(3, 10, 1,
				R.string.menu_settings);
		other7.setIcon(R.drawable.settings);

		// Every item in group 3 is enabled or disabled together.
		menu.setGroupEnabled(3, LOAD_MENUS ? true : false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		boolean result = false;
		Intent intnt;
		switch (item.getItemId()) {
		case android.R.id.home:
		case 0:
			result = false;
			break;

		case 2:
			addNewTask();
			result = true;
			break;

		case 5:
			removeCompleteTask();
			result = true;
			break;

		case 6:
			showCompletedTask();
			result = true;
			break;

		case 4:
			actionMode = getSherlock().startActionMode(mActionModeCallback);
			result = true;
			break;

		case 7:
			result = true;
			break;

		case 8:
			result = true;
			break;

		case 12:
			showCreateEditDialog(false, CurrentTaskList_Position);
			result = true;
			break;

		case 13:
			showCreateEditDialog(true, CurrentTaskList_Position);
			result = true;
			break;

		case 14:
			boolean delete_confrimation = preferences.getBoolean(
					"delete_confrimation_checkbox_preference", true);
			// Confirmation is on unless the preference was turned off.
			if (delete_confrimation) {
				deleteTasklistAlert(CurrentTaskList_Position);
			} else {
				deleteTasklist(CurrentTaskList_Position);
			}
			result = true;
			break;

		case 9:
			shareIt();
			result = true;
			break;

		case 10:
			intnt = new Intent(this, Preference.class);
			intnt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			overridePendingTransition(0, 0);
			startActivity(intnt);

			result = true;
			break;

		case 16:

			// Picking the mode already in use returns false without reloading.
			if (Utils.SHORT_POSITION == 0) {
				result = false;
				return result;
			} else {
				Utils.SHORT_POSITION = 0;
			}

			CompleteData = controller.getTasksCompleteData();
			Set<TaskList> keySet = CompleteData.get(CurrentTaskList_Position)
					.keySet();
			TaskList taskList = keySet.iterator().next();
			ArrayList<HashMap<TaskList, List<TaskEntry>>> sample_CCompleteData = new ArrayList<HashMap<TaskList, List<TaskEntry>>>();

			// restore the unsorted data if a sorted copy is currently shown
			if (controller.getTasksTempCompleteData() != null) {
				sample_CCompleteData = controller.getTasksTempCompleteData();
			} else {
				sample_CCompleteData = controller.getTasksCompleteData();
			}

			// The field is cleared before the setter is called; the same pair appears at every
			// place the data is replaced.
			controller.CompleteData = null;
			controller.setTasksCompleteData(sample_CCompleteData);

			// The activity restarts itself, passing the position and list id so the new instance
			// reopens the same page. overridePendingTransition(0, 0) on both sides keeps the
			// restart without animation.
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

		case 17:

			if (Utils.SHORT_POSITION == 1) {
				result = false;
				return result;
			} else {
				Utils.SHORT_POSITION = 1;
			}

			CompleteData = controller.getTasksCompleteData();

			sample_CCompleteData = new ArrayList<HashMap<TaskList, List<TaskEntry>>>();
			// Builds a sorted copy of every list; only the tasks are copied into new TaskEntry
			// objects. A list with no entries gets an empty list so its page stays.
			for (int abc = 0; abc < CompleteData.size(); abc++) {

				HashMap<TaskList, List<TaskEntry>> loadTasks = new HashMap<TaskList, List<TaskEntry>>();

				keySet = CompleteData.get(abc).keySet();

				taskList = keySet.iterator().next();

				Log.v("taskList--", "" + taskList.title);

				// The map for each position must hold one entry; next() throws on an empty map.
				int comple_size = CompleteData.get(abc).values().iterator().next().size();
				List<TaskEntry> TaskDuedate = new ArrayList<TaskEntry>();
				if (comple_size != 0) {
					for (int efg = 0; efg < comple_size; efg++) {
						TaskEntry taskEntry = new TaskEntry();
						Task tasks = new Task();
						tasks = CompleteData.get(abc).values().iterator().next().get(efg)
								.getTask();
						if (tasks != null) {
							taskEntry.setTask(tasks);
							TaskDuedate.add(taskEntry);
							Collections.sort(TaskDuedate, new MyDueDateSort());
							loadTasks.put(taskList, TaskDuedate);
						} else {
							List<TaskEntry> task_list1 = new ArrayList<TaskEntry>();
							loadTasks.put(taskList, task_list1);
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

			// The unsorted data is saved only the first time, so after due-date then title
			// sorting, item 16 still restores the original order.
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

		case 18:

			if (Utils.SHORT_POSITION == 2) {
				result = false;
				return result;
			} else {
				Utils.SHORT_POSITION = 2;
			}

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
						Task tasks = new Task();
						tasks = CompleteData.get(abc).values().iterator().next().get(efg)
								.getTask();
						if (tasks != null) {
							taskEntry.setTask(tasks);
							TaskAlphabetical.add(taskEntry);
							Collections.sort(TaskAlphabetical, new MyTitleAlphabeicalSort());
							loadTasks.put(taskList, TaskAlphabetical);
						} else {
							List<TaskEntry> task_list1 = new ArrayList<TaskEntry>();
							loadTasks.put(taskList, task_list1);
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

	// Logs the error. A 401 response triggers a fresh account and token request.
	void handleException(Exception e) {
		e.printStackTrace();
		if (e instanceof HttpResponseException) {
			HttpResponse response = ((HttpResponseException) e).response;
			int statusCode = response.statusCode;
			try {
				// Discards the response body so the connection is released; a failure here is only
				// logged.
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

		// The token refresh hook calls gotAccount(true).
		new GoogleAccessProtectedResource(authToken) {
			@Override
			protected void onAccessToken(String accessToken) {
				gotAccount(true);
			}
		};

		taskService.setAccessToken(authToken);
		taskService.accessKey = accessKey;

		// From API 11, execute() runs AsyncTasks one after another. The thread pool lets this load
		// run without waiting behind other tasks.
		if (Build.VERSION.SDK_INT >= 11) {
			new RetreiveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
		} else {
			new RetreiveTask().execute(new String[1]);
		}
	}

	// Setting the adapter again makes the pager rebuild its pages from the current data. It needs
	// mPager and mAdapter to be set.
	public static void LoadViewUpdate() {
		mPager.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	private void addNewTask() {
		Intent this_call = new Intent(this, AddUpdateTask.class);
		this_call.putExtra("mode", 1);
		this_call.putExtra("task_list_position", CurrentTaskList_Position);
		this_call.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(this_call, ADD_MAIN_TASK_RESULT_CODE);
	}

	// Asks for confirmation before deleting the list at selectedPosition. Without loaded data it
	// only shows a toast.
	private void deleteTasklistAlert(final int selectedPosition) {

		if (CompleteData != null) {
			TaskList tk = new TaskList();
			Set<TaskList> keySet = CompleteData.get(selectedPosition).keySet();
			tk = keySet.iterator().next();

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
			Toast.makeText_2(getBaseContext(),
					getString(R.string.message_no_operation), Toast.LENGTH_SHORT).show();
		}
	}

	// Queues the delete in processtask_data, removes the list locally, and restarts the activity.
	private void deleteTasklist(final int selectedPosition) {

		final ProgressDialog dialog = new ProgressDialog(this);
		try {
			dialog.setMessage(getResources().getString(R.string.processing_tasklist));
			dialog.show();

			CompleteData = controller.getTasksCompleteData();

			Set<TaskList> keySet = CompleteData.get(selectedPosition).keySet();
			TaskList taskList = keySet.iterator().next();

			// The delete is written to a queue table instead of being sent now. The list position
			// goes in task_id, previous_taks_id is left empty, and date_time holds epoch
			// milliseconds as text.
			String c = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";

			SQLiteStatement stmt = db.compileStatement(c);

			stmt.bindString(1, "delete_tasklist");
			stmt.bindString(2, taskList.id);
			stmt.bindString(3, "" + selectedPosition);
			stmt.bindString(4, "");
			stmt.bindString(5, "" + new Date().getTime());

			stmt.execute();

			// Removing at the same index from the main and the temp copies keeps the saved
			// unsorted order aligned with the pager.
			CompleteData.remove(selectedPosition);

			controller.CompleteData = null;
			controller.setTasksCompleteData(CompleteData);

			if (controller.getTasksTempCompleteData() != null) {

				ArrayList<HashMap<TaskList, List<TaskEntry>>> CCCompleteData = new ArrayList<HashMap<TaskList, List<TaskEntry>>>();

				CCCompleteData = controller.getTasksTempCompleteData();

				CCCompleteData.remove(selectedPosition);

				controller.setTasksTempCompleteData(CCCompleteData);
			}

			Intent intnt = new Intent(this, Main.class);
			intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// Reopens one page before the deleted one; from position 0 this passes -1.
			intnt.putExtra("current", CurrentTaskList_Position - 1);
			intnt.putExtra("pager_pos_id", taskList.id);
			overridePendingTransition(0, 0);
			startActivity(intnt);
			overridePendingTransition(0, 0);
			finish();

			LOAD_MENUS = true;

			dialog.dismiss();
		} catch (Exception ex) {
			ex.printStackTrace();
			dialog.dismiss();
			Toast.makeText_2(
					this,
					"This is your default TaskList, so you can't delete it.",
					Toast.LENGTH_LONG).show();
		}

	}

	// Editing (CrtEd true) needs loaded data; creating a list is allowed without it.
	void showCreateEditDialog(boolean CrtEd, int pos) {
		if (CompleteData != null) {
			DialogFragment newFragments = MyDialogFragment.newInstances(CrtEd, pos);
			newFragments.show(getSupportFragmentManager(), "Create_AddTaskList_dialog");
			newFragments.setCancelable(true);
		} else if (CompleteData == null && !CrtEd) {
			DialogFragment newFragments = MyDialogFragment.newInstances(CrtEd, pos);
			newFragments.show(getSupportFragmentManager(), "Create_AddTaskList_dialog");
			newFragments.setCancelable(true);
		} else {
			Toast.makeText_2(getBaseContext(),
					getString(R.string.message_no_operation), Toast.LENGTH_SHORT).show();
		}
	}

	// Compares lowercased due strings as plain text. "zyzzyva" sorts after any due string that
	// starts with a digit or with a letter before 'z'.
	public static class MyDueDateSort implements Comparator<TaskEntry> {
		@Override
		public int compare(TaskEntry t1, TaskEntry t2) {

			// tasks without a due date sort last
			String tL1 = (t1.getTask().due == null) ? "zyzzyva" : t1.getTask().due.toLowerCase();
			String tL2 = (t2.getTask().due == null) ? "zyzzyva" : t2.getTask().due.toLowerCase();

			return tL1.compareTo(tL2);
		}
	}

	// Case-insensitive title order, for example "apple" < "Banana". Every task passed in must have
	// a non-null title.
	public static class MyTitleAlphabeicalSort implements Comparator<TaskEntry> {

		@Override
		public int compare(TaskEntry t1, TaskEntry t2) {

			String tL1 = t1.getTask().title.toLowerCase();
			String tL2 = t2.getTask().title.toLowerCase();

			return tL1.compareTo(tL2);
		}
	}

}
