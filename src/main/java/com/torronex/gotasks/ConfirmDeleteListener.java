/*
 * Confirms a delete prompt: the dialog is dismissed first, and then the fragment's no-argument
 * deleteTask() is called.
 */
package com.torronex.gotasks;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {

	final Main.TaskListFragment fragment;

	ConfirmDeleteListener(Main.TaskListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		this.fragment.deleteTask();
	}
}
