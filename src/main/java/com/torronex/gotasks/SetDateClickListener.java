/*
 * Applies the date picked in the dialog's calendar to the add/update screen through static fields
 * shared with AddUpdateTask. It stores that date as display text, as a yyyy-MM-dd string and as a
 * Calendar, then enables the reminder and repeat controls. It rebuilds the repeat choices with
 * labels taken from that date, then closes the dialog.
 */
package com.torronex.gotasks;

import static com.torronex.gotasks.AddUpdateTask.*;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.holoeverywhere.widget.CalendarView;

import com.torronex.gotasks.AddUpdateTask.MyDialogFragment;

class SetDateClickListener implements OnClickListener {
	private final View view;
	final MyDialogFragment fragment;
	 /**
	  * The view is the dialog's layout, and the calendar is looked up in it on each click, so the
	  * current selection is read.
	  */
	 SetDateClickListener(MyDialogFragment fragment, View view) {
		 this.fragment = fragment;	 
		 this.view = view;	 
	 }
	@Override
	public void onClick(View v) {
		CalendarView calendarView = (CalendarView) view.findViewById(R.id.calendar_view);
	   	 // getDate returns epoch milliseconds, and this Date feeds the labels built below.
	   	 repeat_date = new Date(calendarView.getDate());
	   	SimpleDateFormat df = new SimpleDateFormat("EEE,MMM dd, yyyy");
	
		dueDateSpinner.setText(""+df.format(repeat_date));
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");	
		// A second copy of the date in yyyy-MM-dd form, kept apart from the display text shown in
		// the spinner.
		Temp_date = df1.format(repeat_date);
		dueRemainderSpinner.setEnabled(true);
		dueRemainderCancelBtn.setEnabled(true);
		// Repeat functionality
		Repeat_spinner.setEnabled(true);
		Repeat_cal = Calendar.getInstance();
		Repeat_cal.setTime(repeat_date);
		// This is the maximum for the whole month, not for one weekday: 5 in a 31-day month, where
		// days 29 to 31 are fifth occurrences, and 4 in a 28-day February.
		int numOfWeeksInMonth = Repeat_cal.getActualMaximum(Calendar.DAY_OF_WEEK_IN_MONTH);
		System.out.println();
		String dy_of="";
		
		// Ordinal of the selected weekday within its month (the first Monday is 1), used in the
		// monthly repeat label
		if (Repeat_cal.get(
				 Calendar.DAY_OF_WEEK_IN_MONTH) == 1&&Repeat_cal.get(Calendar.DAY_OF_WEEK_IN_MONTH) < numOfWeeksInMonth) {
			dy_of="first";
			
		}else if (Repeat_cal.get(
				 Calendar.DAY_OF_WEEK_IN_MONTH) == 2&&Repeat_cal.get(Calendar.DAY_OF_WEEK_IN_MONTH) < numOfWeeksInMonth) {
			dy_of="second";
		}else if (Repeat_cal.get(
				 Calendar.DAY_OF_WEEK_IN_MONTH) == 3&&Repeat_cal.get(Calendar.DAY_OF_WEEK_IN_MONTH) < numOfWeeksInMonth) {
			dy_of="third";
		}else if (Repeat_cal.get(
				 Calendar.DAY_OF_WEEK_IN_MONTH) == 4&&Repeat_cal.get(Calendar.DAY_OF_WEEK_IN_MONTH) < numOfWeeksInMonth) {
			dy_of="fourth";
		}else if (Repeat_cal.get(
				 Calendar.DAY_OF_WEEK_IN_MONTH) == 5 && Repeat_cal.get(Calendar.DAY_OF_WEEK_IN_MONTH) < numOfWeeksInMonth) {
			dy_of="fifth";
		}else if (Repeat_cal.get(
				 Calendar.DAY_OF_WEEK_IN_MONTH) == numOfWeeksInMonth) {
			// Earlier branches require a place below the weekday's count in the month, so its
			// last date always reads "last", e.g. the fifth Monday of a month with five.
			dy_of="last";
		}
		// The screen's monthly summary reads the ordinal from here.
		((AddUpdateTask) fragment.getActivity()).dy_of = dy_of;
	
		// The list is rebuilt on each pick so every label reflects the date just chosen.
		repeatlist = new ArrayList<String>();
		repeatlist.add("One - time event");
		repeatlist.add("Daily");
		repeatlist.add("Every Weekday (Mon~Fri)");
		// Date.getDay counts from 0 for Sunday up to 6 for Saturday, and that number indexes days.
		repeatlist.add("Weekly (every "+days[repeat_date.getDay()]+")");
		repeatlist.add("Monthly (every "+dy_of+" "+days[repeat_date.getDay()]+")");
		repeatlist.add("Monthly (on day "+ Repeat_cal.get(Calendar.DAY_OF_MONTH)+")");
		// Calendar.MONTH is zero-based, with 0 for January, while DAY_OF_MONTH starts at 1.
		repeatlist.add("Yearly (on "+getMonth(Repeat_cal.get(Calendar.MONTH))+" "+ Repeat_cal.get(Calendar.DAY_OF_MONTH) +")");
		repeatlist.add("N days/weeks/months");
		ArrayAdapter<String> RepeatdataAdapter = new ArrayAdapter<String>(
				MyDialogFragment.cxts, R.layout.my_spinner_text, repeatlist);
		RepeatdataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Repeat_spinner.setAdapter(RepeatdataAdapter);
		fragment.getDialog().dismiss();
		
	}

}
