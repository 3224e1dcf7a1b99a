package com.torronex.gotasks;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

class Main$TaskListFragment$3$1 implements DialogInterface.OnKeyListener {

	/* synthetic */ final Main$TaskListFragment$3 this$1;
	private final View val$view;

	Main$TaskListFragment$3$1(final Main$TaskListFragment$3 arg1, final View v) {

		this.this$1 = arg1;
		this.val$view = v;

	}

	@Override
	public boolean onKey(final DialogInterface dialog, final int keyCode,
			final KeyEvent event) {

		// D-pad keys, whose codes are consecutive from UP to CENTER, pass on to the dialog. Any
		// other key, Back included, clears the highlight and is consumed.
		if ((keyCode >= KeyEvent.KEYCODE_DPAD_UP)
				&& (keyCode <= KeyEvent.KEYCODE_DPAD_CENTER)) {
		} else {
			this.val$view.setBackgroundColor(Color.TRANSPARENT);
			return true;
		}
		return false;

	}
}
