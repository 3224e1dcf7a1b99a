/*
 * Handles keys for the three-item task menu, which is built with setCancelable(false). It holds
 * the long-pressed row's view so that a key press can drop the highlight TaskItemLongClickListener
 * set.
 */
package com.torronex.gotasks;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

/**
 * Clears the pressed row's highlight on any key except the D-pad keys.
 */
class ShortTaskMenuKeyListener implements DialogInterface.OnKeyListener {
final TaskItemLongClickListener longClickListener;
private final View view;

/**
 * longClickListener is stored, but onKey uses only view.
 */
ShortTaskMenuKeyListener(TaskItemLongClickListener longClickListener, View view) {
		this.longClickListener = longClickListener;
		this.view = view;
}

@Override
public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    boolean handled = false;
    // This range test relies on the D-pad key codes from UP to CENTER being contiguous.
    if(keyCode >= KeyEvent.KEYCODE_DPAD_UP  && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER )
    {
    	// D-pad keys keep the row highlighted
    } else {
    	// Only the row colour changes. The dialog stays open, and because Back is consumed here
    	// too, it never closes this menu.
    	view.setBackgroundColor(Color.TRANSPARENT);
    	handled = true;
    }
    
    // Returning true consumes the key, so the dialog's own handling does not run.
    return handled;
}
}
