/*
 * Synchronises the local task store with the Google Tasks API in the background. The service takes
 * the Tasks client from the application and starts an AsyncTask only when a network is connected.
 * That task fetches every task list and its tasks. Tasks with a due date are inserted into or
 * updated in gotasks_tasks, and rows for undated tasks are deleted. It also builds, per list, a
 * map from the list to its TaskEntry wrappers and hands the collected maps to the controller in
 * onPostExecute. The database handle is a static field opened in the AsyncTask constructor, so
 * construction must precede doInBackground.
 */
package com.torronex.gotasks;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Build;

import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.services.tasks.v1.Tasks;
import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;
import com.torronex.controller.ApplicationController;
import com.torronex.util.DatabaseHelper;
import com.torronex.util.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The {@link SyncTasksFromGoogle} class used to Sync Tasks From Google only the
 * changes that are made will adapt in our GOTASKS storage
 */
@SuppressLint("NewApi")
public class SyncTasksFromGoogle extends IntentService {

	private ApplicationController controller;

	private static final String DEBUG_TAG = "SyncTasksFromGoogleService";

	private static Tasks taskService;

	private static SQLiteDatabase db;

	/**
	 * The name argument is ignored; both constructors name the IntentService worker thread
	 * DEBUG_TAG.
	 */
	public SyncTasksFromGoogle(String name) {
		super(DEBUG_TAG);
	}

