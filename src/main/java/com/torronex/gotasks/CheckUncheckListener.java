/*
 * Handles a tap on a task row's checkbox: the tapped task becomes "completed" when checked or
 * "needsAction" when not, and each following entry whose getPosition() exceeds the tapped one's
 * gets the same status, up to the first entry that does not. Every changed task gets a
 * "check_uncheck" row in processtask_data, and each one with a due date has its gotasks_tasks
 * reminder row inserted, updated or deleted before Main.Update_notification runs.
 * Utils.SHORT_POSITION chooses between walking the fragment's taskEntryList and the controller's
 * temp data. Both paths then restart Main and finish the hosting activity.
 */
package com.torronex.gotasks;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.view.View;
import android.widget.CheckBox;

import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;
import com.torronex.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

class CheckUncheckListener implements View.OnClickListener {

	/**
	 * Source of the entry list, list view, adapter, hosting activity fa and list id that the
	 * handler reads, changes and refreshes.
	 */
	final Main.TaskListFragment fragment;

	CheckUncheckListener(Main.TaskListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		// Index of the tapped entry in the list being walked; the sub-task loop moves it forward
		// one entry per pass.
		int pos=0;
		// A value of 0 walks the fragment's own taskEntryList and updates the rows on screen; any
		// other value walks the controller's temp data instead.
		if (Utils.SHORT_POSITION==0) {
			// Reloaded so the list taken next is the current one; each element maps a single
			// TaskList to its entries, so only the first key is read.
			Main.CompleteData = Main.TaskListFragment.controller.getTasksCompleteData();
			TaskList new_taskList = Main.CompleteData
					.get(Main.CurrentTaskList_Position).keySet().iterator()
					.next();
			// The checkbox carries its row's TaskEntry as the view tag.
			TaskEntry check_uncheck_task_entry = (TaskEntry) v.getTag();
			pos = this.fragment.taskEntryList.indexOf(check_uncheck_task_entry);
			// Entries after this one count as its sub-tasks for as long as their position value is
			// greater than this one.
			int ins_chk_pos = check_uncheck_task_entry.getPosition();
			Task task = check_uncheck_task_entry.getTask();
			// The checkbox already shows its new state when the click arrives, so checked means
			// the task is now completed.
			String status = "needsAction";
			if (((CheckBox) v).isChecked()) {
				status = "completed";
			}
			task.status = status;
			// Unchecking drops the completion time as well as changing the status.
			if (status.equals("needsAction")) {
				task.completed = null;
			}
			// The JSON is built after the status change, so the log row holds the new state.
			String task_json = Main.TaskListFragment.formJsonObjectStringOfTask(task);
			
			// Logs the change: the previous_taks_id column receives the task's JSON rather than an
			// id, and date_time gets the current epoch milliseconds as text.
			String c2 = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
	        SQLiteStatement stmt2 = Main.db.compileStatement(c2);
	        stmt2.bindString(1,"check_uncheck");
	        stmt2.bindString(2,new_taskList.id);
	        stmt2.bindString(3,check_uncheck_task_entry.getTask().id);
	        stmt2.bindString(4,task_json+"");
	        stmt2.bindString(5,new Date().getTime()+"");
	        stmt2.execute();
	        
			// Only tasks with a due date have reminder rows in gotasks_tasks, so undated tasks
			// skip this whole block.
			if (task.due != null) {
				if (task.status.equals("needsAction")) {
					String due_date = task.due;
		
					// The pattern reads the date and time at the start of the due string; on a
					// ParseException, due_date keeps the raw due text, which still gets the time
					// suffix below.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd'T'hh:mm:ss.SSS");
					try {
		
						Date d = sdf.parse(due_date);
						// Only the day part is kept, to be joined with a fixed reminder time.
						sdf = new SimpleDateFormat("yyyy-MM-dd");
						due_date = sdf.format(d);
		
					} catch (ParseException e) {
		
						e.printStackTrace();
					}
					// Counts reminder rows for this task id in any list, while the UPDATE below
					// also matches the list id.
					Cursor c1 = Main.db.rawQuery(
							"SELECT count(*) FROM gotasks_tasks WHERE task_id = ?",
							new String[] { task.id });
					int total = 0;
					// count(*) returns exactly one row, so the loop reads that single value.
					if (c1 != null && c1.moveToFirst()) {
						do {
							total = c1.getInt(c1.getColumnIndex("count(*)"));
						} while (c1.moveToNext());
					}
					c1.close();
					// With no row yet, one is inserted; otherwise the existing row is rewritten
					// with the current title, notes, status and reminder time.
					if (total == 0) {
		
						String c3 = "INSERT INTO gotasks_tasks (task_list_id,task_id,task_title,task_notes,task_status,due_date_remainder) VALUES (?,?,?,?,?,?)";
						SQLiteStatement stmt = Main.db.compileStatement(c3);
						stmt.bindString(1, new_taskList.id);
						stmt.bindString(2, task.id);
						stmt.bindString(3, task.title);
						stmt.bindString(4, (task.notes == null ? "" : task.notes));
						stmt.bindString(5, task.status);
						// Every reminder is stored at 06:00:00 on the due day, as the day text, a
						// space and the time.
						stmt.bindString(6, due_date + " " + "06:00:00");
						stmt.execute();
		
					} else {
		
						String c = "UPDATE gotasks_tasks set task_title = ?,task_notes = ?,task_status = ?,due_date_remainder = ? WHERE task_id = ? and task_list_id = ?";
						SQLiteStatement stmt = Main.db.compileStatement(c);
						stmt.bindString(1, task.title);
						stmt.bindString(2, (task.notes == null ? "" : task.notes));
						stmt.bindString(3, task.status);
						stmt.bindString(4, due_date + " " + "06:00:00");
						stmt.bindString(5, task.id);
						stmt.bindString(6, new_taskList.id);
						stmt.execute();
		
					}
		
					Main.Update_notification(this.fragment.fa);
				} else {
					// A completed task with a due date loses its reminder row in this list.
					Main.db.execSQL("DELETE FROM gotasks_tasks WHERE task_id = ? and task_list_id = ?",
							new Object[] { task.id, new_taskList.id });
		
					Main.Update_notification(this.fragment.fa);
		
				}
			}
		
			// Apply the same status to the following sub-tasks of the list, on screen or not
			while (pos + 1 < this.fragment.taskEntryList.size()) {
		
				// getChildAt counts from the first row on screen and returns null for rows that
				// are not laid out. Those rows only have their entries changed.
				View v3 =  this.fragment.TaskActivitiesList.getChildAt(pos + 1 - this.fragment.TaskActivitiesList.getFirstVisiblePosition());
				CheckBox chk_box = v3 == null ? null : (CheckBox) v3.findViewById(R.id.Complete);
				TaskEntry chk_unchk_tsk_ety = this.fragment.taskEntryList.get(pos + 1);
	
				// Example: a tapped entry at position 0 followed by entries at 1, 1 and 0 gives
				// the first two the new status, and the walk stops at the third.
				if (chk_unchk_tsk_ety.getPosition() > ins_chk_pos) {
	
					Task task1 = chk_unchk_tsk_ety.getTask();
					task1.status = status;
					if (status.equals("needsAction")) {
						task1.completed = null;
					}
					task_json = Main.TaskListFragment.formJsonObjectStringOfTask(task1);
					
					// Mirror the clicked checkbox on a sub-task row on screen so the row matches
					// before the list refreshes.
					if (chk_box != null && ((CheckBox) v).isChecked()) {
						chk_box.setChecked(true);
					} else if (chk_box != null) {
						chk_box.setChecked(false);
					}
					
					String c = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
			        SQLiteStatement stmt = Main.db.compileStatement(c);
			        stmt.bindString(1,"check_uncheck");
			        stmt.bindString(2,new_taskList.id);
			        // The log row carries the sub-task's id together with its JSON.
			        stmt.bindString(3,task1.id);
			        stmt.bindString(4,task_json+"");
			        stmt.bindString(5,new Date().getTime()+"");
			        stmt.execute();
			        
					// Same reminder handling as for the tapped task, applied here to the sub-task.
					if (task1.due != null) {
						if (task1.status.equals("needsAction")) {
							String due_date = task1.due;

							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd'T'hh:mm:ss.SSS");
							try {

								Date d = sdf.parse(due_date);
								sdf = new SimpleDateFormat("yyyy-MM-dd");
								due_date = sdf.format(d);

							} catch (ParseException e) {

								e.printStackTrace();
							}
							Cursor c1 = Main.db.rawQuery(
									"SELECT count(*) FROM gotasks_tasks WHERE task_id = ?",
									new String[] { task1.id });
							int total = 0;
							if (c1 != null && c1.moveToFirst()) {
								do {
									total = c1.getInt(c1
											.getColumnIndex("count(*)"));
								} while (c1.moveToNext());
							}
							c1.close();
							if (total == 0) {

								String c3 = "INSERT INTO gotasks_tasks (task_list_id,task_id,task_title,task_notes,task_status,due_date_remainder) VALUES (?,?,?,?,?,?)";
								SQLiteStatement stmt1 = Main.db
										.compileStatement(c3);
								stmt1.bindString(1, new_taskList.id);
								stmt1.bindString(2, task1.id);
								stmt1.bindString(3, task1.title);
								stmt1.bindString(4, (task1.notes == null ? ""
										: task1.notes));
								stmt1.bindString(5, task1.status);
								stmt1.bindString(6, due_date + " "
										+ "06:00:00");
								stmt1.execute();

							} else {

								String c12 = "UPDATE gotasks_tasks set task_title = ?,task_notes = ?,task_status = ?,due_date_remainder = ? WHERE task_id = ? and task_list_id = ?";
								SQLiteStatement stmt1 = Main.db
										.compileStatement(c12);
								stmt1.bindString(1, task1.title);
								stmt1.bindString(2, (task1.notes == null ? ""
										: task1.notes));
								stmt1.bindString(3, task1.status);
								stmt1.bindString(4, due_date + " "
										+ "06:00:00");
								stmt1.bindString(5, task1.id);
								stmt1.bindString(6, new_taskList.id);
								stmt1.execute();

							}

							Main.Update_notification(this.fragment.fa);
						} else {

							Main.db.execSQL("DELETE FROM gotasks_tasks WHERE task_id = ? and task_list_id = ?",
									new Object[] { task1.id, new_taskList.id });

							Main.Update_notification(this.fragment.fa);
						}

					}

				} else {
					// Setting pos to the list size makes the pos++ below push it past the end,
					// which ends the loop at the first entry that is not a sub-task.
					pos = this.fragment.taskEntryList.size();
				}

				pos++;
		
			}
			// The entries were changed in place, so the adapter and list view are told to redraw
			// them.
			this.fragment.adapter.notifyDataSetChanged();
	        this.fragment.TaskActivitiesList.invalidateViews();
	        this.fragment.TaskActivitiesList.invalidate();
			
			// Rebuilds the controller data with the current list's slot replaced by a new map from
			// the same TaskList to the fragment's changed entries, kept at the same index so
			// CurrentTaskList_Position still points at it.
			ArrayList<HashMap<TaskList, List<TaskEntry>>> sample_CCompleteData=Main.TaskListFragment.controller.getTasksCompleteData();
			
			sample_CCompleteData.remove(Main.CurrentTaskList_Position);
			HashMap<TaskList, List<TaskEntry>> temp_hashmap_taskEntryList = new HashMap<TaskList, List<TaskEntry>>();
			temp_hashmap_taskEntryList.put(new_taskList, this.fragment.taskEntryList);
			
			
			sample_CCompleteData.add(Main.CurrentTaskList_Position, temp_hashmap_taskEntryList);
			Main.TaskListFragment.controller.CompleteData=null;
			Main.TaskListFragment.controller.setTasksCompleteData(sample_CCompleteData);
			Main.CompleteData = sample_CCompleteData;
		} else {
			// Stays 0 when no entry in the temp list has the tapped task's id, in which case the
			// first entry is the one changed.
			int sub_task_position = 0;
			
			ArrayList<HashMap<TaskList, List<TaskEntry>>> sample_CCompleteData=Main.TaskListFragment.controller.getTasksTempCompleteData();
			
			TaskList new_taskList =sample_CCompleteData.get(Main.CurrentTaskList_Position).keySet().iterator().next();
			TaskEntry check_uncheck_task_entry = (TaskEntry) v.getTag();
			List<TaskEntry> loop_list=sample_CCompleteData.get(Main.CurrentTaskList_Position).values().iterator().next();
			// Finds the tapped entry's index in the temp list by comparing task ids; the first
			// match wins.
			for(int z=0;z<loop_list.size();z++){
				if(loop_list.get(z).getTask().id.equals(check_uncheck_task_entry.getTask().id)){
					sub_task_position=z;
					break;
				}
			}
			List<TaskEntry> taskNtryList = new ArrayList<TaskEntry>();
			// The list is copied but the entries are not. Status changes made through getTask()
			// therefore reach sample_CCompleteData, which is the controller's own temp data.
			taskNtryList.addAll(sample_CCompleteData.get(Main.CurrentTaskList_Position).values().iterator().next());
			// From here pos indexes taskNtryList, a copy of the temp entries in the same order.
			pos=sub_task_position;
			
			
			// Position value and task of the tapped entry as found in the temp list; entries after
			// it with a greater position are its sub-tasks.
			int ins_chk_pos = taskNtryList.get(pos).getPosition();
			Task task = taskNtryList.get(pos).getTask();
			String status = "needsAction";
			if (((CheckBox) v).isChecked()) {
				status = "completed";
			}
			task.status = status;
			if (status.equals("needsAction")) {
				task.completed = null;
			}
			String task_json = Main.TaskListFragment.formJsonObjectStringOfTask(task);
			
			String c2 = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
	        SQLiteStatement stmt2 = Main.db.compileStatement(c2);
	        stmt2.bindString(1,"check_uncheck");
	        stmt2.bindString(2,new_taskList.id);
	        // The id comes from the tag's entry, which matches the temp entry whenever the id
	        // search above found it.
	        stmt2.bindString(3,check_uncheck_task_entry.getTask().id);
	        stmt2.bindString(4,task_json+"");
	        stmt2.bindString(5,new Date().getTime()+"");
	        stmt2.execute();
	        
			if (task.due != null) {
				if (task.status.equals("needsAction")) {
					String due_date = task.due;
		
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd'T'hh:mm:ss.SSS");
					try {
		
						Date d = sdf.parse(due_date);
						sdf = new SimpleDateFormat("yyyy-MM-dd");
						due_date = sdf.format(d);
		
					} catch (ParseException e) {
		
						e.printStackTrace();
					}
					Cursor c1 = Main.db.rawQuery(
							"SELECT count(*) FROM gotasks_tasks WHERE task_id = ?",
							new String[] { task.id });
					int total = 0;
					if (c1 != null && c1.moveToFirst()) {
						do {
							total = c1.getInt(c1.getColumnIndex("count(*)"));
						} while (c1.moveToNext());
					}
					c1.close();
					if (total == 0) {
		
						String c3 = "INSERT INTO gotasks_tasks (task_list_id,task_id,task_title,task_notes,task_status,due_date_remainder) VALUES (?,?,?,?,?,?)";
						SQLiteStatement stmt = Main.db.compileStatement(c3);
						stmt.bindString(1, new_taskList.id);
						stmt.bindString(2, task.id);
						stmt.bindString(3, task.title);
						stmt.bindString(4, (task.notes == null ? "" : task.notes));
						stmt.bindString(5, task.status);
						stmt.bindString(6, due_date + " " + "06:00:00");
						stmt.execute();
		
					} else {
		
						String c12 = "UPDATE gotasks_tasks set task_title = ?,task_notes = ?,task_status = ?,due_date_remainder = ? WHERE task_id = ? and task_list_id = ?";
						SQLiteStatement stmt = Main.db.compileStatement(c12);
						stmt.bindString(1, task.title);
						stmt.bindString(2, (task.notes == null ? "" : task.notes));
						stmt.bindString(3, task.status);
						stmt.bindString(4, due_date + " " + "06:00:00");
						stmt.bindString(5, task.id);
						stmt.bindString(6, new_taskList.id);
						stmt.execute();
		
					}
		
					Main.Update_notification(this.fragment.fa);
				} else {
					Main.db.execSQL("DELETE FROM gotasks_tasks WHERE task_id = ? and task_list_id = ?",
							new Object[] { task.id, new_taskList.id });
		
					Main.Update_notification(this.fragment.fa);
				}
			}
			// Apply the same status to the following sub-tasks of the list
			while (pos + 1 < taskNtryList.size()) {
		
				TaskEntry chk_unchk_tsk_ety1 = taskNtryList.get(pos + 1);
		
				if (chk_unchk_tsk_ety1.getPosition() > ins_chk_pos) {
		
					Task task1 = chk_unchk_tsk_ety1.getTask();
					task1.status = status;
					if (status.equals("needsAction")) {
						task1.completed = null;
					}
					String task_json1 = Main.TaskListFragment.formJsonObjectStringOfTask(task1);
					
					String c = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
			        SQLiteStatement stmt = Main.db.compileStatement(c);
			        stmt.bindString(1,"check_uncheck");
			        stmt.bindString(2,new_taskList.id);
			        stmt.bindString(3,task1.id);
			        stmt.bindString(4,task_json1+"");
			        stmt.bindString(5,new Date().getTime()+"");
			        stmt.execute();
			        
					if (task1.due != null) {
		
						if (task1.status.equals("needsAction")) {
							String due_date = task1.due;
		
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd'T'hh:mm:ss.SSS");
							try {
		
								Date d = sdf.parse(due_date);
								sdf = new SimpleDateFormat("yyyy-MM-dd");
								due_date = sdf.format(d);
							} catch (ParseException e) {
		
								e.printStackTrace();
							}
							Cursor c1 = Main.db.rawQuery(
									"SELECT count(*) FROM gotasks_tasks WHERE task_id = ?",
									new String[] { task1.id });
							int total = 0;
							if (c1 != null && c1.moveToFirst()) {
								do {
									total = c1.getInt(c1.getColumnIndex("count(*)"));
								} while (c1.moveToNext());
							}
							c1.close();
							if (total == 0) {
		
								String c3 = "INSERT INTO gotasks_tasks (task_list_id,task_id,task_title,task_notes,task_status,due_date_remainder) VALUES (?,?,?,?,?,?)";
								SQLiteStatement stmt12 = Main.db.compileStatement(c3);
								stmt12.bindString(1, new_taskList.id);
								stmt12.bindString(2, task1.id);
								stmt12.bindString(3, task1.title);
								stmt12.bindString(4, (task1.notes == null ? ""
										: task1.notes));
								stmt12.bindString(5, task1.status);
								stmt12.bindString(6, due_date + " " + "06:00:00");
								stmt12.execute();
		
							} else {
		
								String c12 = "UPDATE gotasks_tasks set task_title = ?,task_notes = ?,task_status = ?,due_date_remainder = ? WHERE task_id = ? and task_list_id = ?";
								SQLiteStatement stmt12 = Main.db.compileStatement(c12);
								stmt12.bindString(1, task1.title);
								stmt12.bindString(2, (task1.notes == null ? ""
										: task1.notes));
								stmt12.bindString(3, task1.status);
								stmt12.bindString(4, due_date + " " + "06:00:00");
								stmt12.bindString(5, task1.id);
								stmt12.bindString(6, new_taskList.id);
								stmt12.execute();
		
							}
		
							Main.Update_notification(this.fragment.fa);
						} else {
							Main.db.execSQL("DELETE FROM gotasks_tasks WHERE task_id = ? and task_list_id = ?",
									new Object[] { task1.id, new_taskList.id });
		
							Main.Update_notification(this.fragment.fa);
						}
		
					}
		
				} else {
					// Pushes pos past the end so the loop stops.
					pos = taskNtryList.size();
				}
		
				pos++;
		
			}
			// The sorted entries share their tasks with the temp data, so the sorted view that Main
			// restarts with shows the new status in its own order.
			this.fragment.adapter.notifyDataSetChanged();
		    this.fragment.TaskActivitiesList.invalidateViews();
		    this.fragment.TaskActivitiesList.invalidate();
		}
		
		
		// Main is restarted with CLEAR_TOP, which removes activities above an existing Main; the
		// extras pass the current list slot and this fragment's list id.
		Intent intnt = new Intent(this.fragment.fa,
				Main.class);
		intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intnt.putExtra("current", Main.CurrentTaskList_Position);
		intnt.putExtra("pager_pos_id", this.fragment.taskList.id);
		
		// Zero transitions before and after the start, together with NO_ANIMATION, keep the switch
		// from animating.
		this.fragment.fa.overridePendingTransition(0, 0);
		this.fragment.startActivity(intnt);
		this.fragment.fa.overridePendingTransition(0, 0);
		// Finishing the hosting activity leaves the newly started Main in its place.
		this.fragment.fa.finish();
	}
}
