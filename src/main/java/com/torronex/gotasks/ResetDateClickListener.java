/*
 * Closes the date dialog and ties the reminder controls to the due date: blank due-date text
 * clears and disables them, and any other text enables them again.
 */
package com.torronex.gotasks;

import static com.torronex.gotasks.AddUpdateTask.*;

import android.view.View;
import android.view.View.OnClickListener;

import com.torronex.gotasks.AddUpdateTask.MyDialogFragment;

class ResetDateClickListener implements OnClickListener {
	final MyDialogFragment fragment;

	ResetDateClickListener(MyDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		// Without a due date the reminder cannot be set
		if (dueDateSpinner.getText().toString().trim().length()==0) {
			// Whitespace-only text is cleared to empty so that later blank checks find nothing
			// there.
			dueDateSpinner.setText("");
			dueRemainderSpinner.setText("");
			dueRemainderSpinner.setEnabled(false);
			dueRemainderCancelBtn.setEnabled(false);
		}else{
			dueRemainderSpinner.setEnabled(true);
			dueRemainderCancelBtn.setEnabled(true);
		}
		fragment.getDialog().dismiss();
	}

}
