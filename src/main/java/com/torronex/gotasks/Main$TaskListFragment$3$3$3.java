package com.torronex.gotasks;

import android.content.DialogInterface;

class Main$TaskListFragment$3$3$3 implements DialogInterface.OnClickListener {

	/* synthetic */ final Main$TaskListFragment$3$3 this$2;

	Main$TaskListFragment$3$3$3(final Main$TaskListFragment$3$3 arg1) {

		this.this$2 = arg1;

	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {

		// Closes the dialog without changes.
		dialog.dismiss();

	}
}
