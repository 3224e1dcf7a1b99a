/*
 * Binds a list of task entries to list rows and reads extra due-date and repeat data for each row
 * from a local SQLite database. The constructor opens a writable database and sets the English
 * locale. getView then reuses or inflates a row, fills it through a cached ViewHolder and styles
 * it by the task's status. For a row with a timed due value, it maps the task id through
 * old_new_id, lets gotasks_tasks override the due value, counts rows in gotasks_tasks_repeat, and
 * then parses and reformats the date. Utils.SHORT_POSITION picks the due label and decides whether
 * the checkbox is indented.
 */
package com.torronex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torronex.gotasks.R;
import com.torronex.gotasks.TaskEntry;
import com.torronex.util.DatabaseHelper;
import com.torronex.util.Utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * getCount and getItem read the same list object the caller passed in, so the rows show whatever
 * that list holds when they are next bound.
 */
@SuppressLint("SimpleDateFormat")
public class TaskIndentAdapter extends ArrayAdapter<TaskEntry> {

    private Context context;
    private List<TaskEntry> tasks;
    /**
     * Layout inflated for each new row. getView dereferences its TaskContent, TaskListName,
     * Complete, Due, Notes and due_date_img views.
     */
    private int textViewResourceId;

    /**
     * Opened in the constructor and left null if the package lookup fails. getView queries it for
     * every row that has a timed due value.
     */
    private SQLiteDatabase db;

    private LayoutInflater inflater;
    /**
     * Attached once to each newly inflated checkbox, so recycled rows keep it without setting it
     * again.
     */
    private View.OnClickListener checkBoxClickListener;

    /**
     * Repeat count of the row bound most recently. getView sets it from gotasks_tasks_repeat and
     * then reads it within the same call.
     */
    int Repeatcnt = 0;

    public TaskIndentAdapter(Context context, int textViewResourceId,
                             List<TaskEntry> listTaskEntry, View.OnClickListener _checkBoxClickListener) {
        super(context, textViewResourceId, listTaskEntry);
        this.context = context;
        this.textViewResourceId = textViewResourceId;
        this.tasks = listTaskEntry;
        checkBoxClickListener = _checkBoxClickListener;
        inflater = LayoutInflater.from(context);

        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            DatabaseHelper dbhelper = new DatabaseHelper(context, pInfo.versionCode);
            db = dbhelper.getWritableDatabase();

        } catch (PackageManager.NameNotFoundException e) {

            // On this failure the database stays null and construction still finishes.
            e.printStackTrace();

        }

        // Changes the process-wide default locale and the shared resources configuration, not only
        // this adapter's. SimpleDateFormat instances created later without a locale use English
        // day and month names.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public TaskEntry getItem(int position) { return tasks.get(position); }

    @Override
    public long getItemId(int position) {
        // Ids are just row positions, so an entry's id changes when entries before it are added or
        // removed.
        return position;
    }

