/*
 * Handles a pick in the move-as-sub-task dialog. It reads the picked parent from Main.NewcmpTasks
 * and queues the move in processtask_data. It then reorders fragment.taskEntryList through the
 * fragment's adapter, so the moved entry and its deeper rows sit right after the parent with
 * shifted depths. Finally it stores the list back into the shared CompleteData and closes the
 * dialog. fragment.sub_task_position must already hold the moved entry's row index.
 */
package com.torronex.gotasks;

import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.google.api.services.tasks.v1.model.TaskList;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.holoeverywhere.app.Dialog;

class MoveAsSubTaskClickListener implements AdapterView.OnItemClickListener {

	/**
	 * This is taken from the menu listener, so the pick acts on the same fragment whose row was
	 * long-pressed.
	 */
	final Main.TaskListFragment fragment;
	private final TaskEntry taskEntry;
	private final Dialog dialog;

	MoveAsSubTaskClickListener(final TaskMenuItemClickListener menuListener,
			final TaskEntry taskEntry, final Dialog dialog) {

		this.fragment = menuListener.fragment;
		this.taskEntry = taskEntry;
		this.dialog = dialog;

	}

	/**
	 * Makes taskEntry a sub task of the picked entry. The entry gets the parent's position +
	 * 1, and it moves with its block of deeper rows to just after the parent.
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {

		// The static copy is refreshed from the controller first, so the key lookup below sees the
		// current cached data.
		Main.CompleteData = Main.TaskListFragment.controller
				.getTasksCompleteData();
		final Set<TaskList> keySet = Main.CompleteData.get(
				Main.CurrentTaskList_Position).keySet();
		// Each page map holds a single key, so the first key is the current TaskList.
		final TaskList new_taskList = keySet.iterator().next();

		// previous_taks_id in the queued row holds the new parent's id.
		final String sub_id = Main.NewcmpTasks.get(position).getTask().id;
		// This is the parent's row index, or -1 if the picked entry is not in this list. It goes
		// only to the log line.
		final int loc = this.fragment.taskEntryList
				.indexOf(Main.NewcmpTasks.get(position));
		Log.v("loc--", loc + "");
		final String c = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
		final SQLiteStatement stmt = Main.db.compileStatement(c);
		stmt.bindString(1, "move_as_sub_task");
		stmt.bindString(2, new_taskList.id);
		stmt.bindString(3, this.taskEntry.getTask().id);
		stmt.bindString(4, sub_id);
		// date_time holds epoch milliseconds as decimal text.
		stmt.bindString(5, (new Date().getTime()) + "");
		stmt.execute();
		stmt.close();
		// The entry sits below the parent. Removal and insert both happen before loop_pos, so the
		// following rows keep their indices and list_cnt tracks the next insert slot.
		if (this.fragment.sub_task_position > this.fragment.taskEntryList
				.indexOf(Main.NewcmpTasks.get(position))) {
			// The loops read rows back from taskEntryList after calling adapter.remove and
			// adapter.insert, so this code relies on the adapter being backed by that same list.
			final int cur_entry_pos = this.taskEntry.getPosition();
			int loop_pos = this.fragment.sub_task_position + 1;
			// This is the slot just after the parent. The entry sits below the parent, so removing
			// it does not shift the parent's index.
			final int list_pos = this.fragment.taskEntryList
					.indexOf(Main.NewcmpTasks.get(position)) + 1;
			int list_cnt = 0;
			// This is how far the block shifts. For example, an entry at 2 with parent at 0 gives
			// 2 - (0 + 1) = 1: the entry becomes 1 and its child at 3 becomes 2.
			final int to_mov_pos = cur_entry_pos
					- (Main.NewcmpTasks.get(position).getPosition() + 1);
			// The new depth is always the parent's depth plus one, whatever depth the entry had
			// before.
			this.taskEntry.setPosition(Main.NewcmpTasks
					.get(position).getPosition() + 1);
			// list_cnt is still 0 here, so the entry itself lands first, directly after the
			// parent.
			this.fragment.adapter.remove(this.taskEntry);
			this.fragment.adapter.insert(this.taskEntry,
					list_pos + list_cnt);
			list_cnt++;
			// Example with depths P0 A0 B1 E2 C3 D0, P picked and E at index 3: E becomes 1 and
			// goes to index 1, then C becomes 2 and goes to index 2, and D stops the scan, giving
			// P0 E1 C2 A0 B1 D0.
			for (; loop_pos < this.fragment.taskEntryList
					.size(); loop_pos++) {
				final TaskEntry next_task_entry = this.fragment.taskEntryList
						.get(loop_pos);
				// The first row not deeper than the entry ends the block. loop_pos is set to size
				// to leave the loop.
				if (next_task_entry.getPosition() <= cur_entry_pos) {
					loop_pos = this.fragment.taskEntryList.size();
				} else {
					next_task_entry.setPosition(next_task_entry
							.getPosition() - to_mov_pos);
					this.fragment.adapter
							.remove(next_task_entry);
					this.fragment.adapter
							.insert(next_task_entry, list_pos + list_cnt);
					list_cnt++;
				}
			}
		}

		else {
			// The entry sits above the parent. Each removal pulls the parent up one, so inserting
			// at the same list_pos appends after the rows already moved. loop_pos is never
			// incremented because the next row slides into it.
			final int cur_entry_pos = this.taskEntry.getPosition();
			int loop_pos = this.fragment.sub_task_position;
			final int list_pos = this.fragment.taskEntryList
					.indexOf(Main.NewcmpTasks.get(position));
			// This value can be negative. An entry at 0 under a parent at 0 gives 0 - (0 + 1) =
			// -1, so subtracting it makes each child one level deeper.
			final int to_mov_pos = cur_entry_pos
					- (Main.NewcmpTasks.get(position).getPosition() + 1);
			this.taskEntry.setPosition(Main.NewcmpTasks
					.get(position).getPosition() + 1);
			this.fragment.adapter.remove(this.taskEntry);
			this.fragment.adapter.insert(this.taskEntry,
					list_pos);
			// Example with depths E0 C1 P0, E at index 0 and P picked: E becomes 1 and goes to
			// index 2, giving C P E. C then becomes 2 and is moved to index 2, giving P E C, and P
			// at depth 0 ends the scan.
			while (loop_pos < this.fragment.taskEntryList.size()) {
				final TaskEntry next_task_entry = this.fragment.taskEntryList
						.get(loop_pos);
				if (next_task_entry.getPosition() <= cur_entry_pos) {
					loop_pos = this.fragment.taskEntryList.size();
				} else {
					next_task_entry.setPosition(next_task_entry
							.getPosition() - to_mov_pos);
					this.fragment.adapter
							.remove(next_task_entry);
					this.fragment.adapter
							.insert(next_task_entry, list_pos);
				}
			}
		}
		// Refreshes the list so the moved rows show their new order and positions.
		this.fragment.adapter.notifyDataSetChanged();
		this.fragment.TaskActivitiesList.invalidateViews();
		this.fragment.TaskActivitiesList.invalidate();

		// Writes the reordered entries back at the current list index under the same TaskList key.
		ArrayList<HashMap<TaskList, List<TaskEntry>>> sample_CCompleteData = Main.TaskListFragment.controller
				.getTasksCompleteData();
		sample_CCompleteData.remove(Main.CurrentTaskList_Position);
		final HashMap<TaskList, List<TaskEntry>> temp_hashmap_taskEntryList = new HashMap<TaskList, List<TaskEntry>>();
		temp_hashmap_taskEntryList.put(new_taskList,
				this.fragment.taskEntryList);
		sample_CCompleteData.add(Main.CurrentTaskList_Position,
				temp_hashmap_taskEntryList);
		// Clearing and then setting leaves the field holding the same list object.
		// Main.CompleteData is pointed at it too, so both references agree.
		Main.TaskListFragment.controller.CompleteData = null;
		Main.TaskListFragment.controller
				.setTasksCompleteData(sample_CCompleteData);
		Main.CompleteData = sample_CCompleteData;
		// The dialog closes only after the data has been written. An exception earlier leaves it
		// open.
		this.dialog.dismiss();

	}
}
