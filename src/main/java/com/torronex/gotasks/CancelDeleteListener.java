/*
 * Dialog button handler whose only action is to dismiss the dialog it was pressed in, leaving
 * every task untouched.
 */
package com.torronex.gotasks;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {

	final Main.TaskListFragment fragment;

	CancelDeleteListener(Main.TaskListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