    /**
     * Holds a row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    static class ViewHolder {
        RelativeLayout taskContent;
        TextView taskTitle;
        TextView notes;
        TextView due;
        ImageView due_date_img;
        CheckBox complete;
        ImageView drag_handle;
        ImageView divider_img;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TaskEntry taskEntry = tasks.get(position);
        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(textViewResourceId, null);
            holder = new ViewHolder();
            holder.taskContent = (RelativeLayout) view.findViewById(R.id.TaskContent);
            holder.taskTitle = (TextView) view.findViewById(R.id.TaskListName);
            holder.complete = (CheckBox) view.findViewById(R.id.Complete);
            holder.complete.setOnClickListener(checkBoxClickListener);
            holder.due = (TextView) view.findViewById(R.id.Due);
            holder.notes = (TextView) view.findViewById(R.id.Notes);
            holder.due_date_img = (ImageView) view.findViewById(R.id.due_date_img);

            // These two views are looked up only when SHORT_POSITION is non-zero. Otherwise the
            // holder fields stay null for the life of that row.
            if (Utils.SHORT_POSITION != 0) {
                holder.divider_img = (ImageView) view.findViewById(R.id.divider_img);
                holder.drag_handle = (ImageView) view.findViewById(R.id.drag_handle);
            }

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (taskEntry != null) {
            holder.taskTitle.setText(tasks.get(position).getTask().title);

            String due;

            // A due value is used only if it is non-empty and has a 'T' after its first character.
            // Anything else hides both the due text and its icon.
            if((taskEntry.getTask().due != null) && (taskEntry.getTask().due.length() > 0) && (taskEntry.getTask().due.indexOf("T") > 0)) {

                holder.due.setVisibility(View.VISIBLE);
                due = taskEntry.getTask().due;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss.SSS");
                String db_id = taskEntry.getTask().id;
                // Resolve a task id that was replaced by a newer one
                Cursor c = db.rawQuery("SELECT new_id FROM old_new_id WHERE old_id = ?", new String[] { db_id });
                // Every matching row is read, and the last one with a non-blank new_id wins. With
                // no match the task's own id is kept.
                if (c != null && c.moveToFirst()) {
                    do {
                        if (c.getString(c.getColumnIndex("new_id")).trim().length() > 0)
                        {
                            db_id = c.getString(c.getColumnIndex("new_id"));
                        }
                    } while (c.moveToNext());
                }
                c.close();

                // Queried by the resolved id, so a replaced task takes its reminder value from the
                // newer row.
                Cursor cg = db.rawQuery("SELECT task_id,task_title,task_notes,task_status,due_date_remainder from gotasks_tasks Where task_id=?", new String[] { db_id });
                // A non-null due_date_remainder replaces the task's own due value. The parse
                // pattern switches with it to the 24-hour form without milliseconds that the app
                // stores.
                if (cg != null && cg.moveToFirst()) {
                    do {
                        if (cg.getString(cg
                                .getColumnIndex("due_date_remainder")) != null) {
                            due = cg.getString(cg
                                    .getColumnIndex("due_date_remainder"));
                            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        }
                    } while (cg.moveToNext());
                }
                cg.close();

                Log.v("due-", due + "");

                //Repeate Task check
                Cursor cR = db.rawQuery("SELECT count(*) from gotasks_tasks_repeat Where task_id=?", new String[] { taskEntry.getTask().id });
                // The repeat lookup uses the task's own id, not the resolved one. count(*) yields
                // exactly one row, so this loop runs once. It shows the repeat icon when any
                // repeat rows exist and the alert icon otherwise.
                if (cR != null && cR.moveToFirst()) {
                    do {
                        Repeatcnt = cR.getInt(cR.getColumnIndex("count(*)"));
                        if (Repeatcnt > 0)
                            holder.due_date_img.setImageDrawable(context.getResources().getDrawable(R.drawable.repeate_icon));
                        else
                            holder.due_date_img.setImageDrawable(context.getResources().getDrawable(R.drawable.alert_dialog_icon));
                    } while (cR.moveToNext());
                }
                cR.close();

                Date d = null;
                try {
                    d = sdf.parse(due);
                    SimpleDateFormat sdf1 = new SimpleDateFormat("EEE, MMM dd, yyyy, hh:mm a");
                    // On success the text shows the weekday, month, day, year and a 12-hour time
                    // with AM/PM.
                    due = sdf1.format(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // A value in another form, such as a due time without milliseconds, is read
                    // by the day it starts with.
                    d = new SimpleDateFormat("yyyy-MM-dd").parse(due, new ParsePosition(0));
                    // Here only the date is shown, with no time of day.
                    due = new SimpleDateFormat("EEE, MMM dd, yyyy").format(d);
                }

                Log.e("after parsing due", due + "");

                Calendar toDate = Calendar.getInstance();
                Calendar nowDate = Calendar.getInstance();

                toDate.setTime(d);

                // The comparison is exact to the millisecond. A due time earlier today counts as
                // overdue, and the last branch runs only when the due instant equals the current
                // time.
                if (toDate.before(nowDate)) {

                    // Overdue: the icon is hidden for a completed task and shown otherwise, and a
                    // repeating task always shows it.
                    if (taskEntry.getTask().status.equals("completed")) {
                        holder.due_date_img.setVisibility(View.GONE);
                    } else {
                        holder.due_date_img.setVisibility(View.VISIBLE);
                    }

                    if (Repeatcnt > 0)
                        holder.due_date_img.setVisibility(View.VISIBLE);

                    // Only mode 1 takes its label from these branches. Modes 0 and 2 are labelled
                    // after them whatever the branch.
                    if (Utils.SHORT_POSITION == 1) {
                        holder.due.setText(Html.fromHtml("<font color="
                                + "#6fb8b1" + "><b>"
                                + context.getString(R.string.over_due)
                                + " : </b></font>" + due));
                    }
                } else if (toDate.after(nowDate)) {
                    // A future due date hides the icon unless the task repeats.
                    holder.due_date_img.setVisibility(View.GONE);
                    if (Repeatcnt > 0)
                        holder.due_date_img.setVisibility(View.VISIBLE);

                    if (Utils.SHORT_POSITION == 1) {
                        holder.due.setText(Html.fromHtml("<font color="
                                + "#6fb8b1" + "><b>"
                                + context.getString(R.string.hint_due)
                                + " : </b></font>" + due));
                    }
                } else {

                    if (taskEntry.getTask().status.equals("completed")) {
                        holder.due_date_img.setVisibility(View.GONE);
                    } else {
                        holder.due_date_img.setVisibility(View.VISIBLE);
                    }

                    // This overrides the status choice just above, so in this branch the icon ends
                    // hidden unless the task repeats.
                    holder.due_date_img.setVisibility(View.GONE);
                    if (Repeatcnt > 0)
                        holder.due_date_img.setVisibility(View.VISIBLE);

                    if (Utils.SHORT_POSITION == 1) {
                        holder.due.setText(Html.fromHtml("<font color="
                                + "#6fb8b1" + "><b>"
                                + context.getString(R.string.today_due)
                                + " : </b></font>" + due));
                    }
                }

                Log.i("due", due + "");
                // The non-short-circuit | on two booleans gives the same result as ||. For modes 0
                // and 2 the label is always the plain due hint.
                if (Utils.SHORT_POSITION == 0 | Utils.SHORT_POSITION == 2) {
                    holder.due.setText(Html.fromHtml("<font color=" + "#6fb8b1"
                            + "><b>" + context.getString(R.string.hint_due)
                            + " : </b></font>" + due));
                }

            } else {
                holder.due.setVisibility(View.GONE);
                holder.due_date_img.setVisibility(View.GONE);
            }

            if ((taskEntry.getTask().notes != null) && (taskEntry.getTask().notes.length() > 0)) {
                // Notes are shown only when non-empty. A recycled row with notes is hidden again
                // for an entry without them.
                holder.notes.setVisibility(View.VISIBLE);
                holder.notes.setText(taskEntry.getTask().notes);

            } else {
                holder.notes.setVisibility(View.GONE);
            }

         // Strike or not strike the task title text when completed
            if (taskEntry.getTask().status.equals("completed")) {
                // The strike flag is OR-ed in, so binding the same completed row twice leaves the
                // flags unchanged.
                holder.taskTitle.setPaintFlags(holder.taskTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.notes.setPaintFlags(holder.notes.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.due.setPaintFlags(holder.due.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // setChecked does not fire an OnClickListener, so rebinding a row never calls
                // checkBoxClickListener.
                holder.complete.setChecked(true);
            } else { // remove strike, keeping only the anti-alias and linear text flags
                // With ANTI_ALIAS_FLAG 1, LINEAR_TEXT_FLAG 64 and STRIKE_THRU_TEXT_FLAG 16, struck
                // flags of 17 masked with 65 give 1.
                holder.taskTitle.setPaintFlags(holder.taskTitle.getPaintFlags() & (Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG));
                holder.notes.setPaintFlags(holder.notes.getPaintFlags() & (Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG));
                holder.due.setPaintFlags(holder.due.getPaintFlags() & (Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG));
                holder.complete.setChecked(false);
            }

            // -------------- set position
            // start-----------------------------------------------------------------------------------------------------

            if (Utils.SHORT_POSITION == 0) {

                // In mode 0 the checkbox's left margin becomes 25 pixels per unit of
                // getPosition(), so 3 gives 75. The top, right and bottom margins are kept.
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.complete.getLayoutParams();
                marginParams.setMargins(	(25 * (taskEntry.getPosition())), marginParams.topMargin,
                        marginParams.rightMargin,
                        marginParams.bottomMargin);
                holder.complete.setLayoutParams(marginParams);

            }

            // -------------- set position end
            // -----------------------------------------------------------------------------------------------------

            holder.taskContent.setTag(position);
            // The entry is stored on the checkbox so a handler that receives that view can reach
            // the task through getTag(). taskContent carries the list position instead.
            holder.complete.setTag(taskEntry); // set task entry here


        }

        // For a null entry the row is returned without being rebound.
        return view;
    }
}
