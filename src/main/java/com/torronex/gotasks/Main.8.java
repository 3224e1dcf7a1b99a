package com.torronex.gotasks;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.api.services.tasks.v1.Tasks;
import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;
import com.torronex.adapter.TaskIndentAdapter;
import com.torronex.controller.ApplicationController;
import com.torronex.util.DragSortListView;
import com.torronex.util.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.holoeverywhere.app.AlertDialog;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({
		"NewApi", "DefaultLocale", "SimpleDateFormat", "UseValueOf"
})
public class Main extends SherlockFragmentActivity {
	// Holds one single-key map per task list, indexed by CurrentTaskList_Position.
	static ArrayList<HashMap<TaskList, List<TaskEntry>>> CompleteData;
	static ApplicationController controller = null;
	public static TaskEntry sub_task_entry = null;
	public static int sub_task_add_pos = 0;
	private static int ADD_SUB_TASK_RESULT_CODE = 1;
	private static int UPDATE_TASK_RESULT_CODE = 3;
	public static int CurrentTaskList_Position = 0;
	static SQLiteDatabase db;

	@SuppressLint({
			"NewApi", "ResourceAsColor"
	})
	public static class TaskListFragment extends SherlockFragment {
		public static ApplicationController controller;
		public static Tasks fragment_taskService;
		FragmentActivity fa = null;
		private View TaskListView = null;
		private TextView ShowMessage = null;
		public DragSortListView TaskActivitiesList = null;
		public TaskIndentAdapter adapter = null;
		public List<TaskEntry> taskEntryList;
		TaskList taskList;
		int sub_task_position;
		private DragSortListView.DropListener onDragDrop = new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				fromTopToBottomDragDrop(taskEntryList, from, to);
			}
		};
		private AdapterView.OnItemClickListener taskItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					showTaskDetails(position);
				} catch (Exception e) {
				}
			}
		};
		// The chosen task and its index are kept on the controller because the dialog callback
		// runs after this method returns. Items 0, 1 and 2 of long_click_items open details, add a
		// sub-task and ask to delete.
		private AdapterView.OnItemLongClickListener taskItemLongClickListener = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int select_position, long id) {
				TaskEntry taskEntry = taskEntryList.get(select_position);
				Task task = taskEntry.getTask();
				controller.selectedTask = task;
				controller.selectedTaskEntryPostion = select_position;
				AlertDialog.Builder builder = new AlertDialog.Builder(fa);
				builder.setIcon(R.drawable.alert_dialog_icon);
				builder.setTitle(task.title.toString());
				builder.setCancelable(true);
				builder.setItems(R.array.long_click_items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								if (item == 0) {
									showTaskDetails(controller.selectedTaskEntryPostion);
								} else if (item == 1) {
									addSubTask(controller.selectedTaskEntryPostion);
								} else if (item == 2) {
									sub_task_position = controller.selectedTaskEntryPostion;
									deleteTaskAlert();
								}
							}

						});
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				builder.create().show();
				return false;
			}
		};
		// Completion is one-way: the box is checked and disabled, and an already completed task is
		// left unchanged. The adapter is then rebuilt and the list republished into the
		// controller.
		private View.OnClickListener checkBoxClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int i = TaskActivitiesList.getPositionForView(view);
				CheckBox cb = (CheckBox) view;
				if (!taskEntryList.get(i).getTask().status
						.equals("completed")) {
					cb.setChecked(true);
					cb.setEnabled(false);
					taskEntryList.get(i).getTask().status = "completed";
				}
				// SHORT_POSITION 0 selects indent_textview, and any other value selects
				// indent_textview_alpha_due. onCreateView uses the same rule.
				if (Utils.SHORT_POSITION == 0) {
					adapter = new TaskIndentAdapter(fa,
							R.layout.indent_textview, taskEntryList,
							checkBoxClickListener);
				} else if (Utils.SHORT_POSITION != 0) {
					adapter = new TaskIndentAdapter(fa,
							R.layout.indent_textview_alpha_due,
							taskEntryList, checkBoxClickListener);
				}
				TaskActivitiesList.setAdapter(adapter);
				TaskActivitiesList.invalidateViews();
				TaskActivitiesList.invalidate();
				ArrayList<HashMap<TaskList, List<TaskEntry>>> sample_CCompleteData = new ArrayList<HashMap<TaskList, List<TaskEntry>>>();
				sample_CCompleteData = controller.getTasksCompleteData();
				// Removing and re-adding at CurrentTaskList_Position replaces that list's map at
				// the same index. The index must be valid for the list getTasksCompleteData
				// returns. The static CompleteData is then pointed at the same list.
				sample_CCompleteData.remove(CurrentTaskList_Position);
				Set<?> setTaskList = CompleteData.get(
						CurrentTaskList_Position).keySet();
				Iterator<?> iterator = setTaskList.iterator();
				TaskList new_taskList = null;
				// With an empty map the key stays null, and the new map is keyed by null.
				if (iterator.hasNext()) {
					new_taskList = (TaskList) iterator.next();
				}
				HashMap<TaskList, List<TaskEntry>> temp_hashmap_taskEntryList = new HashMap<TaskList, List<TaskEntry>>();
				temp_hashmap_taskEntryList.put(new_taskList, taskEntryList);
				sample_CCompleteData.add(CurrentTaskList_Position,
						temp_hashmap_taskEntryList);
				controller.CompleteData = null;
				controller.setTasksCompleteData(sample_CCompleteData);
				CompleteData = sample_CCompleteData;
			}
		};

		// Logs a "drag" row, then moves the entry at 'from' to 'to'. An entry with children moves
		// together with its subtree. A nested entry becomes top-level and its descendants are
		// re-indented relative to it.
		protected void fromTopToBottomDragDrop(List<TaskEntry> entryList,
				int from, int to) {
			int new_pos = 0;
			if (entryList.get(from) != null) {
				TaskEntry taskEntry = entryList.get(from);
				int task_pos = taskEntry.getPosition();
				Set<?> keySet = CompleteData.get(CurrentTaskList_Position)
						.keySet();
				// Only the first key is read, so each map in CompleteData holds one TaskList. An
				// empty map throws NoSuchElementException here.
				TaskList new_taskList = (TaskList) keySet.iterator().next();
				// pos is the index of the entry that will sit directly above the dropped one.
				// Moving down, the removal at 'from' shifts entries up, so that is 'to'; moving up
				// it is to - 1. Example: 2 → 5 gives pos 5, and 5 → 2 gives pos 1.
				int pos = to - 1;
				if (to > from) {
					pos = to;
				}

				String previous_task_id = "";
				// previous_task_id is the id of the nearest top-level entry at or above pos, or
				// empty when the entry is dropped at index 0.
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
				// date_time is stored as epoch milliseconds in text form.
				stmt.bindString(5, new java.util.Date().getTime() + "");
				stmt.execute();

				int next_position = 0;
				// When 'from' is the last index, next_position stays 0, so the entry is treated as
				// having no children.
				if ((from + 1) < taskEntryList.size() && (from + 1) >= 0) {
					next_position = taskEntryList.get(from + 1).getPosition();
				}
				// each moved entry is removed, so the next one shifts into 'from'
				if (taskEntry.getPosition() == 0 && next_position <= 0) {
					adapter.remove(taskEntry);
					adapter.insert(taskEntry, to);
				} else if (taskEntry.getPosition() == 0 && next_position > 0) {
					// For a top-level entry with children, entries are moved until the second
					// top-level entry is reached. The first one counted is the moved entry itself.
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
					// For a nested entry, the walk stops at a top-level or shallower entry, or at
					// a second entry at the moved entry's indent. The moved entry gets indent 0
					// and deeper entries lose task_pos levels; for example, indent 2 with a child
					// at 3 becomes 0 and 1.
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
			if (Build.VERSION.SDK_INT >= 11) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			TaskListView = (RelativeLayout) inflater.inflate(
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
			// The string resource holds escaped angle brackets, which are restored so
			// Html.fromHtml sees real tags.
			String dfNoteText = getResources().getString(
					R.string.message_notask);
			dfNoteText = dfNoteText.replaceAll("&lt;", "<");
			dfNoteText = dfNoteText.replaceAll("&gt;", ">");
			ShowMessage.setText(Html.fromHtml(dfNoteText));
			ShowMessage.setVisibility(View.INVISIBLE);
			TaskActivitiesList.setVisibility(View.INVISIBLE);
			// taskEntryList and taskList must be set before the view is created. A null or empty
			// list shows the no-task message instead.
			if (taskEntryList != null && taskEntryList.size() > 0) {
				ShowMessage.setVisibility(View.INVISIBLE);
				TaskActivitiesList.setVisibility(View.VISIBLE);
				TaskActivitiesList.setTag(taskList.id);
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
			// controller is static and shared by every instance of this fragment. The listeners
			// read it later, so it must be set before any click.
			controller = (ApplicationController) fa.getApplication();
			fragment_taskService = controller.getTasks();
			return TaskListView;
		}

		// Opens AddUpdateTask in mode 3 for the entry at selectedPosition. The controller gets a
		// reference to the whole entry list and the chosen task.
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

		// Serialises the task's fields to a JSON string. Android's JSONObject drops keys whose
		// value is null, so unset fields are absent. A JSONException yields "" instead.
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

		// Opens AddUpdateTask in mode 2 to add a child under the entry at selectedPosition.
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

		// An added sub-task comes back through the static sub_task_entry and sub_task_add_pos, not
		// through the Intent. Nothing is inserted when sub_task_entry is null. The list is then
		// republished the same way as after a check.
		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			if (requestCode == ADD_SUB_TASK_RESULT_CODE) {
				if (resultCode == RESULT_OK) {
					Log.e("onActivity--", "Result");
					if (sub_task_entry != null) {
						taskEntryList.add(sub_task_add_pos, sub_task_entry);
						adapter.notifyDataSetChanged();
						TaskActivitiesList.invalidateViews();
						TaskActivitiesList.invalidate();
						Set<?> keySet = CompleteData.get(CurrentTaskList_Position)
								.keySet();
						TaskList new_taskList = (TaskList) keySet.iterator().next();
						ArrayList<HashMap<TaskList, List<TaskEntry>>> sample_CCompleteData = new ArrayList<HashMap<TaskList, List<TaskEntry>>>();
						sample_CCompleteData = controller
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

		// sub_task_position must be set before this is called. That entry's title heads the
		// confirmation, and deleteTask removes that entry.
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
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											final int id) {
										deleteTask();
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.cancel();
									}
								});
				final AlertDialog alert = builder.create();
				alert.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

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
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											final int id) {
										deleteTask();
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.cancel();
									}
								});
				final AlertDialog alert = builder.create();
				alert.show();
			} catch (Exception e) {
			}
		}

		// Deletes the entry at sub_task_position. It first appends rows to processtask_data that
		// record the delete and any re-parenting of its children. It then removes the entry from
		// the adapter, republishes the list into CompleteData and restarts Main. Children are
		// never deleted with the parent; each moves up one indent level.
		final void deleteTask() {
			CompleteData = controller.getTasksCompleteData();
			Set<?> keySet = CompleteData.get(CurrentTaskList_Position).keySet();
			TaskList new_taskList = (TaskList) keySet.iterator().next();

			int row = 0;
			TaskEntry taskEntry = taskEntryList.get(sub_task_position);
			int loop_pos = sub_task_position + 1;
			int list_pos = sub_task_position;
			int cur_entry_pos = taskEntryList.get(list_pos).getPosition();
			String previous_task_id = taskEntry.getTask().id;
			// When the entry is last in the list it cannot have children, so only the delete row
			// is logged.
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
							// The first entry at or above the deleted entry's indent ends its
							// subtree and stops the walk.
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

						// Children are logged from last to first.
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
						// Scanning upward, par is the nearest entry one level shallower and prev
						// is the nearest entry above at the same indent. The scan stops at par. It
						// reads only rows above list_pos, so the indent changes below do not
						// affect it.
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
							// previous_taks_id is par alone, or par and prev joined by the fixed
							// separator. Example: A(0), B(1), C(1), D(2). Deleting C gives par = A
							// and prev = B, and D drops to indent 1 and is logged with A and B.
							if (prev.trim().equals("")) {
								ids = par;
							} else {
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
			ArrayList<HashMap<TaskList, List<TaskEntry>>> sample_CCompleteData = new ArrayList<HashMap<TaskList, List<TaskEntry>>>();
			sample_CCompleteData = controller.getTasksCompleteData();
			sample_CCompleteData.remove(CurrentTaskList_Position);
			HashMap<TaskList, List<TaskEntry>> temp_hashmap_taskEntryList = new HashMap<TaskList, List<TaskEntry>>();
			temp_hashmap_taskEntryList.put(new_taskList, taskEntryList);
			sample_CCompleteData.add(CurrentTaskList_Position,
					temp_hashmap_taskEntryList);
			controller.CompleteData = null;
			controller.setTasksCompleteData(sample_CCompleteData);
			CompleteData = sample_CCompleteData;
			// The gotasks_tasks row is removed only for a task that has a due date and still needs
			// action. Update_notification runs only when such a row existed. status must be
			// non-null whenever due is set.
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
				if (row != 0) {
					db.execSQL("DELETE FROM gotasks_tasks WHERE task_id=? and task_list_id = ?",
							new Object[] { taskEntry.getTask().id, new_taskList.id });
					Update_notification(fa);
				}
			}
			// Main is restarted on the same list using CLEAR_TOP, the current position and this
			// list's id. The transitions are set to 0 on both sides of the start so no animation
			// plays. taskList must be non-null here.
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
	}
}
