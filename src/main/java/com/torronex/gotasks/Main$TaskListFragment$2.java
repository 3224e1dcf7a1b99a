package com.torronex.gotasks;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

class Main$TaskListFragment$2 implements AdapterView.OnItemClickListener {

	/* synthetic */ final Main.TaskListFragment this$0;

	Main$TaskListFragment$2(final Main.TaskListFragment arg1) {

		this.this$0 = arg1;

	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {

		// Clears the row highlight. The clicked index is stored in both sub_task_position and
		// Main.update_task_pos for later edits.
		view.setBackgroundColor(Color.TRANSPARENT);
		this.this$0.showTaskDetails(position);
		this.this$0.sub_task_position = position;
		Main.update_task_pos = position;

	}
}
