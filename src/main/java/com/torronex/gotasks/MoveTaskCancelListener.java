/*
 * Handles the negative button of the move-task dialog. It closes the dialog passed to onClick and
 * leaves the task data untouched.
 */
package com.torronex.gotasks;

import android.content.DialogInterface;

class MoveTaskCancelListener implements DialogInterface.OnClickListener {

	final TaskMenuItemClickListener menuListener;

	MoveTaskCancelListener(final TaskMenuItemClickListener menuListener) {

		this.menuListener = menuListener;

	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {

		// Closes the dialog without changes.
		dialog.dismiss();

	}
}
