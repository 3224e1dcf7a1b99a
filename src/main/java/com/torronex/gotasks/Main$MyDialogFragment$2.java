package com.torronex.gotasks;

import android.view.View;

class Main$MyDialogFragment$2 implements android.view.View.OnClickListener {

	/* synthetic */ final Main.MyDialogFragment this$0;

	Main$MyDialogFragment$2(final Main.MyDialogFragment arg1) {

		this.this$0 = arg1;

	}

	@Override
	public void onClick(final View v) {

		// Cancel only closes the dialog. Data and the database are untouched.
		this.this$0.getDialog().dismiss();

	}
}
