/*
 * Handles the Cancel button of the task list dialog. It holds the dialog fragment only to reach
 * and close the fragment's dialog.
 */
package com.torronex.gotasks;

import android.view.View;

class CancelTaskListListener implements View.OnClickListener {

	final Main.MyDialogFragment dialogFragment;

	CancelTaskListListener(final Main.MyDialogFragment dialogFragment) {

		this.dialogFragment = dialogFragment;

	}

	@Override
	public void onClick(final View v) {

		// Cancel only closes the dialog. Data and the database are untouched.
		this.dialogFragment.getDialog().dismiss();

	}
}
