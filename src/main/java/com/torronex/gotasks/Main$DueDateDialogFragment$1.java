package com.torronex.gotasks;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.holoeverywhere.widget.CalendarView;

class Main$DueDateDialogFragment$1 implements View.OnClickListener {

	/* synthetic */ final Main.DueDateDialogFragment this$0;
	private final View val$view;

	Main$DueDateDialogFragment$1(final Main.DueDateDialogFragment arg1,
			final View v) {

		this.this$0 = arg1;
		this.val$view = v;

	}

	@Override
	public void onClick(final View vs) {

		final CalendarView cal_view = (CalendarView) this.val$view
				.findViewById(R.id.calendar_view);
		// getDate() is epoch milliseconds. Only the calendar day in the default time zone is kept,
		// as text like 2014-03-07.
		final Date d = new Date(cal_view.getDate());
		final SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
		Main.Q_ADD_TASK_VIEW_DUEDATE = df1.format(d);
		this.this$0.getDialog().dismiss();

	}
}
