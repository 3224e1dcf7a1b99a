/*
 * Handles a short tap on a task row. It opens the task's details and records the tapped index for
 * later menu actions and edits.
 */
package com.torronex.gotasks;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

class TaskItemClickListener implements AdapterView.OnItemClickListener {

	final Main.TaskListFragment fragment;

	TaskItemClickListener(final Main.TaskListFragment fragment) {

		this.fragment = fragment;

	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {

		// Clears the row highlight. The clicked index is stored in both sub_task_position and
		// Main.update_task_pos for later edits.
		view.setBackgroundColor(Color.TRANSPARENT);
		// showTaskDetails runs before the index is stored, so during that call sub_task_position
		// and update_task_pos still hold the previous values.
		this.fragment.showTaskDetails(position);
		this.fragment.sub_task_position = position;
		Main.update_task_pos = position;

	}
}
