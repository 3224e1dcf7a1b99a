/*
 * Closes the dialog whose button was pressed and does nothing else, so the fragment's task list
 * stays exactly as it was.
 */
package com.torronex.gotasks;

import android.content.DialogInterface;

class CancelSubTaskDeleteListener implements DialogInterface.OnClickListener {

	final Main.TaskListFragment fragment;

	CancelSubTaskDeleteListener(Main.TaskListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
