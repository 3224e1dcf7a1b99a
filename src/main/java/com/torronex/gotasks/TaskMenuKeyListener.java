/*
 * Key listener for the task menu dialog. It lets D-pad keys through and clears the row highlight
 * on any other key.
 */
package com.torronex.gotasks;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

class TaskMenuKeyListener implements DialogInterface.OnKeyListener {

	final TaskItemLongClickListener longClickListener;
	private final View view;

	TaskMenuKeyListener(final TaskItemLongClickListener longClickListener, final View view) {

		this.longClickListener = longClickListener;
		this.view = view;

	}

	@Override
	public boolean onKey(final DialogInterface dialog, final int keyCode,
			final KeyEvent event) {

		// D-pad keys, whose codes are consecutive from UP to CENTER, pass on to the dialog. Any
		// other key, Back included, clears the highlight and is consumed.
		if ((keyCode >= KeyEvent.KEYCODE_DPAD_UP)
				&& (keyCode <= KeyEvent.KEYCODE_DPAD_CENTER)) {
		} else {
			this.view.setBackgroundColor(Color.TRANSPARENT);
			// onKey runs for both the press and the release. Returning true keeps the key from
			// reaching the dialog's own handling.
			return true;
		}
		return false;

	}
}
