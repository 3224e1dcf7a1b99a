/*
 * Draws TaskEntry rows for the sub-task parent picker. The base adapter supplies each TextView,
 * and getView then replaces the row's text and left padding from the entry.
 */
package com.torronex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torronex.gotasks.TaskEntry;

import java.util.List;

/**
 * The tasks that can become the parent of the moved task: each title, indented 25 px per level as
 * TaskIndentAdapter indents the task list. Row p is entry p of the list.
 */
public class MoveAsSubTaskIndentAdapter extends ArrayAdapter<TaskEntry> {

	public MoveAsSubTaskIndentAdapter(Context context, int textViewResourceId, List<TaskEntry> taskEntries) {
		super(context, textViewResourceId, taskEntries);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		TaskEntry taskEntry = getItem(position);
		// The base adapter has already set the text from the item's toString(). This overwrites it
		// with the task title.
		view.setText(taskEntry.getTask().title);
		// Left padding is replaced, not added to, so a reused row never keeps an older indent. For
		// example, depth 3 gives 75.
		view.setPadding(25 * taskEntry.getPosition(), view.getPaddingTop(), view.getPaddingRight(),
				view.getPaddingBottom());
		return view;
	}
}
