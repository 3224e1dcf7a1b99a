/*
 * Draws each completed task title as a plain text row with a strike-through. The base ArrayAdapter
 * creates or reuses the TextView and sets its text, and getView then adds only the strike-through.
 */
package com.torronex.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The titles of the completed tasks, struck through as TaskIndentAdapter strikes a completed
 * task.
 */
public class CompletedTaskAdapter extends ArrayAdapter<String> {

	public CompletedTaskAdapter(Context context, int textViewResourceId, List<String> completedTaskTitles) {
		super(context, textViewResourceId, completedTaskTitles);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		// The flag is OR-ed into the current flags, so other paint flags are kept and a reused row
		// that already has the flag stays the same.
		view.setPaintFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		return view;
	}
}
