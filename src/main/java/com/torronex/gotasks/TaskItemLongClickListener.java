/*
 * Builds and shows the long-press menu for a task row. Before the dialog opens, it records the
 * pressed index in fragment.sub_task_position and hands the entry list and the pressed Task to the
 * controller. In the full menu, picks go to TaskMenuItemClickListener and keys to
 * TaskMenuKeyListener. The short menu handles its picks inline and uses ShortTaskMenuKeyListener.
 * Both menus use TaskMenuCancelListener for Cancel.
 */
package com.torronex.gotasks;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.torronex.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;

/**
 * Long-press handler for a task row. It highlights the row and opens a menu of actions. The full
 * nine-item menu appears when Utils.SHORT_POSITION is 0, otherwise a three-item one.
 */
class TaskItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final Main.TaskListFragment fragment;

    TaskItemLongClickListener(Main.TaskListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, final View view,
                                   final int position, long id) {
        // The row stays red while the menu is open. Every exit path (Back, Cancel, an item pick)
        // resets it to Color.TRANSPARENT.
        view.setBackgroundColor(fragment.getResources().getColor(R.color.translucent_red));
        // The position and list are stored before the dialog opens, because the delete actions
        // read fragment.sub_task_position when an item is picked.
        this.fragment.sub_task_position = position;
        // This stores the fragment's list object itself, so later changes to taskEntryList are
        // visible through selectedTaskEntry.
        Main.TaskListFragment.controller.selectedTaskEntry = fragment.taskEntryList;
        // position must be a valid index into taskEntryList, or get throws
        // IndexOutOfBoundsException.
        TaskEntry taskEntry = fragment.taskEntryList.get(fragment.sub_task_position);
        Main.TaskListFragment.controller.selectedTask = taskEntry.getTask();
        // isLight is true only when Utils.THEME equals R.style.Holo_Theme. When it is true, the
        // first drawable of each pair below is used.
        boolean isLight = Utils.THEME == R.style.Holo_Theme;

        // Utils.SHORT_POSITION is read on every long press, so a change takes effect on the next
        // menu.
        if (Utils.SHORT_POSITION == 0) {
            // NAMES and IMAGE_IDS are parallel arrays. Index j of each forms menu row j, and the
            // temp_position cases below follow this same order. Reordering or adding an entry
            // means changing all three together.
            final String[] NAMES = new String[]{fragment.getString(R.string.a_menu_move_as_main_task),
                    fragment.getString(R.string.a_menu_move_as_sub_task),
                    fragment.getString(R.string.a_menu_un_indent),
                    fragment.getString(R.string.a_menu_indent),
                    fragment.getString(R.string.a_menu_move),
                    fragment.getString(R.string.a_menu_sub_task),
                    fragment.getString(R.string.a_menu_complete_inc),
                    fragment.getString(R.string.a_menu_delete),
                    fragment.getString(R.string.a_menu_share)};

            // This array must be at least as long as NAMES, or the loop below throws
            // ArrayIndexOutOfBoundsException.
            final int[] IMAGE_IDS = new int[] {
                    isLight ? R.drawable.move_as_main_light : R.drawable.move_as_main_task,
                    isLight ? R.drawable.move_as_sub_light : R.drawable.move_as_sub_task,
                    isLight ? R.drawable.decrease_indent : R.drawable.decrease_indent_inverse,
                    isLight ? R.drawable.increase_indent : R.drawable.increase_indent_inverse,
                    isLight ? R.drawable.move_forward : R.drawable.move_forward_inverse,
                    isLight ? R.drawable.add_sub : R.drawable.add_sub_inverse,
                    isLight ? R.drawable.btn_check_on_disabled_holo_dark :
                            R.drawable.btn_check_on_disabled_holo_light,
                    isLight ? R.drawable.content_discard : R.drawable.content_discard_inverse,
                    isLight ? R.drawable.social_share : R.drawable.social_share_inverse,
            };

            // Each map becomes one menu row. SimpleAdapter binds an Integer value to an ImageView
            // as a drawable resource id, and a String to a TextView.
            final ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();

            for (int j = 0; j < NAMES.length; j++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // These keys must match the from-array given to SimpleAdapter, or the icon and
                // text are not bound.
                map.put("image", IMAGE_IDS[j]);
                map.put("name", NAMES[j]);
                mylist.add(map);
            }

            // Nothing calls setCancelable here, so this dialog keeps the builder's default. The
            // short menu below turns cancelling off.
            final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.fa);
            builder.setTitle("GoTasks");
            // A new ListView is built on every long press, so no selection carries over between
            // menus.
            final ListView modeList = new ListView(fragment.fa);
            modeList.setId(556);

            final SimpleAdapter sd = new SimpleAdapter(fragment.fa, mylist,
                    R.layout.contextmenu_textview, new String[] { "image", "name" },
                    new int[] { R.id.context_icon, R.id.context_txt });

            modeList.setAdapter(sd);
            // Single-choice mode lets the tapped row show as checked. The pick itself is handled
            // by the item listener set after show().
            modeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            builder.setView(modeList);
            // The key listener gets both this listener and the row view, so it can clear the
            // highlight.
            builder.setOnKeyListener(new TaskMenuKeyListener(this, view));

            builder.setPositiveButton(R.string.cancel, new TaskMenuCancelListener(this, view));

            // The dialog reference is final so the item listener can dismiss it after a pick.
            final Dialog dialogs = builder.create();
            dialogs.show();

            // TaskMenuItemClickListener receives the row view and the dialog, so it can clear the
            // highlight and close the menu after a pick.
            modeList.setOnItemClickListener(new TaskMenuItemClickListener(this, view, dialogs));
            // Returning true consumes the long press, so no normal item click follows it.
            return true;
        }

        // This is the short menu. Its order must match the cases below: complete, delete, share.
        final String[] NAMES = new String[]{
                fragment.getString(R.string.a_menu_complete_inc),
                fragment.getString(R.string.a_menu_delete),
                fragment.getString(R.string.a_menu_share)
        };

        // These are the same icon pairs as the last three of the full menu, in the same order.
        final int[] IMAGE_IDS = new int[] {
                isLight ? R.drawable.btn_check_on_disabled_holo_dark :
                        R.drawable.btn_check_on_disabled_holo_light,
                isLight ? R.drawable.content_discard : R.drawable.content_discard_inverse,
                isLight ? R.drawable.social_share : R.drawable.social_share_inverse,
        };

        final ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();

        // The map keys are the same as in the full menu, since the SimpleAdapter below uses the
        // same from-array.
        for (int j = 0; j < NAMES.length; j++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("image", IMAGE_IDS[j]);
            map.put("name", NAMES[j]);
            mylist.add(map);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.fa);
        // Both menus use this same fixed title string rather than a string resource.
        builder.setTitle("GoTasks");
        // This dialog cannot be cancelled by Back or by an outside touch. It closes only through
        // Cancel or an item pick.
        builder.setCancelable(false);
        final ListView modeList = new ListView(fragment.fa);
        modeList.setId(556);

        final SimpleAdapter sd = new SimpleAdapter(fragment.fa, mylist,
                R.layout.contextmenu_textview,
                new String[] { "image", "name" },
                new int[] { R.id.context_icon, R.id.context_txt });

        modeList.setAdapter(sd);
        modeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        builder.setView(modeList);
        // ShortTaskMenuKeyListener consumes every key outside the D-pad range, Back included, so
        // no key closes this menu.
        builder.setOnKeyListener(new ShortTaskMenuKeyListener(this, view));

        // TaskMenuCancelListener gets the row view, so pressing Cancel can clear the highlight as
        // well.
        builder.setPositiveButton(R.string.cancel, new TaskMenuCancelListener(this, view));

        final Dialog dialogs = builder.create();
        dialogs.show();

        // This listener works on view, the long-pressed task row captured from onItemLongClick,
        // not on views, the tapped menu row.
        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, // The AdapterView where the click happened.
                    View views, // The view within the AdapterView that was clicked (this will be a view provided by the adapter)
                    int temp_position, // The position of the view in the adapter.
                    long id) // The row id of the item that was clicked.
            {
                // temp_position indexes the short NAMES array, so 0 completes, 1 deletes and 2
                // shares.
                switch (temp_position) {
                    // Index 0 means complete here, but move-as-main-task in the full menu, so an
                    // index from one menu does not mean the same action in the other.
                    case 0:
                        // mark it complete
                        ((CheckBox) view.findViewById(R.id.Complete)).performClick();
                        break;
                    case 1:
                        // delete the task
                        final boolean delete_confrimation = Main.preferences
                                .getBoolean("delete_confrimation_checkbox_preference", true);
                        // With confirmation on, deletion waits for the alert. Otherwise the entry
                        // at sub_task_position is removed at once.
                        if (delete_confrimation) {
                            fragment.deleteTaskAlert(fragment.sub_task_position);
                        } else {
                            // The entry is fetched at the same sub_task_position that is passed
                            // with it, so index and entry always match.
                            fragment.deleteTask(
                                    fragment.sub_task_position,
                                    fragment.taskEntryList.get(fragment.sub_task_position));
                        }
                        break;
                    case 2:
                        // share it with someone
                        fragment.shareIt();
                        break;
                }
                // The highlight is cleared and the menu closed whichever row was picked.
                view.setBackgroundColor(Color.TRANSPARENT);
                dialogs.dismiss();
            }
        });

        // This consumes the long press, as the full menu does, so no normal item click follows it.
        return true;
    }
}
