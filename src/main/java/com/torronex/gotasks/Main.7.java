package com.torronex.gotasks;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.services.tasks.v1.Tasks;
import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;
import com.torronex.adapter.TaskIndentAdapter;
import com.torronex.controller.ApplicationController;
import com.torronex.util.DragSortListView;
import com.torronex.util.Utils;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import org.holoeverywhere.ArrayAdapter;
import org.holoeverywhere.app.ProgressDialog;

@SuppressLint({ "NewApi", "DefaultLocale", "SimpleDateFormat", "UseValueOf" })
public class Main extends SherlockFragmentActivity {

	static ArrayList<HashMap<TaskList, List<TaskEntry>>> CompleteData;

	ActionMode actionMode;

	public static int CurrentTaskList_Position = 0;

	static boolean LOAD_MENUS = false;

	private static Tasks taskService = new Tasks("GoTasks",
			Main.transport, new JacksonFactory());

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	public static class TaskListFragment extends SherlockFragment {
		public List<TaskEntry> taskEntryList;
		TaskList taskList;
		FragmentActivity fa = null;
		public static ApplicationController controller;
		private View TaskListView = null;
		private TextView ShowMessage = null;
		public DragSortListView TaskActivitiesList = null;
		public TaskIndentAdapter adapter = null;
		public static Tasks fragment_taskService = null;
		int sub_task_position;
		ActionMode mMode;
		ArrayList<TaskEntry> temp_taskentry_list = new ArrayList<TaskEntry>();

		@SuppressLint("NewApi")
		public static Fragment newInstance(TaskList taskList,
				List<TaskEntry> taskEntryList) {
			TaskListFragment fr = new TaskListFragment();
			fr.taskList = taskList;
			fr.taskEntryList = taskEntryList;
			return fr;
		}

		protected void fromBottomToTopDragDrop(List<TaskEntry> entryList,
				int from, int to) {
			int task_pos, cur_task_pos, next_pos = 0;
			String previousTaksId = "";
			// Positions are indent depths: 0 is a top-level task and a child sits one deeper than
			// its parent. The server move is recorded before the local list is changed.
			if (entryList.get(from) != null) {
				TaskEntry taskEntry = entryList.get(from);
				task_pos = taskEntry.getPosition();
				// Each map in CompleteData holds exactly one TaskList, so the first key is the
				// list of the current page.
				Set<TaskList> keySet = CompleteData.get(
						CurrentTaskList_Position).keySet();
				TaskList new_taskList = keySet.iterator().next();

				int previousPos;
				// Works out which row will sit just above the dropped task. Moving down, the row
				// now at "to" ends up above it once the task is taken out; moving up, the row at
				// "to - 1" does. Example: from 2 to 5 looks at row 5, from 5 to 2 looks at row 1.
				if (to > from)
					previousPos = to;
				else
					previousPos = to - 1;

				// When the task is dropped at the top (previousPos -1), previousTaksId stays "".
				if (previousPos >= 0) {
					if (entryList.get(previousPos).getPosition() != 0) {
						// Walks up to the nearest top-level row, so the previous task is always a
						// top-level sibling. Setting k to -1 ends the loop at the first match.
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

				// Queues the move in processtask_data with the list id, task id, previous sibling
				// and the time in milliseconds as text.
				String c = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
				SQLiteStatement stmt = db.compileStatement(c);
				stmt.bindString(1, "drag");
				stmt.bindString(2, new_taskList.id);
				stmt.bindString(3, entryList.get(from).getTask().id);
				stmt.bindString(4, previousTaksId);
				stmt.bindString(5, "" + new Date().getTime());
				stmt.execute();

				if (from + 1 < taskEntryList.size() && from + 1 >= 0)
					next_pos = taskEntryList.get(from + 1).getPosition();
				else
					next_pos = 0;

				// A top-level task with no indented rows under it moves alone.
				if (taskEntry.getPosition() == 0 && next_pos <= 0) {
					adapter.remove(taskEntry);
					adapter.insert(taskEntry, to);
				} else if (taskEntry.getPosition() == 0 && next_pos > 0) {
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
						adapter.insert(nextEntry, to + cnt);
						cnt++;

					}
				} else {
					int ins_pos = 0;
					int cnt = 0;
					while (from < entryList.size()
							&& (from + cnt) < entryList.size()) {

						TaskEntry nextEntry = entryList.get(from + cnt);
						cur_task_pos = nextEntry.getPosition();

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

		private DragSortListView.DropListener onDragDrop = new DragSortListView.DropListener() {
			public void drop(int from, int to) {
				// Drops onto the same row, or onto an empty list, change nothing and are ignored.
				if (from != to && taskEntryList.size() > 0) {
					fromBottomToTopDragDrop(taskEntryList, from, to);
				}

			}
		};

		/*
		 * To show the notes of the clicked task
		 */

		private AdapterView.OnItemClickListener taskItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View childView,
					int position, long id) {
				// The row's first child carries its TaskEntry as its tag.
				TaskEntry taskEntry = ((TaskEntry) ((ViewGroup) childView)
						.getChildAt(0).getTag());
				if (taskEntry != null && taskEntry.getTask() != null
						&& taskEntry.getTask().notes != null) {
					Main.showEditDialog_Notes(taskEntry.getTask().notes,
							getActivity());
				}
			}
		};

		/* To show the edit dialog for the long-pressed task */

		private AdapterView.OnItemLongClickListener taskItemLongClickListener = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parentView,
					View childView, int position, long id) {
				TaskEntry taskEntry = ((TaskEntry) ((ViewGroup) childView)
						.getChildAt(0).getTag());
				if (taskEntry != null && taskEntry.getTask() != null) {
					Main.showEditDialog(taskEntry.getTask(), getActivity());
				}
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		};

		/*
		 * To Update CheckBox for selected task when we click on checkbox and
		 * show remaining tasks
		 */

		private View.OnClickListener checkBoxClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((v != null) && (v instanceof CheckBox)) {
					CheckBox checkBox = (CheckBox) v;
					TaskEntry taskEntry = (TaskEntry) checkBox.getTag();
					if (taskEntry.getTask() != null) {
						taskEntry.getTask()
								.setStatus(
										checkBox.isChecked() ? "completed"
												: "needsAction");
						// get() waits for the update to finish, so the reload below sees the new
						// status.
						try {
							new UpdateTask().execute(taskEntry.getTask())
									.get();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
						Main.LoadTasks(null);
					}
				}
			}
		};

	}

	static TaskListFragmentAdapter mAdapter;

	static PageIndicator mIndicator;

	static ViewPager mPager;

	GoogleAccountManager accountManager;

	static SQLiteDatabase db;

	static SharedPreferences preferences;

	static NotificationManager notificationManager = null;

	static Notification notification = null;

	static RemoteViews notificationView = null;

	static boolean notification_checkbox;

	static ArrayList<HashMap<Integer, Object>> notify_Title_ary;

	static ArrayList<HashMap<Integer, Object>> notify_Due_ary;

	/* Public Receiver class for notification */

	public static class NextButtonListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intents) {
			// kill_getter is the index of the due task to show next. It wraps to 0 after the last
			// one, so each broadcast steps through the list in a cycle.
			if (notify_Title_ary.size() == kill_getter)
				kill_getter = 0;
			if (notify_Title_ary.size() != 0) {
				for (int i = 0; i < notify_Title_ary.size(); i++) {
					if (i == kill_getter) {
						if (notificationManager != null && notification != null) {
							String due = null;
							// Stored due values look like "yyyy-MM-dd hh:mm" and are shown as
							// "dd/MM/yy". If parsing fails, due and d stay null.
							SimpleDateFormat s1 = new SimpleDateFormat(
									"yyyy-MM-dd hh:mm");
							Date d = null;
							try {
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
							// The notification is posted only while the notification preference is
							// on. Otherwise every notification of the app is removed.
							if (notification_checkbox)
								notificationManager.notify(
										Utils.NOTIFICATION_ID_FOREGROUND,
										notification);
							else
								notificationManager.cancelAll();
						}
					}
				}
				kill_getter++;
			} else {
				// With nothing due, the notification shows a fixed title and an empty count.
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

	static int kill_getter = 0;

	/*
	 * To retrieve Tasks and to show tasks which are grouped under taskID
	 */

	boolean load_again = false;
	static ApplicationController controller = null;
	private static Account[] accounts;

	class RetreiveTask extends
			AsyncTask<String, Void, ArrayList<HashMap<TaskList, List<TaskEntry>>>> {

		String title;
		ProgressDialog dialog = new ProgressDialog(Main.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(getBaseContext().getResources()
					.getString(R.string.loading_tasklist).toString());
			dialog.show();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected ArrayList<HashMap<TaskList, List<TaskEntry>>> doInBackground(
				String... title) {
			ArrayList<HashMap<TaskList, List<TaskEntry>>> result = new ArrayList<HashMap<TaskList, List<TaskEntry>>>();
			try {
				Cursor cnt = db.rawQuery("SELECT count(*) FROM processtask_data", null);
				int total = 0;
				if (cnt != null && cnt.moveToFirst())
					do {
						total = cnt.getInt(cnt.getColumnIndex("count(*)"));
					} while (cnt.moveToNext());

				// With no queued operations left, the id mapping tables are cleared as well.
				if (total <= 0) {
					db.delete("processtask_data", null, null);
					db.delete("old_new_id", null, null);
					db.delete("random_google_ids", null, null);
				}

				List<TaskList> MyTaskMainLists = taskService.tasklists.list()
						.execute().items;
				if (MyTaskMainLists != null) {

					// Task lists are ordered by title, ignoring case.
					Collections.sort(MyTaskMainLists, new MyTitleSort());

					controller.setCompletTasklist(MyTaskMainLists);
					for (TaskList TList : MyTaskMainLists) {
						HashMap<TaskList, List<TaskEntry>> loadTasks = new HashMap<TaskList, List<TaskEntry>>();
						Log.v("TList--", "id : " + TList.id + " name :"
								+ TList.title);
						List<Task> tasks = taskService.tasks.list(TList.id)
								.execute().items;
						if (tasks != null) {
							List<TaskEntry> taskEntryList = new ArrayList<TaskEntry>();
							List<TaskEntry> TaskAlphabetical = new ArrayList<TaskEntry>();
							List<TaskEntry> TaskDuedate = new ArrayList<TaskEntry>();
							TreeMap<String, Integer> taskEntryMap = new TreeMap<String, Integer>();

							for (Task task : tasks) {

								Cursor c1;
								TaskEntry taskEntry = new TaskEntry();
								taskEntryList.add(taskEntry);
								TaskAlphabetical.add(taskEntry);
								TaskDuedate.add(taskEntry);

								int count;

								// Only tasks with a due date are kept in gotasks_tasks. Those
								// without one are deleted from it below.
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
												// A task that is not stored yet is inserted only
												// while it still needs action.
												if (count == 0) {
													if (task.status
															.equals("needsAction")) {
														String due = task.due;
														// The API due string is cut to its date part, and
														// the reminder time is fixed at 06:00:00, giving
														// "yyyy-MM-dd 06:00:00". If parsing fails, the raw
														// due string gets the time appended.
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
													// An already stored task only has its title, notes
													// and status refreshed while it needs action. Its
													// stored reminder time is kept.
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

								taskEntry.setTask(task);
								// Maps task id to its index in taskEntryList so that children can
								// find their parent.
								taskEntryMap.put(task.id,
										taskEntryList.size() - 1);
								if (Utils.SHORT_POSITION == 0) {
									// A child is nested only when its parent came earlier in the
									// API order. Otherwise it stays at depth 0. Nesting is built
									// only in the default order.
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
								// This runs for every task and puts under the same key each time,
								// so the map ends with one entry per list.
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

			CompleteData.clear();
			CompleteData = result;

			controller.setTasksCompleteData(result);
			// CompleteData becomes a copy, so later changes to it do not touch the list given to
			// the controller.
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

			// Light themes get dark titles and dark themes light ones.
			indicator
					.setTextColor((GO_TASKS_THEME == R.style.Holo_Theme_Light | GO_TASKS_THEME == R.style.Holo_Theme_Light_DarkActionBar) ? 0xAA666666
							: 0xFFF2F2F2);

			indicator
					.setSelectedColor((GO_TASKS_THEME == R.style.Holo_Theme_Light | GO_TASKS_THEME == R.style.Holo_Theme_Light_DarkActionBar) ? 0xFF000000
							: 0xFFFFFFFF);
			indicator.setSelectedBold(true);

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
				// Opens the page whose list id matches the "pager_pos_id" extra, if one was
				// passed.
				for (Map.Entry<TaskList, List<TaskEntry>> j : hashMap.entrySet()) {
					if (intent.hasExtra("pager_pos_id")
							&& intent.getExtras().getString("pager_pos_id")
									.equals(j.getKey().id)) {
						mPager.setCurrentItem(page_pos);
						controller.setCurrentTasklist(CompleteData
								.get(page_pos).keySet().iterator().next());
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
							// Kept in step with the pager, because drag and drop reads the current
							// list through this index.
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

				ids.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					protected Adapter initializedAdapter = null;

					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						// The spinner reports a selection when its adapter is first set. That call
						// only records the adapter, so only later selections switch the account.
						if (initializedAdapter != parentView.getAdapter()) {
							initializedAdapter = parentView.getAdapter();
						} else {
							Utils.Account_Pos = position;
							load_again = true;
							controller.CompleteData = null;
							gotAccount(accounts[position]);
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				// Restores the account chosen before without triggering a switch.
				ids.setSelection(Utils.Account_Pos);
			}

			getSupportActionBar().setDisplayUseLogoEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			// Set before invalidateOptionsMenu so the menu is built now that the data is loaded.
			LOAD_MENUS = true;
			invalidateOptionsMenu();
			Main.Update_notification(Main.this);

			// Reminders are on by default when the preference was never set.
			if (preferences.getBoolean(
					"parent_remainder_notification_checkbox_preference", true))
					RemainderReceiver.ScheduleAlarms(Main.this);
					else RemainderReceiver.StopScheduleAlarms(Main.this);
		}
	}

	/*
	 * To sort the task based on alphabetical order
	 */
	public static class MyTitleSort implements Comparator<TaskList> {
		@Override
		public int compare(TaskList t1, TaskList t2) {
			String tL1 = t1.title.toLowerCase();
			String tL2 = t2.title.toLowerCase();
			return tL1.compareTo(tL2);
		}
	}

	public static class MyTitleAlphabeicalSort implements Comparator<TaskEntry> {
		@Override
		public int compare(TaskEntry t1, TaskEntry t2) {
			String tL1 = t1.getTask().title.toLowerCase();
			String tL2 = t2.getTask().title.toLowerCase();
			return tL1.compareTo(tL2);
		}
	}

	public static class MyDueDateSort implements Comparator<TaskEntry> {
		@Override
		public int compare(TaskEntry t1, TaskEntry t2) {
			// Tasks without a due date get "zyzzyva", which sorts after due strings that start
			// with digits, so they come last.
			String tL1 = t1.getTask().due == null ? "zyzzyva" : t1.getTask().due
					.toLowerCase();
			String tL2 = t2.getTask().due == null ? "zyzzyva" : t2.getTask().due
					.toLowerCase();
			return tL1.compareTo(tL2);
		}
	}
}
