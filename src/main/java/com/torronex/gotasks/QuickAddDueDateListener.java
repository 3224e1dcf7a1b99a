/*
 * Handles the set button of the quick-add due date dialog. It reads the date selected in the
 * dialog's CalendarView, stores it as text in the shared Main.Q_ADD_TASK_VIEW_DUEDATE, and closes
 * the dialog.
 */
package com.torronex.gotasks;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.holoeverywhere.widget.CalendarView;

class QuickAddDueDateListener implements View.OnClickListener {

	final Main.DueDateDialogFragment dialogFragment;
	private final View view;

	QuickAddDueDateListener(final Main.DueDateDialogFragment dialogFragment,
			final View view) {

		this.dialogFragment = dialogFragment;
		this.view = view;

	}

	@Override
	public void onClick(final View vs) {

		// The calendar is looked up in the dialog view given at construction, not in vs, the
		// clicked button.
		final CalendarView cal_view = (CalendarView) this.view
				.findViewById(R.id.calendar_view);
		// getDate() is epoch milliseconds. Only the calendar day in the default time zone is kept,
		// as text like 2014-03-07.
		final Date d = new Date(cal_view.getDate());
		// A new formatter is made on each click, so no SimpleDateFormat instance is shared between
		// calls.
		final SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
		Main.Q_ADD_TASK_VIEW_DUEDATE = df1.format(d);
		this.dialogFragment.getDialog().dismiss();

	}
}