	public SyncTasksFromGoogle() {
		super(DEBUG_TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		controller = (ApplicationController) getApplication();
		taskService = controller.getTasks();

		// With neither Wi-Fi nor mobile connected, nothing is started and the intent is simply
		// consumed.
		if (Utils.connectivity(SyncTasksFromGoogle.this)) {
			// From Honeycomb on, plain execute() runs AsyncTasks one at a time, so the thread pool
			// executor is named to let this sync run beside other tasks. The single-element String
			// array holds one null and is never read by doInBackground.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new SyncTasksFromGoogleAsync(SyncTasksFromGoogle.this,
						controller, taskService).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
			} else {
				new SyncTasksFromGoogleAsync(SyncTasksFromGoogle.this,
						controller, taskService).execute(new String[1]);
			}
		}
	}

	/**
	 * Its result holds one single-key map per task list, in the order the API returned the lists.
	 */
	public class SyncTasksFromGoogleAsync
			extends
			AsyncTask<String, Void, ArrayList<HashMap<TaskList, List<TaskEntry>>>> {

		Context context;

		ApplicationController controller;
		Tasks taskService;

		SyncTasksFromGoogleAsync(Context context,
				ApplicationController controller, Tasks taskService) {
			this.context = context;
			this.controller = controller;
			this.taskService = taskService;
			PackageInfo pInfo;
			try {
				// The app's versionCode is passed, and DatabaseHelper keeps its own schema
				// version. If the package lookup fails, db keeps whatever the static field
				// already held.
				pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				DatabaseHelper dbh = new DatabaseHelper(
						SyncTasksFromGoogle.this, pInfo.versionCode);
				db = dbh.getWritableDatabase();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected ArrayList<HashMap<TaskList, List<TaskEntry>>> doInBackground(
				String... args) {
			// On an IOException the maps built so far are still returned, so the controller can
			// receive a partial result.
			ArrayList<HashMap<TaskList, List<TaskEntry>>> mMainData = new ArrayList<HashMap<TaskList, List<TaskEntry>>>();

			try {
				// Get the default task lists
				List<TaskList> MyTaskMainLists = this.taskService.tasklists
						.list().execute().items;

				// A null items field yields an empty result, and the controller's task list is
				// left unchanged.
				if (MyTaskMainLists != null) {
					controller.setCompletTasklist(MyTaskMainLists);

					for (TaskList TList : MyTaskMainLists) {
						HashMap<TaskList, List<TaskEntry>> loadTasks = new HashMap<TaskList, List<TaskEntry>>();
						/* Get the tasks in present list */
						List<Task> result = this.taskService.tasks
								.list(TList.id).execute().items;

						// A list whose items are null is stored with a null value rather than an
						// empty list.
						if (result != null) {

							List<TaskEntry> taskEntryList = new ArrayList<TaskEntry>();
							for (Task task : result) {

								// Each task gets a wrapper before its database step, so
								// taskEntryList keeps every task in API order, including undated
								// ones.
								TaskEntry taskEntry = new TaskEntry();
								taskEntryList.add(taskEntry);

								// Only dated tasks are kept locally; an undated task takes the
								// else branch, which deletes any row stored while it still had a
								// date.
								if (task.due != null) {
									// An aggregate count(*) query always yields exactly one row,
									// so the do-while body runs once, and icount is 0 when this
									// task id has no row.
									Cursor query = db
											.rawQuery(
													"SELECT count(*),due_date_remainder FROM gotasks_tasks WHERE task_id = ?",
													new String[] { task.id });

									if (query != null && query.moveToFirst()) {
										do {
											String sql;
											SQLiteStatement statement;

											int icount = query.getInt(query
													.getColumnIndex("count(*)"));

											if (icount == 0) {
												sql = "INSERT INTO gotasks_tasks (task_list_id,task_id,task_title,task_notes,task_status,due_date_remainder) VALUES (?,?,?,?,?,?)";

												if (task.due != null) {
													String strdate = task.due;
													// parse reads from the start of the string and
													// ignores trailing text after the milliseconds. The
													// result is reformatted to year-month-day, and if
													// parsing fails strdate keeps the raw API string.
													SimpleDateFormat sdf = new SimpleDateFormat(
															"yyyy-MM-dd'T'hh:mm:ss.SSS",
															Locale.getDefault());
													Date startDate;
													try {
														startDate = sdf
																.parse(strdate);
														SimpleDateFormat dateFormat = new SimpleDateFormat(
																"yyyy-MM-dd");
														strdate = dateFormat
																.format(startDate);
													} catch (ParseException e) {
														e.printStackTrace();
													}
													statement = db
															.compileStatement(sql);
													statement.bindString(1,
															TList.id);
													statement.bindString(2,
															task.id);
													statement.bindString(3,
															task.title);
													statement
															.bindString(
																	4,
																	task.notes == null ? ""
																			: task.notes);
													statement.bindString(5,
															task.status);
													// The stored reminder is the date followed by a
													// fixed time, as in "yyyy-MM-dd 06:00:00".
													statement
															.bindString(
																	6,
																	strdate
																			+ " "
																			+ "06:00:00");
													statement.execute();
													statement.close();
												} else {
													db.execSQL("DELETE FROM gotasks_tasks WHERE task_id=? and task_list_id =?",
															new Object[] {
																	task.id,
																	TList.id });
												}
											} else {
												if (task.due != null) {

													// Only title, notes and status are refreshed, so an
													// existing row keeps its stored due_date_remainder
													// even if the due date changed in Google.
													sql = "UPDATE gotasks_tasks set task_title = ?,task_notes = ?,task_status = ? WHERE task_id = ? and task_list_id = ?";
													statement = db
															.compileStatement(sql);
													statement.bindString(1,
															task.title);
													statement
															.bindString(
																	2,
																	task.notes == null ? ""
																			: task.notes);
													statement.bindString(3,
															task.status);
													statement.bindString(4,
															task.id);
													statement.bindString(5,
															TList.id);
													statement.execute();
													statement.close();
												} else {
													db.execSQL("DELETE FROM gotasks_tasks WHERE task_id=? and task_list_id =?",
															new Object[] {
																	task.id,
																	TList.id });
												}
											}
										} while (query.moveToNext());
									}
									query.close();
								} else {
									db.execSQL("DELETE FROM gotasks_tasks WHERE task_id=? and task_list_id =?",
											new Object[] { task.id, TList.id });
								}
								// The wrapper already sits in taskEntryList, so setting its task
								// here still reaches the map.
								taskEntry.setTask(task);

								// This put repeats for every task with the same key and the same
								// list object, so the map ends with one entry. A list with an
								// empty, non-null items field never reaches it and leaves the map
								// empty.
								loadTasks.put(TList, taskEntryList);

							}
						} else {
							loadTasks.put(TList, null);
						}
						mMainData.add(loadTasks);
					}

				}

			} catch (IOException e) {
				// An IOException from any fetch stops the whole loop, so later lists are not
				// synced.
				handleException(e);
			}
			return mMainData;
		}

		@Override
		protected void onPostExecute(
				ArrayList<HashMap<TaskList, List<TaskEntry>>> mMainData) {
			// The result may be partial after an IOException.
			controller.setTasksCompleteData(mMainData);
		}

		/**
		 * @param e
		 */
		void handleException(Exception e) {
			e.printStackTrace();

			if (e instanceof HttpResponseException) {
				HttpResponse response = ((HttpResponseException) e).getResponse();
				int statusCode = response.getStatusCode();
				// you can specially handle codes like 401, 403..
				try {
					response.ignore();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}
		}
	}

}
