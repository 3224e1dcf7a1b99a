/*
 * Handles Save in the create-or-rename task list dialog. After checking the title, it changes the
 * shared CompleteData in memory, and the temp copy too when one exists. It then queues a row in
 * processtask_data and restarts Main, so the pages are rebuilt from the cache. A new list gets a
 * random local id, which is also recorded in old_new_id. Any exception on the way closes the
 * dialogs and shows an error toast instead of restarting.
 */
package com.torronex.gotasks;

import android.content.Intent;
import android.database.sqlite.SQLiteStatement;
import android.view.View;
import android.widget.EditText;

import com.google.api.services.tasks.v1.model.TaskList;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.Toast;

class SaveTaskListListener implements View.OnClickListener {

	final Main.MyDialogFragment dialogFragment;
	private final EditText titleEditText;
	private final boolean createEdit;
	/**
	 * This is read only for a rename, as the index into CompleteData and into the temp copy.
	 */
	private final int position;
	/**
	 * taskList supplies the id for the rename row, and the pager_pos_id extra in both modes.
	 */
	private final TaskList taskList;

	SaveTaskListListener(final Main.MyDialogFragment dialogFragment,
			final EditText titleEditText, final boolean createEdit,
			final int position, final TaskList taskList) {

		this.dialogFragment = dialogFragment;
		this.titleEditText = titleEditText;
		this.createEdit = createEdit;
		this.position = position;
		this.taskList = taskList;

	}

