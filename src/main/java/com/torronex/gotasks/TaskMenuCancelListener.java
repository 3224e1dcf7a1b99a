/*
 * Clears the long-pressed row's highlight when a button of the task menu dialog is pressed. It
 * keeps the long-click listener and the row view it was built with.
 */
package com.torronex.gotasks;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

class TaskMenuCancelListener implements DialogInterface.OnClickListener {

	final TaskItemLongClickListener longClickListener;
	private final View view;

	TaskMenuCancelListener(final TaskItemLongClickListener longClickListener, final View view) {

		this.longClickListener = longClickListener;
		this.view = view;

	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {

		// Any button only clears the row highlight.
		this.view.setBackgroundColor(Color.TRANSPARENT);

	}
}
