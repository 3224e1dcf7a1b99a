/*
 * Gives the drag-sort list a class in this package that layouts can inflate through the Context
 * and AttributeSet constructor.
 */
package com.torronex.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The task list: a ListView whose rows are dragged by their handle. The drag itself and its
 * DropListener come from the drag-sort-listview library.
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
