package com.torronex.gotasks;

import android.view.View;

class Main$DueDateDialogFragment$2 implements View.OnClickListener {

	/* synthetic */ final Main.DueDateDialogFragment this$0;

	Main$DueDateDialogFragment$2(final Main.DueDateDialogFragment arg1) {

		this.this$0 = arg1;

	}

	@Override
	public void onClick(final View vs) {

		// An empty string marks the due date as cleared, replacing any earlier pick.
		Main.Q_ADD_TASK_VIEW_DUEDATE = "";
		this.this$0.getDialog().dismiss();

	}
}
