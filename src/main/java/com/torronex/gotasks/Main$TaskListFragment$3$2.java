package com.torronex.gotasks;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

class Main$TaskListFragment$3$2 implements DialogInterface.OnClickListener {

	/* synthetic */ final Main$TaskListFragment$3 this$1;
	private final View val$view;

	Main$TaskListFragment$3$2(final Main$TaskListFragment$3 arg1, final View v) {

		this.this$1 = arg1;
		this.val$view = v;

	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {

		// Any button only clears the row highlight.
		this.val$view.setBackgroundColor(Color.TRANSPARENT);

	}
}
