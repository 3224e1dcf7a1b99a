/*
 * Handles a drop in the drag-sortable task list. It checks the depths around the target row and
 * passes valid drops to the fragment's fromTopToBottomDragDrop or fromBottomToTopDragDrop, which
 * reorder taskEntryList. It then stores the list into the shared CompleteData at the current page
 * index.
 */
package com.torronex.gotasks;

import com.google.api.services.tasks.v1.model.TaskList;
import com.torronex.util.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

class TaskDropListener implements DragSortListView.DropListener {

	final Main.TaskListFragment fragment;

	TaskDropListener(final Main.TaskListFragment fragment) {

		this.fragment = fragment;

	}

	@Override
	public void drop(int from, int to) {

		// Dropping a row on itself changes nothing.
		if (from == to) {
		} else {

			// Main.CompleteData is refreshed from the controller before use. The two log lines
			// print the size of that same list.
			Main.CompleteData = Main.TaskListFragment.controller
					.getTasksCompleteData();
			android.util.Log.v("Complete2222--",
					Main.TaskListFragment.controller.getTasksCompleteData()
							.size() + "");
			android.util.Log.v("CompleteData--", Main.CompleteData.size() + "");

			// next_pos is the position value of the row below the target. It stays 0 when the
			// target is the last row.
			int next_pos = 0;
			if (((to + 1) < this.fragment.taskEntryList.size()) && ((to + 1) >= 0)) {
				next_pos = this.fragment.taskEntryList.get((to + 1)).getPosition();
			}

			// A move is applied only at a top-level slot. That means the target and the row after
			// it are at position 0, or the target is the last row (moving down) or the first row
			// (moving up), or the neighbouring row is at position 0. Other drops leave
			// taskEntryList unchanged but still write it back.
			if (from < to) {
				// Moving down with depths 0 1 0 1: a drop at to = 1 passes, because row 2 is at
				// depth 0. A drop at to = 2 fails, because row 3 is at depth 1 and to is not the
				// last row.
				if (((this.fragment.taskEntryList.get(to).getPosition() == 0) && (next_pos <= 0))
						|| (to == (this.fragment.taskEntryList.size() - 1))
						|| (((to + 1) < this.fragment.taskEntryList.size())
								&& (this.fragment.taskEntryList.get((to + 1)) != null) && (this.fragment.taskEntryList
								.get((to + 1)).getPosition() == 0))) {
					this.fragment.fromTopToBottomDragDrop(
							this.fragment.taskEntryList, from, to);
				}
			} else if (from > to) {
				// Moving up, the last test checks the target row itself, not the row after it. So
				// any target at depth 0 passes, and a target at depth 1 passes only when it is the
				// first row.
				if (((this.fragment.taskEntryList.get(to).getPosition() == 0) && (next_pos <= 0))
						|| (to == 0)
						|| ((to < this.fragment.taskEntryList.size())
								&& (this.fragment.taskEntryList.get(to) != null) && (this.fragment.taskEntryList
								.get(to).getPosition() == 0))) {
					this.fragment.fromBottomToTopDragDrop(
							this.fragment.taskEntryList, from, to);
				}
			}

			// The current list's map is replaced at the same index with the same TaskList key and
			// the reordered entries, so list order is kept.
			final Set<TaskList> keySet = Main.CompleteData.get(
					Main.CurrentTaskList_Position).keySet();
			// Each page map holds a single key, so the first key is the current TaskList.
			final TaskList new_taskList = keySet.iterator().next();
			// The getter returns the controller's own list, so the remove and add below change the
			// cached data directly.
			ArrayList<HashMap<TaskList, List<TaskEntry>>> sample_CCompleteData = Main.TaskListFragment.controller
					.getTasksCompleteData();
			sample_CCompleteData.remove(Main.CurrentTaskList_Position);
			final HashMap<TaskList, List<TaskEntry>> temp_hashmap_taskEntryList = new HashMap<TaskList, List<TaskEntry>>();
			temp_hashmap_taskEntryList.put(new_taskList,
					this.fragment.taskEntryList);
			sample_CCompleteData.add(Main.CurrentTaskList_Position,
					temp_hashmap_taskEntryList);
			// Clearing the field is immediately followed by setting it to the same list object.
			// Main.CompleteData is pointed at it too, so both references match.
			Main.TaskListFragment.controller.CompleteData = null;
			Main.TaskListFragment.controller
					.setTasksCompleteData(sample_CCompleteData);
			Main.CompleteData = sample_CCompleteData;

		}

	}
}