	@Override
	public void onClick(final View v) {

		// A blank or whitespace-only title shows a toast and leaves the dialog open.
		if (this.titleEditText.getText().toString() == null
				|| this.titleEditText.getText().toString().trim().length() == 0) {
			Toast.makeText(this.dialogFragment.getActivity(),
					this.dialogFragment.getString(R.string.tasklist_title_mandatory),
					Toast.LENGTH_LONG).show();
		} else {
			// The input dialog closes before the progress dialog appears. The exception path
			// dismisses it again.
			this.dialogFragment.getDialog().dismiss();
			// The progress dialog is created before the try so the catch block can also dismiss
			// it.
			final ProgressDialog dialogs = new ProgressDialog(
					this.dialogFragment.getActivity());
			try {
				dialogs.setMessage(this.dialogFragment.getActivity().getResources()
						.getString(R.string.processing_tasklist));
				dialogs.show();
				// createEdit false adds a new list. True renames the list at position.
				if (!this.createEdit) {
					// The new list gets only a trimmed title and a local id. No other TaskList
					// field is set here.
					final TaskList taskList_add = new TaskList();
					taskList_add.title = this.titleEditText.getText()
							.toString().trim();
					final SecureRandom random = new SecureRandom();
					// This is a local id of 130 random bits in base 32, so at most 26 characters,
					// because 2^130 = 32^26.
					taskList_add.id = new BigInteger(130, random).toString(32);
					// A new map with an empty entry list is appended, so the new list becomes the
					// last page after all existing ones.
					final HashMap<TaskList, List<TaskEntry>> temp_hashmap1 = new HashMap<TaskList, List<TaskEntry>>();
					temp_hashmap1.put(taskList_add, new ArrayList<TaskEntry>());
					// The append goes through Main.CompleteData. That list is then stored into the
					// controller, so both point to the same object.
					Main.CompleteData.add(temp_hashmap1);
					Main.controller.CompleteData = null;
					Main.controller.setTasksCompleteData(Main.CompleteData);
					// The temp copy is only updated when it exists, so both copies end with the
					// same new list.
					if (Main.controller.getTasksTempCompleteData() != null) {
						ArrayList<HashMap<TaskList, List<TaskEntry>>> CCCompleteData = Main.controller
								.getTasksTempCompleteData();
						// The same map object is added, so the new list's entry list is shared by
						// both copies.
						CCCompleteData.add(temp_hashmap1);
						Main.controller.setTasksTempCompleteData(CCCompleteData);
					}
					// This queues the change in processtask_data. For a new list, task_id is empty
					// and previous_taks_id carries the title.
					final String c3 = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
					final SQLiteStatement stmt3 = Main.db.compileStatement(c3);
					stmt3.bindString(1, "add_task_list");
					// The random id goes into both processtask_data and old_new_id, so rows in the
					// two tables share it.
					stmt3.bindString(2, taskList_add.id);
					stmt3.bindString(3, "");
					stmt3.bindString(4, this.titleEditText.getText()
							.toString().trim());
					stmt3.bindString(5, (new Date().getTime()) + "");
					stmt3.execute();
					stmt3.close();
					// Pairs the local id with an empty new_id.
					final String c1 = "INSERT INTO old_new_id (old_id,new_id) VALUES (?,?)";
					final SQLiteStatement stmt1 = Main.db.compileStatement(c1);
					stmt1.bindString(1, taskList_add.id);
					stmt1.bindString(2, "");
					stmt1.execute();
					stmt1.close();
				} else {
					// The title is set on the TaskList key object in place, so every holder of
					// that object sees the new name.
					Main.CompleteData.get(this.position)
							.keySet().iterator().next().title = this.titleEditText
							.getText().toString().trim();
					Main.controller.CompleteData = null;
					Main.controller.setTasksCompleteData(Main.CompleteData);
					if (Main.controller.getTasksTempCompleteData() != null) {
						ArrayList<HashMap<TaskList, List<TaskEntry>>> CCCompleteData = Main.controller
								.getTasksTempCompleteData();
						// Renames the same index in the temp copy, so both copies must keep
						// matching list order.
						CCCompleteData.get(this.position).keySet()
								.iterator().next().title = this.titleEditText
								.getText().toString().trim();
						Main.controller.setTasksTempCompleteData(CCCompleteData);
					}
					final String c = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
					final SQLiteStatement stmt = Main.db.compileStatement(c);
					stmt.bindString(1, "update_tasklist");
					// The in-memory rename used position, but this row takes its id from the
					// constructor's taskList. Both must refer to the same list.
					stmt.bindString(2, this.taskList.id);
					// For a rename, task_id holds the current list position as text.
					stmt.bindString(3, "" + Main.CurrentTaskList_Position);
					// The stored title is trimmed the same way as the one set in memory. For
					// example, "  Home " is saved as "Home".
					stmt.bindString(4, this.titleEditText.getText()
							.toString().trim());
					stmt.bindString(5, (new Date().getTime()) + "");
					stmt.execute();
					stmt.close();
				}
				// Main is restarted with CLEAR_TOP so it rebuilds from the updated data. Both
				// overridePendingTransition(0, 0) calls suppress the animation around the restart.
				Main.LOAD_MENUS = true;
				final Intent intnt = new Intent(this.dialogFragment.getActivity(),
						Main.class);
				intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// current is the page index at save time, and pager_pos_id is the constructor's
				// taskList id. For a create, neither refers to the new list, which was appended
				// last.
				intnt.putExtra("current", Main.CurrentTaskList_Position);
				intnt.putExtra("pager_pos_id", this.taskList.id);
				this.dialogFragment.getActivity().overridePendingTransition(0, 0);
				this.dialogFragment.startActivity(intnt);
				this.dialogFragment.getActivity().overridePendingTransition(0, 0);
				// The current activity is finished right after the new Main is started.
				this.dialogFragment.getActivity().finish();
				// The progress dialog is dismissed as the last step of the success path.
				dialogs.dismiss();
			} catch (final Exception e) {
				// Nothing done before the exception is undone. In-memory changes and any rows
				// already inserted stay, and Main is not restarted.
				this.dialogFragment.getDialog().dismiss();
				dialogs.dismiss();
				Toast.makeText(
						this.dialogFragment.getActivity(),
						this.dialogFragment.getActivity().getResources()
								.getString(R.string.error_processing),
						Toast.LENGTH_LONG).show();
			}

		}
	}
}
