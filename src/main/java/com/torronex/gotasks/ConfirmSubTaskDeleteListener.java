/*
 * Confirms the sub-task delete prompt: after dismissing the dialog, it passes the fragment's
 * sub_task_position and the taskEntryList entry at that index to deleteTask, so that index must be
 * valid when pressed.
 */
package com.torronex.gotasks;

import android.content.DialogInterface;

class ConfirmSubTaskDeleteListener implements DialogInterface.OnClickListener {

	final Main.TaskListFragment fragment;

	ConfirmSubTaskDeleteListener(Main.TaskListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		this.fragment.deleteTask(this.fragment.sub_task_position,
				this.fragment.taskEntryList.get(this.fragment.sub_task_position));
	}
}
