/*
 * Handles the negative button of the move-as-sub-task dialog. It closes the dialog passed to
 * onClick and changes nothing else.
 */
package com.torronex.gotasks;

import android.content.DialogInterface;

class MoveAsSubTaskCancelListener implements DialogInterface.OnClickListener {

	final TaskMenuItemClickListener menuListener;

	MoveAsSubTaskCancelListener(final TaskMenuItemClickListener menuListener) {

		this.menuListener = menuListener;

	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {

		// Closes the dialog without changes.
		dialog.dismiss();

	}
}
