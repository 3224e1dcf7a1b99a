/*
 * Handles the Clear button of the quick-add due date dialog. It resets the shared
 * Main.Q_ADD_TASK_VIEW_DUEDATE that the date button fills, then closes the dialog.
 */
package com.torronex.gotasks;

import android.view.View;

class QuickAddDueDateClearListener implements View.OnClickListener {

	final Main.DueDateDialogFragment dialogFragment;

	QuickAddDueDateClearListener(final Main.DueDateDialogFragment dialogFragment) {

		this.dialogFragment = dialogFragment;

	}

	@Override
	public void onClick(final View vs) {

		// An empty string marks the due date as cleared, replacing any earlier pick.
		Main.Q_ADD_TASK_VIEW_DUEDATE = "";
		this.dialogFragment.getDialog().dismiss();

	}
}
