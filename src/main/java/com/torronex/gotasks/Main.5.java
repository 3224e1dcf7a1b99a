package com.torronex.gotasks;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.services.tasks.v1.Tasks;
import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;
import com.torronex.util.DatabaseHelper;
import com.torronex.util.Utils;

import java.io.IOException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose static sendDetailsToServer replays one queued offline task operation per call
 * against Google Tasks.
 */
@SuppressLint({ "NewApi", "DefaultLocale", "SimpleDateFormat", "UseValueOf" })
public class Main extends SherlockFragmentActivity {

	// Used only to open db when no database is open yet, so it must be set before the first call.
	static Context Mcontext;
	static SQLiteDatabase db;
	private static Tasks taskService = new Tasks("GoTasks", transport, new JacksonFactory());

	/**
	 * Replays the oldest pending offline operation from processtask_data
	 * against the Google Tasks service and removes it once it succeeded.
	 */
	public static void sendDetailsToServer(Context context) {

		Log.e("OMG", "It's Entered");

		try {

			if (Utils.connectivity(context)) {

				if (TaskListFragment.fragment_taskService == null) {
					Log.d("Frg_task", "null");
				}

				// The database is opened lazily from Mcontext using the app's versionCode. If
				// Mcontext is unset, db stays null and the call does nothing.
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

				// Without connectivity, the fragment's service with its tasks, or an open db, the
				// call returns and leaves the queue untouched.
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

					// The count only decides whether the queue is empty. With zero rows, no
					// operation is read.
					if (Count > 0) {

						String process_title = "", task_list_id = "", task_id = "", previous_taks_id = "", date_time = "";

						// Only the oldest row by date_time is replayed per call, so operations
						// reach the server in the order they were queued. Draining the queue takes
						// one call per row.
						Cursor c1 = db
								.rawQuery(
										"SELECT process_title,task_list_id,task_id,previous_taks_id,date_time FROM processtask_data ORDER BY date_time ASC LIMIT 1",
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
							}
						}

						c1.close();
						if (task_list_id != null)
							task_list_id = check_random_id(check_id(task_list_id));
						if (task_id != null)
							task_id = check_random_id(check_id(task_id));
						if (previous_taks_id != null) {
							previous_taks_id = check_random_id(check_id(previous_taks_id));
						}

						// previous_taks_id carries a different payload for each process_title: a
						// sibling or parent id, a "parent#-HPSoft-#previous" pair, task JSON,
						// "#-HPsoft-#"-separated task fields, or a list title. A title matching no
						// branch leaves the row in place, so the same row is read again on the
						// next call.
						if (process_title.equals("drag")) {

							// Empty text becomes null, so the move request is sent without a
							// previous id.
							if (previous_taks_id.trim().equals("")) {
								previous_taks_id = null;
							}
							Tasks.TasksOperations.Move request = TaskListFragment.fragment_taskService.tasks
									.move(task_list_id, task_id);

							request.previous = previous_taks_id;

							Task result = request.execute();

							// Only this branch starts PingService on a null result. In the other
							// move branches a null result just keeps the row queued.
							if (result != null) {

								// date_time is the only key used to remove a replayed row. Every
								// queued row with the same date_time text is removed along with
								// it.
								String q = "DELETE FROM processtask_data WHERE date_time = '"
										+ date_time + "'";
								db.execSQL(q);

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
										+ date_time + "'";
								db.execSQL(q);

							}

						} else if (process_title.equals("un_indent_parent")) {

							if (previous_taks_id.trim().equals("")) {
								previous_taks_id = null;
							}

							Tasks.TasksOperations.Move request;

							// A value of the form "P1#-HPSoft-#S4" sets both fields: parent from
							// "P1" and previous from "S4", each after check_id and
							// check_random_id. Any other value is used whole as the parent id.
							if (previous_taks_id.contains("#-HPSoft-#")) {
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
										+ date_time + "'";
								db.execSQL(q);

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
										+ date_time + "'";
								db.execSQL(q);

							}

						}

						else if (process_title.equals("indent_parent")) {

							if (previous_taks_id.trim().equals("")) {
								previous_taks_id = null;
							}

							Tasks.TasksOperations.Move request;

							if (previous_taks_id.contains("#-HPSoft-#")) {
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
										+ date_time + "'";
								db.execSQL(q);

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
										+ date_time + "'";
								db.execSQL(q);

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
										+ date_time + "'";
								db.execSQL(q);

							}

						}

						else if (process_title.equals("delete_task")) {

							// The row is removed once execute returns. A failed delete throws into
							// the catch blocks below, which clear the whole queue.
							Tasks.TasksOperations.Delete request = TaskListFragment.fragment_taskService.tasks
									.delete(task_list_id, task_id);

							request.execute();

							String q = "DELETE FROM processtask_data WHERE date_time = '"
									+ date_time + "'";
							db.execSQL(q);

						}

						else if (process_title.equals("check_uncheck")) {

							// If the JSON text is empty, nothing is sent and the row stays queued.
							if (!previous_taks_id.trim().equals("")
									&& previous_taks_id.trim().length() > 0) {

								try {

									JSONObject task_json = new JSONObject(
											previous_taks_id);

									Task tsk = new Task();

									// has() is checked before each get() because JSONObject.get
									// throws JSONException on a missing key.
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
											// Only id and parent are mapped through check_id and
											// check_random_id. Other fields are copied as read.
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
											+ date_time + "'";
									db.execSQL(q);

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

									// get() throws JSONException when the JSON has no "id", which
									// leaves the row queued. The local id is never copied onto
									// tsk, so the server assigns one on insert.
									String dummy_id = (String) task_json
											.get("id");

									Task result = TaskListFragment.fragment_taskService.tasks
											.insert(task_list_id, tsk)
											.execute();

									String q = "DELETE FROM processtask_data WHERE date_time = '"
											+ date_time + "'";
									db.execSQL(q);

									// Runs after the queue row is deleted and pairs the server id
									// with the local id from the JSON.
									updateTable(result.id, dummy_id);

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						else if (process_title.equals("set_sub_task_parent")) {

							// Runs only once task_id is non-empty and no longer holds a
							// "#-HPSoft-#" pair. Until then the row stays queued.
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
											+ date_time + "'";
									db.execSQL(q);
								}

							}

						}

						else if (process_title.equals("move_tasklists")) {

							if (previous_taks_id.trim().equals("")) {
								previous_taks_id = null;
							}

							// task_list_id packs the source list id, the text "new_task_id" and a
							// local id. For example, "L1new_task_idR7" splits into "L1" and "R7".
							// previous_taks_id holds the destination list id.
							Task task_get = TaskListFragment.fragment_taskService.tasks
									.get(check_random_id(check_id(task_list_id.split("new_task_id")[0])),
											task_id).execute();

							// Clearing the id makes the insert create a new task in the
							// destination list instead of carrying over the fetched id.
							task_get.id = null;

							Log.v("task_get--", "" + task_get);

							// Goes through the static taskService, not the fragment's service. The
							// copy is inserted before the source task is deleted, so a failed
							// insert leaves the source task untouched.
							Task result = taskService.tasks.insert(
									previous_taks_id, task_get).execute();

							TaskListFragment.fragment_taskService.tasks.delete(
									check_random_id(check_id(task_list_id
											.split("new_task_id")[0])),
									task_id).execute();

							String q = "DELETE FROM processtask_data WHERE date_time = '"
									+ date_time + "'";
							db.execSQL(q);

							// Records the local id ("R7" in the example) against the new server
							// id, then passes the same pair to updateTable.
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

							// This branch splits on "#-HPsoft-#" with a lower-case s. String.split
							// is case-sensitive, so stored values must use exactly this spelling.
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
										+ date_time + "'";
								db.execSQL(q);
							}

						}

						else if (process_title.equals("update_tasklist")) {

							if (previous_taks_id.trim().equals("")) {
								previous_taks_id = null;
							}

							TaskList tttkkk = TaskListFragment.fragment_taskService.tasklists
									.get(task_list_id).execute();
							tttkkk.title = previous_taks_id;

							// "@me" is passed as the first argument, together with the fetched
							// list whose title was replaced.
							TaskList result = TaskListFragment.fragment_taskService.tasklists
									.update("@me", tttkkk).execute();

							if (result != null) {
								String q = "DELETE FROM processtask_data WHERE date_time = '"
										+ date_time + "'";
								db.execSQL(q);
							}

						} else if (process_title.equals("delete_tasklist")) {

							// Same as delete_task: the row is removed without checking a result.
							TaskListFragment.fragment_taskService.tasklists
									.delete(task_list_id).execute();

							String q = "DELETE FROM processtask_data WHERE date_time = '"
									+ date_time + "'";
							db.execSQL(q);

						} else if (process_title.equals("add_multiple_task")) {

							if (previous_taks_id.trim().equals("")) {
								previous_taks_id = null;
							}

							// The payload is "title#-HPsoft-#status#-HPsoft-#due", with the
							// literal text "null" meaning no due date. For example, "Buy
							// milk#-HPsoft-#needsAction#-HPsoft-#null" yields due null. completed
							// and notes are always null here.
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

							Task tsk1 = TaskListFragment.fragment_taskService.tasks
									.insert(task_list_id, task).execute();

							if (tsk1 != null) {

								String q = "DELETE FROM processtask_data WHERE date_time = '"
										+ date_time + "'";
								db.execSQL(q);

								Log.v("tsk1--", "" + tsk1.id);

								// task_id holds the local id of the queued task. It is paired with
								// the server-assigned id.
								updateTable(tsk1.id, task_id);

							}

						}

						else if (process_title.equals("add_main_task")) {

							if (previous_taks_id.trim().equals("")) {
								previous_taks_id = null;
							}

							// The payload has four fields: title, status, notes, due. Any field
							// except status may be the literal "null".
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
										+ date_time + "'";
								db.execSQL(q);

								Log.v("tsk1--", "" + tsk1.id);

								updateTable(tsk1.id, task_id);

							}

						} else if (process_title.equals("update_task")) {

							// The current task is fetched first so fields left out of the payload
							// keep their server values. Only task_list_id is mapped again here,
							// because task_id was mapped above.
							Task task_get = TaskListFragment.fragment_taskService.tasks
									.get(check_random_id(check_id(task_list_id)),
											task_id).execute();

							if (previous_taks_id.trim().equals("")) {
								previous_taks_id = null;
							}

							String[] task_content_array = previous_taks_id
									.split("#-HPsoft-#");

							// Here the markers are "nulll" and "notNullButEmpty". They set title
							// to null, notes to the empty string and due to null.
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

							// Setting a task back to "needsAction" also clears its completed time.
							// status comes straight from the payload.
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
										+ date_time + "'";
								db.execSQL(q);
							}

						} else if (process_title.equals("add_task_list")) {

							if (previous_taks_id.trim().equals("")) {
								previous_taks_id = null;
							}

							TaskList taskList = new TaskList();
							// previous_taks_id holds the new list title. task_list_id holds the
							// local list id that updateTable pairs with the server id.
							taskList.title = previous_taks_id;
							TaskList tl = TaskListFragment.fragment_taskService.tasklists
									.insert(taskList).execute();

							if (tl != null) {
								String q = "DELETE FROM processtask_data WHERE date_time = '"
										+ date_time + "'";
								db.execSQL(q);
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

			Intent mServiceIntent = new Intent(context, PingService.class);
			mServiceIntent.setAction("com.torronex.gotask.pingme.ACTION_PING");
			context.startService(mServiceIntent);

			// Any IOException empties processtask_data, old_new_id and random_google_ids, after
			// PingService is started. No queued operation survives a failed call.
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

			// Any other exception, such as a malformed packed field, clears the same three tables,
			// so the queue is not retried either.
			db.delete("processtask_data", null, null);
			db.delete("old_new_id", null, null);
			db.delete("random_google_ids", null, null);

		}

	}

}
