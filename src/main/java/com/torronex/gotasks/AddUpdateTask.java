/*
 * Shows a form for adding a task, adding a sub-task under a selected parent, or viewing and
 * updating an existing task, and records the result in a local SQLite database. onCreate binds the
 * views, opens the shared database connection and fills the list and repeat spinners from
 * ApplicationController data. It then picks the mode from the launching intent and calls
 * fillDetails (update) or clearDetails (add) before attaching listeners. The repeat choices live
 * in static fields that the checkbox, radio and spinner listeners keep current and that addNewTask
 * reads when Done is pressed. addNewTask writes queued-operation rows to processtask_data, id rows
 * to old_new_id and repeat rows to gotasks_tasks_repeat, sets static entry fields on Main and
 * finishes with RESULT_OK.
 */
package com.torronex.gotasks;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.api.services.tasks.v1.Tasks;
import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;
import com.torronex.controller.ApplicationController;
import com.torronex.util.DatabaseHelper;
import com.torronex.util.Utils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.TimePickerDialog;
import org.holoeverywhere.widget.TimePicker;

/**
 * Activity behind the add, sub-task and update screens. Many fields are static, so their values
 * survive from one launch to the next and are shared by every instance. onCreate resets some of
 * the date and repeat fields before reading them, and findViews rebinds the static widgets to the
 * newest layout.
 */
@SuppressLint("NewApi")
public class AddUpdateTask extends SherlockFragmentActivity
{
	 /**
	  * Item ids for the Cancel and Done action-bar entries built in onCreateOptionsMenu;
	  * onOptionsItemSelected finishes on AU_CANCEL and calls addNewTask on AU_DONE.
	  */
	 private static final int AU_CANCEL = 1; 
	 private static final int AU_DONE = 2;
	 private           EditText     titleTextBox;
	 private           CheckBox     statusCheckBox;
	 private           EditText     noteTextBox;
	 /**
	  * Shows the chosen due date as "EEE, MMM dd, yyyy" text. addNewTask treats empty text as no
	  * due date, so clearing this text is how a date is removed.
	  */
	 static Button     dueDateSpinner; 
	 private           Button     dueDateCancelBtn;
	 /**
	  * Shows the chosen time in 12-hour form, or empty text when none is set; onCreate disables it
	  * and fillDetails enables it again for a task whose due value has a time part.
	  */
	 static Button dueRemainderSpinner;   
	 static Button dueRemainderCancelBtn;   
	 /**
	  * Item positions match the indices of completeTASKS, so a position picks the task list whose
	  * id goes into Temp_tasklist_id.
	  */
	 private           Spinner    TaskListSpinner;	
	 private           CheckBox     repeat_sun,repeat_mon,repeat_tue,repeat_wed,repeat_thu,repeat_fri,repeat_sat;
	 private           RadioButton  repeat_day_of_month,repeat_day_of_week;
	 private           RadioGroup   repeat_radiogroup_by;
	 private           RelativeLayout RL_week,RL_month;
	 private           LinearLayout repeat_ntime;	 
	 /**
	  * Its eight positions match repeatlist. The listener stores position + 1 in
	  * Temp_repeat_tasks_remainder_pos, so the stored value runs from 1 (one-time event) to 8
	  * (custom N days/weeks/months).
	  */
	 static Spinner Repeat_spinner;
	 /**
	  * r_sp1 picks the repeat unit (position 0 Daily, 1 Weekly, 2 Monthly) and r_sp2 the
	  * zero-based "every N" count, which is saved as position + 1.
	  */
	 private           Spinner repeat_selection_spinner,repeat_every_selection_spinner;
	 
	 private           RelativeLayout       tasksAddEditLayout;
	 private           ScrollView tasksAddEditScrollView;
	 private           Tasks          taskService;
	 int                temp_task_pos;
	 /**
	  * Last position picked in TaskListSpinner; it is updated together with Temp_tasklist_id.
	  */
	 int                Temp_tasklist_id_pos;

	 private           List<TaskList>completTaskList;
	 
	 /**
	  * The application object cast to ApplicationController; it supplies the task lists, the
	  * selected task and entries, and the current list.
	  */
	 public            ApplicationController controller = null;
	 int                 task_list_position = 0;
	 /**
	  * Static, so the connection opened by one instance is the one the next instance's onCreate
	  * closes; every query and insert in the class goes through it.
	  */
	 private static SQLiteDatabase db;
	 /**
	  * Id of the task being edited, set in fillDetails and used to select its repeat row.
	  */
	 private static String                    taskID;
	 /**
	  * Static and read again by clearDetails and addNewTask; a plain-text share forces it to 1
	  * after the form has been filled or cleared.
	  */
	 private static int               mode;
	 /**
	  * True only for Holo_Theme_Light, not for Holo_Theme_Light_DarkActionBar; it picks the
	  * inverse menu icons.
	  */
	 boolean                             isLight;
	 /**
	  * Holds the hour and minute from the time picker or from the task's due value; only those two
	  * fields are set before its time is formatted into Temp_time.
	  */
	 Calendar mCalendar = Calendar.getInstance();
	 /**
	  * The chosen time as a 24-hour "HH:mm" string, so 6:30 pm is "18:30"; null when no time is
	  * chosen. onCreate sets it to null and the time cancel button clears it.
	  */
	 public static String Temp_time;
     /**
      * Start values for the time picker; fillDetails replaces them with the hour and minute of the
      * parsed due value.
      */
     private int hour = 6;   /* 6am */
     private int minute = 0;
     /**
      * Id passed to showDialog and matched in onCreateDialog to build the time picker.
      */
     static final int TIME_DIALOG_ID = 999;
     /**
      * Due date text to which addNewTask appends "T00:00:00.000Z". onCreate sets it to null, and
      * when it is null addNewTask rebuilds it as "yyyy-MM-dd" from the date button's text.
      */
     static String                Temp_date;
     /**
      * Id of the task list the task belongs to or goes into; set from the "task_list_position"
      * extra and from each TaskListSpinner selection, and compared with the controller's current
      * list when saving.
      */
     static String                Temp_tasklist_id ="";
     /**
      * The task's due date as a Calendar and as a Date, set only in fillDetails; the monthly
      * summaries read the day of month from Repeat_cal and the weekday from repeat_date.
      */
     static Calendar      Repeat_cal;
     static Date      repeat_date;
     /**
      * Indexed by Date.getDay(), which returns 0 for Sunday through 6 for Saturday, so index 2
      * gives "Tuesday".
      */
     static String[] days = {"Sunday","Monday","Tuesday", "Wednesday", "Thursday","Friday", "Saturday"};
     /**
      * Labels for Repeat_spinner; onCreate fills generic labels and fillDetails rebuilds them with
      * text taken from the due date.
      */
     static List<String>  repeatlist;
     /**
      * Unit of a custom repeat, "Daily", "Weekly" or "Monthly"; addNewTask fills days_repeat,
      * weeks_repeat or months_repeat according to which one it holds.
      */
     private static String     repeat_selection_str = "Daily";
     /**
      * Zero-based position of the "every N" spinner; it is saved and shown as position + 1, so a
      * value of 2 means every 3 days, weeks or months.
      */
     private static int        repeat_entry_selection = 1;
     /**
      * Three-letter names of the checked weekdays, in the order they were checked; each add
      * follows a remove of the same name, so no day appears twice.
      */
     private static List<String> week_days_ary      = new ArrayList<String>();
     /**
      * True when a monthly repeat falls on a day of the month, false when it falls on a weekday of
      * a given week; addNewTask writes it as month_day and its opposite as month_week.
      */
     private static boolean       day_of_month       = true;
	 /**
	  * One single-key map per task list, mapping the TaskList to its entries; onCreate reads only
	  * the key of each map.
	  */
	 private    ArrayList<HashMap<TaskList, List<TaskEntry>>> completeTASKS;

	 /**
	  * 1-based repeat choice from Repeat_spinner: 0 when nothing was picked, 1 for a one-time
	  * event, 2 to 7 for the fixed patterns and 8 for the custom N days/weeks/months pattern.
	  */
	 int                  Temp_repeat_tasks_remainder_pos=0;
	 String               repeat_week_days_str = "";
	 /**
	  * Display form of week_days_ary, e.g. "Mon, Wed", used in the weekly summaries.
	  */
	 String               week_days_str    = "";
	 /**
	  * Ordinal word ("first" to "fifth", or "last") for the due date's weekday within its month,
	  * set in fillDetails.
	  */
	 String               dy_of= "";
	/**task result codes**/
	 
	 private int    RESULT_CODE_OK     = 1;
	 private int    RESULT_CODE_CANCEL = 2;
	 
	 /**
	  * position of the parent entry in case of a sub-task
	  */
	 private int    selectedPosition;
	 /**
	  * repeat_textview shows the unit ("days", "weeks" or "months") next to the every-N spinner
	  * and repeat_summary a readable summary such as "Every 2 weeks on Mon, Fri".
	  */
	 private TextView repeat_textview,repeat_summary;

/**
 * Binds the widgets of tasks_add_edit to fields. It must run after setContentView and before any
 * code that fills or listens to them, and it rebinds the static buttons and spinner to this
 * instance's views.
 */
private void findViews()
{
    tasksAddEditLayout    = (RelativeLayout) findViewById(R.id.tasks_add_edit_layout);  
    tasksAddEditScrollView= (ScrollView) findViewById(R.id.tasks_add_edit_scrollView);
    titleTextBox          = (EditText) findViewById(R.id.titleTextBox);
    statusCheckBox        = (CheckBox) findViewById(R.id.statusCheckBox);
    noteTextBox           = (EditText) findViewById(R.id.noteTextBox);
    dueDateSpinner        = (Button) findViewById(R.id.due_date_spinner);
    dueDateCancelBtn      = (Button) findViewById(R.id.due_date_cancel_btn);
    dueRemainderSpinner   = (Button) findViewById(R.id.due_remainder_spinner);
    dueRemainderCancelBtn = (Button) findViewById(R.id.due_remainder_cancel_btn);
    TaskListSpinner       = (Spinner) findViewById(R.id.TaskList_spinner);
    Repeat_spinner        = (Spinner) findViewById(R.id.Repeat_spinner);    
    repeat_ntime          = (LinearLayout) findViewById(R.id.repeat_ntime); 
    repeat_selection_spinner        = (Spinner) findViewById(R.id.r_sp1); 
    repeat_every_selection_spinner  = (Spinner) findViewById(R.id.r_sp2);
    RL_week               = (RelativeLayout) findViewById(R.id.RL_week);
    RL_month              = (RelativeLayout) findViewById(R.id.RL_month);
    repeat_textview       = (TextView) findViewById(R.id.r_textview);
    repeat_summary        = (TextView) findViewById(R.id.r_summary);
    repeat_sun            = (CheckBox) findViewById(R.id.sunday);
    repeat_mon            = (CheckBox) findViewById(R.id.monday);
    repeat_tue            = (CheckBox) findViewById(R.id.tuesday);   
    repeat_wed            = (CheckBox) findViewById(R.id.wednesday);
    repeat_thu            = (CheckBox) findViewById(R.id.thursday);
    repeat_fri            = (CheckBox) findViewById(R.id.friday	);
    repeat_sat            = (CheckBox) findViewById(R.id.saturday);
    repeat_radiogroup_by  = (RadioGroup) findViewById(R.id.r_radiogroup_by);
    repeat_day_of_month   = (RadioButton) findViewById(R.id.day_of_month);
    repeat_day_of_week    = (RadioButton) findViewById(R.id.day_of_week);
}
 
/**
 * Builds the screen in a fixed order: theme, layout, database, views, locale, background,
 * spinners, mode from the intent, filling or clearing the form, share handling, then listeners and
 * initial summaries. fillDetails runs before the weekday checkboxes are read, so the checks it
 * restores end up in week_days_ary.
 */
@Override
@SuppressLint("NewApi")
protected void onCreate(Bundle savedInstanceState)
{
	// setTheme has to come before super.onCreate and setContentView for the theme to apply to the
	// inflated views.
	setTheme(Utils.THEME);
    super.onCreate(savedInstanceState);
    // From API 11 on, the main thread is allowed every kind of disk and network access; the
    // database reads and writes in this class run on the main thread.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy); 
    }
    
    setContentView(R.layout.tasks_add_edit);
    try
    {
      // getPackageInfo runs first, so if it throws, the earlier connection stays open and in the
      // static field; otherwise the app's versionCode is passed to DatabaseHelper with this
      // context.
      PackageInfo pInfo     = getPackageManager().getPackageInfo(getPackageName(),0);
      // The last screen's connection is closed before this one replaces it in the static field.
      if (db != null) db.close();
      db   =  new DatabaseHelper(this, pInfo.versionCode).getWritableDatabase();    
    } catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
     
    isLight = Utils.THEME == R.style.Holo_Theme_Light;

    findViews();
    
    ActionBar actionBar = getSupportActionBar();
    
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    
    // The process default locale and this context's resources are switched to English; the English
    // date patterns, the "06:00 AM" check and getMonth's month names all rely on it.
    Locale locale     = new Locale("en");
    Locale.setDefault(locale);
    Configuration config = new Configuration();
    config.locale = locale;
    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    
    Bitmap bmp_bg     = null; 
    // Both light themes get one tiled background and Holo_Theme the dark one; for any other theme
    // bmp_bg stays null. The single | evaluates both comparisons but gives the same result as ||.
    if (Utils.THEME == R.style.Holo_Theme_Light | Utils.THEME == R.style.Holo_Theme_Light_DarkActionBar)
    {
       bmp_bg     = BitmapFactory.decodeResource(getResources(),R.drawable.connect);  
    }
    else if(Utils.THEME == R.style.Holo_Theme)
    {
       bmp_bg     = BitmapFactory.decodeResource(getResources(),R.drawable.connect_dark);
    }
    
      final BitmapDrawable bitmapDrawable_bg = new BitmapDrawable(bmp_bg);
      // Repeat mode in both directions tiles the bitmap across the whole layout instead of
      // stretching it.
      bitmapDrawable_bg.setTileModeXY( Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
      tasksAddEditLayout.setBackgroundDrawable(bitmapDrawable_bg);
      
      dueDateCancelBtn.setBackgroundResource(Utils.THEME == R.style.Holo_Theme ? R.drawable.navigation_cancel : R.drawable.navigation_cancel_inverse);
      dueRemainderCancelBtn.setBackgroundResource(Utils.THEME == R.style.Holo_Theme ? R.drawable.navigation_cancel : R.drawable.navigation_cancel_inverse);
     controller            = (ApplicationController)getApplication();
     completTaskList                   = controller.getCompletTasklist();
     taskService           = controller.getTasks();     
     completeTASKS         = controller.getTasksCompleteData();
          
     /*For Loading TaskListSPINNER-------------------------*/
     List<String>raywlist= new ArrayList<String>();
     // Each list's title is the key of its single-entry map, so spinner positions line up with
     // completeTASKS indices.
     for(int i=0;i<completeTASKS.size();i++)
     {
    	 raywlist.add(completeTASKS.get(i).keySet().iterator().next().title);
     }
     ArrayAdapter<String> dataAdapter;
     dataAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_text, raywlist);
     dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
     TaskListSpinner.setAdapter(dataAdapter);  
	/*
	 * LOAD REMAINDER SPINNER
	 */
     repeatlist = new ArrayList<String>();
     // Generic labels; fillDetails installs a new adapter whose labels carry the due date's
     // weekday, day and month for the same eight positions.
     repeatlist.add("One - time event");
     repeatlist.add("Daily");
     repeatlist.add("Every Weekday (Mon~Fri)");
     repeatlist.add("Weekly (every )");
     repeatlist.add("Monthly (every )");
     repeatlist.add("Monthly (on )");
     repeatlist.add("Yearly (on )");
     repeatlist.add("N days/weeks/months");
     ArrayAdapter<String> RepeatdataAdapter;
     RepeatdataAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_text, repeatlist);
     RepeatdataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
     Repeat_spinner.setAdapter(RepeatdataAdapter);
  
   /**
    * get activity's calling intent.
    * verify mode (add, update task or add a sub-task)  
    */     
     //for sharing
     Intent         intent      = getIntent();
     String         action      = intent.getAction();
     String         type        = intent.getType();
     
   /**
    * for a sub-task add, also save the passed position of the parent
    */
    if (intent.hasExtra("mode"))
    {
         // A launch with a "mode" extra uses it as given.
         mode = intent.getExtras().getInt("mode");
    }
    else
    {
         // A launch without a "mode" extra (a share from another app) opens in add mode.
         mode = 1;
    }
    if (intent.hasExtra("parent_position_in_list"))
    {
         // Position of the parent in controller.selectedTaskEntry; addNewTask uses it in mode 2 to
         // find the parent and to place the sub-task right after it.
         selectedPosition =  intent.getExtras().getInt("parent_position_in_list", -1);
    }
    if(intent.hasExtra("task_list_position"))
    {
    	// The list position selects the spinner item and gives the list id; the spinner's
    	// listener, attached later, also sets Temp_tasklist_id on selection.
    	task_list_position = intent.getExtras().getInt("task_list_position"); 
    	TaskListSpinner.setSelection(task_list_position);
    	Temp_tasklist_id = completeTASKS.get(task_list_position).keySet().iterator().next().id;
    	
    }
    if(intent.hasExtra("task_position"))
    {
    	temp_task_pos = intent.getExtras().getInt("task_position");
    }
   
    /**populate the screen if updating**/
    dueRemainderSpinner.setEnabled(false);
    // These controls start disabled; fillDetails enables them for a task whose due value has a
    // time part, and the date clear button disables them again.
    dueRemainderCancelBtn.setEnabled(false);
    Repeat_spinner.setEnabled(false);
    repeat_selection_spinner.setSelection(0);
    repeat_every_selection_spinner.setSelection(0);
    Repeat_spinner.setSelection(0);
    // These statics outlive a single launch, so they are reset before the mode branch.
    // repeat_entry_selection is not reset here; day_of_month is set after the mode branch.
    week_days_ary.clear();
    week_days_str    = "";
    repeat_selection_str =  "Daily";
    Temp_date = null;
    Temp_time = null;
    /* modes: 1 = add task, 2 = add sub-task, 3 = update task */
    if(mode == 3)
    {    	
    	// An existing task keeps its list, so the list spinner is locked.
    	actionBar.setTitle(getResources().getString(R.string.title_task_details));
    	TaskListSpinner.setEnabled(false);
    	/**populate the screen**/
        fillDetails();
    }
    else if(mode == 1)
    {
    	actionBar.setTitle(getResources().getString(R.string.title_add_task));
    	TaskListSpinner.setEnabled(true);
    	/**probably a freshly launched add-task screen so clear any text**/    
        clearDetails();
    }
    else if(mode == 2)
    {
    	// A sub-task is saved into the controller's current list, so the list cannot be changed.
    	actionBar.setTitle(getResources().getString(R.string.title_add_sub_task));
    	TaskListSpinner.setEnabled(false);
        /**probably a freshly launched add-sub-task screen so clear any text**/
        clearDetails();
    }else
    {
    	// For any other mode the form is neither filled nor cleared.
    	TaskListSpinner.setEnabled(true);
    }
    // The radio buttons now show the monthly mode, the layout's or the stored row's.
    day_of_month = repeat_day_of_month.isChecked();
    
    /*
     * Implicit ingress
     */
    if (Intent.ACTION_SEND.equals(action) && type != null)
    {
	        // Only plain-text shares are used: the subject becomes the title and the text the
	        // note, replacing any text that the mode branch put there.
	        if ("text/plain".equals(type))
	        {
	        	actionBar.setTitle(getResources().getString(R.string.title_add_task));
				TaskListSpinner.setEnabled(true);
	            String sharedSubTitleText  = intent.getStringExtra(Intent.EXTRA_SUBJECT);
	            String sharedText          = intent.getStringExtra(Intent.EXTRA_TEXT);
	            if(sharedSubTitleText!=null)
	            {
	                titleTextBox.setText(sharedSubTitleText);
	                
	            }
	            if(sharedText!=null)
	            {
	                noteTextBox.setText(sharedText);
	            }
	            // Forcing mode 1 makes Done insert a new task.
	            mode = 1;
	        }
    }
    
    /***
     * Set Listeners
     */
    dueDateSpinner.setOnClickListener(new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			// The date picker is a MyDialogFragment that keeps this activity as its static
			// context.
			DialogFragment newFragments = MyDialogFragment.newInstances(AddUpdateTask.this);
	             newFragments.show(getSupportFragmentManager(), "Create_Calender_dialog");
		}		
    });
    dueDateCancelBtn.setOnClickListener(new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			// Only the button texts are cleared and Temp_date stays as it was, but addNewTask
			// needs non-empty date text before it uses Temp_date, so the saved task gets no due
			// date.
			dueDateSpinner.setText("");  
			dueRemainderSpinner.setText(""); 	
			dueRemainderSpinner.setEnabled(false);
			dueRemainderCancelBtn.setEnabled(false);
			Repeat_spinner.setEnabled(false);
		}		
    });
    dueRemainderSpinner.setOnClickListener(new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{	
			// Utils.show_time_alert records a Yes answer: the first tap asks for confirmation, Yes
			// sets the flag so later taps open the picker at once, and No leaves it false so the
			// question comes back next time.
			if(!Utils.show_time_alert)
			{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AddUpdateTask.this);
 
			// set title
			alertDialogBuilder.setTitle("GoTasks");
 
			// set dialog message
			alertDialogBuilder
				.setMessage(R.string.task_time_alert)
				.setCancelable(false)
				.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {
						Utils.show_time_alert = true;
						// showDialog leads to onCreateDialog with this id, which builds the time
						// picker.
						showDialog(TIME_DIALOG_ID);
					}
				  })
				.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {
						Utils.show_time_alert = false;
						dialog.cancel();
					}
				});
 
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
 
				// show it
				alertDialog.show();
				}else{
					showDialog(TIME_DIALOG_ID);
					}
		}
    });
    dueRemainderCancelBtn.setOnClickListener(new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			// Clearing the text and Temp_time drops the time from the form; hour and minute keep
			// their last values.
			dueRemainderSpinner.setText("");
			Temp_time = null;
		}
    });
    
    // Maps the chosen repeat item to Temp_repeat_tasks_remainder_pos and shows the custom panel
    // only for the last item.
    Repeat_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
    	/* the first callback fires when the adapter is set and is skipped */
    	protected Adapter initializedAdapter = null;
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View selectedItemView,int position, long id)
		{
			 // The adapter identity check skips the first callback after each setAdapter,
			 // including the one after fillDetails installs its own adapter.
			 if(initializedAdapter != adapterView.getAdapter()) 
			 {
	                 initializedAdapter = adapterView.getAdapter();
	         }else
	         {			
        	
        	// Every branch stores position + 1: "Weekly" at position 3 gives 4, and the last item
        	// at position 7 gives 8, which also reveals repeat_ntime.
        	if(position == repeatlist.size()-1)
        	{
        		Temp_repeat_tasks_remainder_pos = position + 1;
        		repeat_ntime.setVisibility(View.VISIBLE);
        		
        	}else if (position != 0 && position != repeatlist.size() - 1)
        	{
        		Temp_repeat_tasks_remainder_pos = position + 1;
        		repeat_ntime.setVisibility(View.GONE);
        	}
        			
        	else
        	{
        		Temp_repeat_tasks_remainder_pos = position + 1;
        		repeat_ntime.setVisibility(View.GONE);
        	}
		}
	         }
		@Override
		public void onNothingSelected(AdapterView<?> adapterView)
		{
		 if(initializedAdapter != adapterView.getAdapter()) 
		 {
		        initializedAdapter = adapterView.getAdapter();
		 }
		}	
    });
    TaskListSpinner.setOnItemSelectedListener(new	AdapterView.OnItemSelectedListener()
    {
		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
		{
			// Temp_tasklist_id follows the list shown in the spinner, since completeTASKS indices
			// match spinner positions.
			Temp_tasklist_id = completeTASKS.get(position).keySet().iterator().next().id;
			Temp_tasklist_id_pos = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parentView)
		{
			
		}
    });
    
    // Seeds week_days_ary from the checkboxes as they stand now: the layout's defaults, or the
    // checks fillDetails restored from the repeat row, since setChecked there triggers no click
    // listener.
    if(repeat_sun.isChecked())
	 {
   	   week_days_ary.remove("Sun");
   	   week_days_ary.add("Sun");
	 }else{
		   week_days_ary.remove("Sun");
   	   }
      if(repeat_mon.isChecked())
	     {
		   week_days_ary.remove("Mon");
   	   week_days_ary.add("Mon");
		 }else{
			 week_days_ary.remove("Mon");
            }
      if(repeat_tue.isChecked()){
   	    week_days_ary.remove("Tue");
   	    week_days_ary.add("Tue");
   	 }else{
   		week_days_ary.remove("Tue");
   	      }
      if(repeat_wed.isChecked()){
   	    week_days_ary.remove("Wed");
   	    week_days_ary.add("Wed");
   	 }else{
   		week_days_ary.remove("Wed");
   	      }
      if(repeat_thu.isChecked()){
   	    week_days_ary.remove("Thu");
   	    week_days_ary.add("Thu");
   	 }else{
   		week_days_ary.remove("Thu");
   	      }
      if(repeat_fri.isChecked()){
   	    week_days_ary.remove("Fri");
   	    week_days_ary.add("Fri");
   	 }else{
   		week_days_ary.remove("Fri");
   	      }
      if(repeat_sat.isChecked()){
   	    week_days_ary.remove("Sat");
   	    week_days_ary.add("Sat");
   	 }else{
   		week_days_ary.remove("Sat");
   	      }
      
      // Each name is followed by ", ", e.g. "Mon, Wed, "; trimming gives "Mon, Wed," of length 9,
      // and substring(0, 8) cuts the trailing comma to leave "Mon, Wed".
      for(int i=0;i < week_days_ary.size();i++)
      {
    	  week_days_str = week_days_str+week_days_ary.get(i)+", ";
      }

      /***strip the trailing comma***/
      if(week_days_str.trim().length() > 0)
    	  if( Character.toString(week_days_str.trim().charAt((week_days_str.trim().length() - 1))).equals(","))
          {
    	  week_days_str = week_days_str.substring(0, week_days_str.trim().length() - 1);
          }
      
      // Rebuilds week_days_ary and week_days_str after Sunday is toggled and redraws the weekly
      // summary; with repeat_entry_selection 1 and Sun and Mon checked it reads "Every 2 weeks on
      // Sun, Mon", and with all seven days it reads "Weekly on all days" or "Every N weeks on all
      // days".
      repeat_sun.setOnClickListener(new View.OnClickListener()
      {
    		@Override
    		public void onClick(View v)
    		{
    			 week_days_str = "";
    			 if(repeat_sun.isChecked()){
    		    	   week_days_ary.remove("Sun");
    		    	   week_days_ary.add("Sun");
    			 }else{
    				   week_days_ary.remove("Sun");
    		    	      }
    		       for(int i=0;i < week_days_ary.size();i++)
    		       {
    		    	   week_days_str = week_days_str+week_days_ary.get(i)+", ";
    		       }
    			      // A non-empty string here always ends in ", ", so cutting at the trimmed
    			      // length minus one removes the trailing comma; an empty string is left as it
    			      // is.
    			      if(week_days_str.trim().length() > 0)
    		    	      week_days_str = week_days_str.substring(0, week_days_str.trim().length() - 1);
    			      if(repeat_entry_selection == 0)
    		    	  {
    			    	  if(week_days_ary.size() == 7)
    		    		    {
    			    	    repeat_summary.setText("Weekly on all days");
    		    	        }
    			    	  else
    			    	  {
    		    	   repeat_summary.setText(Html.fromHtml("Weekly on "+week_days_str));
    			    	  }
    			    	   }
    			      else if (week_days_ary.size() == 7) {
      			        repeat_summary.setText(Html.fromHtml("Every "+ (repeat_entry_selection + 1) + " weeks on all days"));
      			    } else {
      			        repeat_summary.setText(Html.fromHtml("Every "+(repeat_entry_selection + 1) + " weeks on "+week_days_str));
      			    }
    			      
    			      
    		}		
        });
      // Same rebuild as the Sunday listener, for the Monday box.
      repeat_mon.setOnClickListener(new View.OnClickListener()
      {
    		@Override
    		public void onClick(View v)
    		{
    			 week_days_str = "";
    			 if(repeat_mon.isChecked()){
     		    	   week_days_ary.remove("Mon");
     		    	   week_days_ary.add("Mon");
     			 }else{
     				   week_days_ary.remove("Mon");
     		    	      }
		       for(int i=0;i < week_days_ary.size();i++)
		       {
		    	   week_days_str = week_days_str+week_days_ary.get(i)+", ";
		       }
			      if(week_days_str.trim().length() > 0)
		    	      week_days_str = week_days_str.substring(0, week_days_str.trim().length() - 1);
			      if(repeat_entry_selection == 0)
		    	  {
			    	  if(week_days_ary.size() == 7)
		    		    {
			    	    repeat_summary.setText("Weekly on all days");
		    	        }
			    	  else
			    	  {
		    	   repeat_summary.setText(Html.fromHtml("Weekly on "+week_days_str));
			    	  }
			    	   }
			      else if (week_days_ary.size() == 7) {
 			        repeat_summary.setText(Html.fromHtml("Every "+ (repeat_entry_selection + 1) + " weeks on all days"));
 			    } else {
 			        repeat_summary.setText(Html.fromHtml("Every "+(repeat_entry_selection + 1) + " weeks on "+week_days_str));
 			    }
			      
			      
    		}		
        });
      // Same rebuild as the Sunday listener, for the Tuesday box.
      repeat_tue.setOnClickListener(new View.OnClickListener()
      {
    		@Override
    		public void onClick(View v)
    		{
    			 week_days_str = "";
    			 if(repeat_tue.isChecked()){
     		    	   week_days_ary.remove("Tue");
     		    	   week_days_ary.add("Tue");
     			 }else{
     				   week_days_ary.remove("Tue");
     		    	      }
		       for(int i=0;i < week_days_ary.size();i++)
		       {
		    	   week_days_str = week_days_str+week_days_ary.get(i)+", ";
		       }
			      if(week_days_str.trim().length() > 0)
		    	      week_days_str = week_days_str.substring(0, week_days_str.trim().length() - 1);
			      if(repeat_entry_selection == 0)
		    	  {
			    	  if(week_days_ary.size() == 7)
		    		    {
			    	    repeat_summary.setText("Weekly on all days");
		    	        }
			    	  else
			    	  {
		    	   repeat_summary.setText(Html.fromHtml("Weekly on "+week_days_str));
			    	  }
			    	   }
			      else if (week_days_ary.size() == 7) {
 			        repeat_summary.setText(Html.fromHtml("Every "+ (repeat_entry_selection + 1) + " weeks on all days"));
 			    } else {
 			        repeat_summary.setText(Html.fromHtml("Every "+(repeat_entry_selection + 1) + " weeks on "+week_days_str));
 			    }
			      
			      
    		}		
        });
      // Same rebuild as the Sunday listener, for the Wednesday box.
      repeat_wed.setOnClickListener(new View.OnClickListener()
      {
    		@Override
    		public void onClick(View v)
    		{
    			 week_days_str = "";
    			 if(repeat_wed.isChecked()){
     		    	   week_days_ary.remove("Wed");
     		    	   week_days_ary.add("Wed");
     			 }else{
     				   week_days_ary.remove("Wed");
     		    	      }
		       for(int i=0;i < week_days_ary.size();i++)
		       {
		    	   week_days_str = week_days_str+week_days_ary.get(i)+", ";
		       }
			      if(week_days_str.trim().length() > 0)
		    	      week_days_str = week_days_str.substring(0, week_days_str.trim().length() - 1);
			      if(repeat_entry_selection == 0)
		    	  {
			    	  if(week_days_ary.size() == 7)
		    		    {
			    	    repeat_summary.setText("Weekly on all days");
		    	        }
			    	  else
			    	  {
		    	   repeat_summary.setText(Html.fromHtml("Weekly on "+week_days_str));
			    	  }
			    	   }
			      else if (week_days_ary.size() == 7) {
 			        repeat_summary.setText(Html.fromHtml("Every "+ (repeat_entry_selection + 1) + " weeks on all days"));
 			    } else {
 			        repeat_summary.setText(Html.fromHtml("Every "+(repeat_entry_selection + 1) + " weeks on "+week_days_str));
 			    }
			      
			      
    		}		
        });
      // Same rebuild as the Sunday listener, for the Thursday box.
      repeat_thu.setOnClickListener(new View.OnClickListener()
      {
    		@Override
    		public void onClick(View v)
    		{
    			 week_days_str = "";
    			 if(repeat_thu.isChecked()){
     		    	   week_days_ary.remove("Thu");
     		    	   week_days_ary.add("Thu");
     			 }else{
     				   week_days_ary.remove("Thu");
     		    	      }
		       for(int i=0;i < week_days_ary.size();i++)
		       {
		    	   week_days_str = week_days_str+week_days_ary.get(i)+", ";
		       }
			      if(week_days_str.trim().length() > 0)
		    	      week_days_str = week_days_str.substring(0, week_days_str.trim().length() - 1);
			      if(repeat_entry_selection == 0)
		    	  {
			    	  if(week_days_ary.size() == 7)
		    		    {
			    	    repeat_summary.setText("Weekly on all days");
		    	        }
			    	  else
			    	  {
		    	   repeat_summary.setText(Html.fromHtml("Weekly on "+week_days_str));
			    	  }
			    	   }
			      else if (week_days_ary.size() == 7) {
 			        repeat_summary.setText(Html.fromHtml("Every "+ (repeat_entry_selection + 1) + " weeks on all days"));
 			    } else {
 			        repeat_summary.setText(Html.fromHtml("Every "+(repeat_entry_selection + 1) + " weeks on "+week_days_str));
 			    }
			      
			      
    		}		
        });
      
      // Same rebuild as the Sunday listener, for the Friday box.
      repeat_fri.setOnClickListener(new View.OnClickListener()
      {
    		@Override
    		public void onClick(View v)
    		{
    			 week_days_str = "";
    			 if(repeat_fri.isChecked()){
     		    	   week_days_ary.remove("Fri");
     		    	   week_days_ary.add("Fri");
     			 }else{
     				   week_days_ary.remove("Fri");
     		    	      }
		       for(int i=0;i < week_days_ary.size();i++)
		       {
		    	   week_days_str = week_days_str+week_days_ary.get(i)+", ";
		       }
			      if(week_days_str.trim().length() > 0)
		    	      week_days_str = week_days_str.substring(0, week_days_str.trim().length() - 1);
			      if(repeat_entry_selection == 0)
		    	  {
			    	  if(week_days_ary.size() == 7)
		    		    {
			    	    repeat_summary.setText("Weekly on all days");
		    	        }
			    	  else
			    	  {
		    	   repeat_summary.setText(Html.fromHtml("Weekly on "+week_days_str));
			    	  }
			    	   }
			      else if (week_days_ary.size() == 7) {
 			        repeat_summary.setText(Html.fromHtml("Every "+ (repeat_entry_selection + 1) + " weeks on all days"));
 			    } else {
 			        repeat_summary.setText(Html.fromHtml("Every "+(repeat_entry_selection + 1) + " weeks on "+week_days_str));
 			    }
			      
			      
    		}		
        });
      
      // Same rebuild as the Sunday listener, for the Saturday box.
      repeat_sat.setOnClickListener(new View.OnClickListener()
      {
    		@Override
    		public void onClick(View v)
    		{
    			 week_days_str = "";
    			 if(repeat_sat.isChecked()){
     		    	   week_days_ary.remove("Sat");
     		    	   week_days_ary.add("Sat");
     			 }else{
     				   week_days_ary.remove("Sat");
     		    	      }
		       for(int i=0;i < week_days_ary.size();i++)
		       {
		    	   week_days_str = week_days_str+week_days_ary.get(i)+", ";
		       }
			      if(week_days_str.trim().length() > 0)
		    	      week_days_str = week_days_str.substring(0, week_days_str.trim().length() - 1);
			      if(repeat_entry_selection == 0)
		    	  {
			    	  if(week_days_ary.size() == 7)
		    		    {
			    	    repeat_summary.setText("Weekly on all days");
		    	        }
			    	  else
			    	  {
		    	   repeat_summary.setText(Html.fromHtml("Weekly on "+week_days_str));
			    	  }
			    	   }
			      else if (week_days_ary.size() == 7) {
 			        repeat_summary.setText(Html.fromHtml("Every "+ (repeat_entry_selection + 1) + " weeks on all days"));
 			    } else {
 			        repeat_summary.setText(Html.fromHtml("Every "+(repeat_entry_selection + 1) + " weeks on "+week_days_str));
 			    }
			      
			      
    		}		
        });
      
      // Switches the monthly mode and redraws the summary. Both texts read Repeat_cal or
      // repeat_date, which only fillDetails sets, so they rely on a task opened for update.
      repeat_radiogroup_by.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
      {
    	@Override
    	public void onCheckedChanged(RadioGroup group, int checkedId)
    	{
    		switch(checkedId)
    		{
    		case R.id.day_of_month:
    			day_of_month = true;
    			if(repeat_entry_selection == 0)
          		{
      		     // With the due date on the 15th, entry 0 gives "Monthly on day 15" and entry 2
      		     // gives "Every 3 months on day 15".
      		     repeat_summary.setText("Monthly on day "+Repeat_cal.get(Calendar.DATE));	
          		}else{
          		 repeat_summary.setText("Every "+ (repeat_entry_selection + 1) +" months on day "+Repeat_cal.get(Calendar.DATE));	
          		}
    			break;
    		case R.id.day_of_week:
    			day_of_month = false;
    			if(repeat_entry_selection == 0)
    			{
    		     // With dy_of "second" and a Tuesday due date this reads "Monthly on the second
    		     // Tuesday".
    		     repeat_summary.setText("Monthly on the "+dy_of+" "+days[repeat_date.getDay()]);
    			}else{
    		     repeat_summary.setText(
    		    		 "Every "+ (repeat_entry_selection + 1)+" months on the "+dy_of+" "+days[repeat_date.getDay()]);
    			}
    			break;
    		}
    	}
      });
      
       // repeat_selection_str is "Monthly" here only when fillDetails restored a monthly row, so
       // the summary is redrawn from the radio button that row checked.
       if(repeat_selection_str.equals("Monthly"))
       {
    	   if(repeat_day_of_month.isChecked())
    	   {
    		   if(repeat_entry_selection == 0)
       		{
   		        repeat_summary.setText("Monthly on day "+Repeat_cal.get(Calendar.DATE));	
       		}else{
       		    repeat_summary.setText("Every "+ (repeat_entry_selection + 1)+" months on day "+Repeat_cal.get(Calendar.DATE));	
       		}
    	   }
    	   else if(repeat_day_of_week.isChecked())
    	   {
    		   if(repeat_entry_selection == 0)
 			{
 		    repeat_summary.setText("Monthly on the "+dy_of+" "+days[repeat_date.getDay()]);
 			}else{
 		    repeat_summary.setText("Every "+ (repeat_entry_selection + 1)+" months on the "+dy_of+" "+days[repeat_date.getDay()]);
 			}    	   }
       }

    // Switches the repeat unit: each branch resets repeat_entry_selection and the every-N spinner
    // to 0, shows only the weekday or monthly panel that applies, and sets the unit label and
    // summary.
    repeat_selection_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	{
    	protected Adapter initializedAdapter = null;
    	
      @Override
	  public void onItemSelected(AdapterView<?> adapterView, View selectedItemView, int position, long id)
		{
    	  if(initializedAdapter != adapterView.getAdapter()) 
		  {
                 initializedAdapter = adapterView.getAdapter();
          }else
          {
			repeat_selection_str = repeat_selection_spinner.getItemAtPosition(position).toString().trim();
			// The selected text must equal the string-array item at the same position, so
			// positions 0, 1 and 2 act only while the spinner's items match R.array.repeat_arrays.
			String[] answers = getResources().getStringArray(R.array.repeat_arrays);
			if(repeat_selection_str.equals(answers[position]) && position == 0)     
			{
				repeat_entry_selection = 0;
				RL_week.setVisibility(View.GONE);
				RL_month.setVisibility(View.GONE);
				repeat_textview.setText("days");
				repeat_summary.setText("Daily");
				repeat_every_selection_spinner.setSelection(0);
			}
			else if(repeat_selection_str.equals(answers[position]) && position == 1) 
			{
				repeat_entry_selection = 0;
				RL_week.setVisibility(View.VISIBLE);
				RL_month.setVisibility(View.GONE);
				repeat_textview.setText("weeks");	
				repeat_summary.setText("Weekly on "+week_days_str);
				 // Same trailing-comma strip as in onCreate; when all seven days are checked,
				 // "Weekly on all days" replaces the list.
				 if(week_days_str.trim().length() > 0)
			    	  if( Character.toString(week_days_str.trim().charAt((week_days_str.trim().length() - 1))).equals(","))
			          {
			    		  week_days_str = week_days_str.substring(0, week_days_str.trim().length() - 1);
			          }
				 if(repeat_entry_selection == 0)
				 { 
				  repeat_summary.setText("Weekly on "+week_days_str);
				 }
				 if(week_days_ary.size() == 7)
				 {
			      repeat_summary.setText("Weekly on all days");
				 }
				repeat_every_selection_spinner.setSelection(0);
			}
			else if(repeat_selection_str.equals(answers[position]) && position == 2)
			{
				repeat_entry_selection = 0;
				RL_week.setVisibility(View.GONE);
				RL_month.setVisibility(View.VISIBLE);
				repeat_textview.setText("months");	
				if(day_of_month){
				repeat_summary.setText("Monthly on day "+Repeat_cal.get(Calendar.DATE));
				}else{
				repeat_summary.setText("Monthly on the "+dy_of+" "+days[repeat_date.getDay()]);
				}
				repeat_every_selection_spinner.setSelection(0);
			}
		  }	
		}	
       @Override
		public void onNothingSelected(AdapterView<?> adapterView) { }
	});
  
    // Stores the every-N position and redraws the summary for the current unit; for "Daily",
    // position 4 gives "Every 5 days", and position 0 gives the plain "Daily", "Weekly on ..." or
    // "Monthly on ..." text.
    repeat_every_selection_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
     {
    	protected Adapter initializedAdapter = null;
    	
         @Override
         public void onItemSelected(AdapterView<?> adapterView, View selectedItemView,int position, long id)
         {
        	 if(initializedAdapter != adapterView.getAdapter()) 
			 {
                 initializedAdapter = adapterView.getAdapter();
             }
        	 else
        	 {             
            repeat_entry_selection = position;
            if(repeat_selection_str.equals("Daily"))
            {
         	   if(position == 0)
         	   {
         		   repeat_summary.setText("Daily");
         	   }
         	   else{
         		   repeat_summary.setText("Every "+ (position+1) + " days");
         	   }
              }
            else if(repeat_selection_str.equals("Weekly"))
            { if(position == 0)
		       {
		    	  if(week_days_ary.size() == 7)
		    	   {
			         repeat_summary.setText("Weekly on all days");
		           }else{
		             repeat_summary.setText("Weekly on "+week_days_str);
		              }
		       }
		     else if (week_days_ary.size() == 7) {
                     repeat_summary.setText("Every "+(position + 1)+" weeks on all days");
		    } else {
		            repeat_summary.setText("Every "+(position + 1)+" weeks on "+week_days_str);
		    }
		           
            }else if(repeat_selection_str.equals("Monthly"))
            {
             if(day_of_month)
             {		
            	if(position == 0)
            	{
            		repeat_summary.setText("Monthly on day "+Repeat_cal.get(Calendar.DATE));	
            	}else{
            		repeat_summary.setText("Every "+ (position + 1) +" months on day "+Repeat_cal.get(Calendar.DATE));
            	}
              }
            else
             {   
            	if(position == 0)
            	{
		            repeat_summary.setText("Monthly on the "+dy_of+" "+days[repeat_date.getDay()]);
            	}else{
		            repeat_summary.setText("Every "+ (repeat_entry_selection + 1)+" months on the "+dy_of+" "+days[repeat_date.getDay()]);
            	}
             }
           }}
         }
         @Override
         public void onNothingSelected(AdapterView<?> adapterView) { }
     });

    // Sets the unit spinner, panels, label and summary from the unit fillDetails restored, or from
    // "Daily" on a fresh form.
    if(repeat_selection_str.equals("Daily")) 
    {
   	 repeat_selection_spinner.setSelection(0);
 	 RL_week.setVisibility(View.GONE);
 	 RL_month.setVisibility(View.GONE);
 	 repeat_textview.setText("days");
 	 if(repeat_entry_selection == 0)
 	 {
 	 repeat_summary.setText("Daily");
 	 }else{
     repeat_summary.setText("Every "+ (repeat_entry_selection + 1) + " days");
 	 } 
       }
    else if(repeat_selection_str.equals("Weekly"))
    {
   	 repeat_selection_spinner.setSelection(1);
   	 RL_week.setVisibility(View.VISIBLE);
   	 RL_month.setVisibility(View.GONE);
   	 repeat_textview.setText("weeks");
   	 repeat_summary.setText("Weekly on "+week_days_str);
   	 if(week_days_str.trim().length() > 0)
   	  if( Character.toString(week_days_str.trim().charAt((week_days_str.trim().length() - 1))).equals(","))
   	 {
   		week_days_str = week_days_str.substring(0, week_days_str.trim().length() - 1);
     	 }	 	 
   	 if(repeat_entry_selection == 0) {
   	  if(week_days_ary.size() == 7)
   	  {
   	   repeat_summary.setText("Weekly on all days");
   	  }else{
   	   repeat_summary.setText("Weekly on "+week_days_str);
   	  }
   	 }	 
   	 else if(week_days_ary.size() == 7) 
   	 {
   	repeat_summary.setText("Every "+(repeat_entry_selection + 1)+" weeks on all days");
   	 }else{
   	repeat_summary.setText("Every "+(repeat_entry_selection + 1)+" weeks on "+week_days_str);
   	     }
     }
    else if(repeat_selection_str.equals("Monthly"))
    {
   	 repeat_selection_spinner.setSelection(2);
   	 RL_week.setVisibility(View.GONE);
   	 RL_month.setVisibility(View.VISIBLE);
   	 repeat_textview.setText("months");
     }
     // Restores the every-N spinner to the saved zero-based count.
     repeat_every_selection_spinner.setSelection(repeat_entry_selection);	
     
	// Loads a banner ad into the layout's AdView with test mode turned off.
	AdView visAddView = (AdView) findViewById( R.id.adView );
    AdRequest re      = new AdRequest();
    re.setTesting(false); 
    visAddView.loadAd(re);
}
	 /**
	  * Fills the form from controller.selectedTask; everything after the status check runs only
	  * when the task's due value contains a 'T' after its first character. The due value sets the
	  * date button and time, and a due_date_remainder stored locally for the same task id replaces
	  * them. The resulting date then yields the ordinal word and the date-specific repeat labels,
	  * the stored repeat row restores unit, count, weekdays and monthly mode, and the time and
	  * repeat controls are enabled.
	  */
	 private void fillDetails()
	 {
		  Task task = controller.selectedTask;	
		  taskID = task.id;
		  titleTextBox.setText(task.title);
		  noteTextBox.setText(task.notes);
		  
		  // The text between the selection bounds is set briefly and linkified, then the full note
		  // is put back; setAutoLinkMask stays on the view, so the final setText(spb) also gets
		  // its links.
		  int             start    = noteTextBox.getSelectionStart();
		  int             end      = noteTextBox.getSelectionEnd();
		  
		  SpannableStringBuilder spb = new SpannableStringBuilder(noteTextBox.getText().toString());
		  String hyper = noteTextBox.getText().toString().substring(start,end);
		  
		  noteTextBox.setText(hyper);
		  noteTextBox.setAutoLinkMask(Linkify.ALL);
		  Linkify.addLinks(noteTextBox,Linkify.ALL);
		  noteTextBox.setText(spb);
		  
		  // Status text "completed" checks the box; any other status leaves it unchecked.
		  if(task.status.equals("completed"))
		     statusCheckBox.setChecked(true);
		  else
		     statusCheckBox.setChecked(false);
		  if((task.due!=null) && (task.due.trim().length() > 0) && ((task.due.indexOf("T")) > 0))
		  {
			  // The pattern reads the date and clock time from a value like
			  // yyyy-MM-ddT00:00:00.000Z; parse stops before the trailing "Z", so the value is
			  // read in the device's default time zone.
			  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss.SSS");
			  Date d = null;
			  String dates,times;  
			  try {
				   d = sdf.parse(task.due);
				   sdf = new SimpleDateFormat("EEE, MMM dd, yyyy");
				   dates = sdf.format(d);
				   sdf = new SimpleDateFormat("hh:mm a");
				   times = sdf.format(d);
				   dueDateSpinner.setText(dates);
				   
				   hour   = d.getHours();
			       minute = d.getMinutes();
			       // "06:00 AM" matches the default hour 6 and minute 0, so a due time of exactly
			       // 6 am shows an empty time button as if none were set.
			       if(!times.equals("06:00 AM"))
				   dueRemainderSpinner.setText(times);
			       else
			       dueRemainderSpinner.setText("");	
			       
			       mCalendar.set(Calendar.HOUR_OF_DAY, hour);
			       mCalendar.set(Calendar.MINUTE, minute);
			       // Temp_time gets the same time in 24-hour form, e.g. "14:30" for 2:30 pm.
			       SimpleDateFormat mSDF = new SimpleDateFormat("HH:mm");
			       Temp_time = mSDF.format(mCalendar.getTime());  
			  	    
				  } catch (ParseException e) {
					           e.printStackTrace();
				  }
			  
				  /* a locally stored reminder, if any, replaces the date and time read above */
				  String due = "";
				  // Each row for this task id with a non-null due_date_remainder overwrites due,
				  // so the last such row wins, and the parser switches to the "yyyy-MM-dd
				  // HH:mm:ss" layout only when one is found.
				  String         cg_fxt       = "SELECT task_id,task_title,task_notes,task_status,due_date_remainder from gotasks_tasks Where task_id = ?";
				  Cursor cg                   = db.rawQuery(cg_fxt, new String[]{String.valueOf(task.id)});   
				  if(cg!=null)
				  {
					  if(cg.moveToFirst()) 
					  {
						do
						{ 
							if((cg.getString(cg.getColumnIndex("due_date_remainder"))) != null)
							{
								due      = cg.getString(cg.getColumnIndex("due_date_remainder"));
								sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								
							  }
						} while(cg.moveToNext());
					} 
				} 
				cg.close();
				  
				  // With no stored value, due is empty, the parse throws and is caught, and d
				  // keeps the date parsed from task.due.
				  try {
					  d = sdf.parse(due);
					  sdf = new SimpleDateFormat("EEE, MMM dd, yyyy");
					  dates = sdf.format(d);
					  dueDateSpinner.setText(dates); 
					  sdf = new SimpleDateFormat("hh:mm a");
                      times = sdf.format(d);
					  
					  
					  hour   = d.getHours();
				      minute = d.getMinutes();
				      if(!times.equals("06:00 AM"))
					  dueRemainderSpinner.setText(times);
				      else
				      dueRemainderSpinner.setText("");
				      
				      mCalendar.set(Calendar.HOUR_OF_DAY, hour);
				      mCalendar.set(Calendar.MINUTE, minute);
				      SimpleDateFormat mSDF = new SimpleDateFormat("HH:mm");
				      Temp_time = mSDF.format(mCalendar.getTime());
					  
					} catch (ParseException e) {
						      e.printStackTrace();
				}
		  
		  // The final d, from the local row if present and otherwise from task.due, anchors the
		  // weekday, day and month used in the repeat labels and summaries.
		  repeat_date = d;
		  Repeat_cal = Calendar.getInstance();
	      Repeat_cal.setTime(repeat_date);
		  // DAY_OF_WEEK_IN_MONTH is the weekday's place in its month: the first Monday is 1. The
		  // weekday's last date in the month always gets "last"; earlier ones get "first" to
		  // "fourth". In a month with 5 Mondays, the fourth gives "fourth" and the fifth "last".
		  int numOfWeeksInMonth = Repeat_cal.getActualMaximum(Calendar.DAY_OF_WEEK_IN_MONTH);
		  if((Repeat_cal.get(Calendar.DAY_OF_WEEK_IN_MONTH)) == 1 && (Repeat_cal.get(Calendar.DAY_OF_WEEK_IN_MONTH)) < numOfWeeksInMonth){ dy_of = "first";}
		  else if((Repeat_cal.get(Calendar.DAY_OF_WEEK_IN_MONTH)) == 2 && (Repeat_cal.get(Calendar.DAY_OF_WEEK_IN_MONTH)) < numOfWeeksInMonth){ dy_of = "second";}
		  else if((Repeat_cal.get(Calendar.DAY_OF_WEEK_IN_MONTH)) == 3 && (Repeat_cal.get(Calendar.DAY_OF_WEEK_IN_MONTH)) < numOfWeeksInMonth){ dy_of = "third";}
		  else if((Repeat_cal.get(Calendar.DAY_OF_WEEK_IN_MONTH)) == 4 && (Repeat_cal.get(Calendar.DAY_OF_WEEK_IN_MONTH)) < numOfWeeksInMonth){ dy_of = "fourth";}
		  else if((Repeat_cal.get(Calendar.DAY_OF_WEEK_IN_MONTH)) == 5 && (Repeat_cal.get(Calendar.DAY_OF_WEEK_IN_MONTH)) < numOfWeeksInMonth){ dy_of = "fifth";}
		  else if((Repeat_cal.get(Calendar.DAY_OF_WEEK_IN_MONTH)) == numOfWeeksInMonth) { dy_of = "last";}
		  /*
		   * REMAINDER SPINNER
		   */
		  repeatlist= new ArrayList<String>();
          // Positions 0 to 7 are the ones Repeat_spinner's listener turns into 1 to 8; for a due
          // date on Tuesday the 9th, the labels read "Weekly (every Tuesday)", "Monthly (every
          // second Tuesday)" and "Monthly (on day 9)".
          repeatlist.add("One - time event");
          repeatlist.add("Daily");
          repeatlist.add("Every Weekday (Mon~Fri)");
          repeatlist.add("Weekly (every "+days[repeat_date.getDay()]+")");
          repeatlist.add("Monthly (every "+dy_of+" "+days[repeat_date.getDay()]+")");
          repeatlist.add("Monthly (on day "+Repeat_cal.get(Calendar.DATE)+")");
          repeatlist.add("Yearly (on "+getMonth(Repeat_cal.get(Calendar.MONTH))+" "+Repeat_cal.get(Calendar.DATE)+")");
          repeatlist.add("N days/weeks/months");
          ArrayAdapter<String> RepeatdataAdapter;
          RepeatdataAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_text, repeatlist);
          RepeatdataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
          // Installing a new adapter makes the Repeat_spinner listener skip its next callback.
          Repeat_spinner.setAdapter(RepeatdataAdapter);
	      
         // Stays 0 when the task has no repeat row; the weekday list is cleared here so that only
         // the restored checks fill week_days_ary later in onCreate.
         int Repeat_pos       = 0;
         week_days_ary.clear();
         week_days_str    = "";
		if(mode == 3)
		{
		  if((task.due !=null) )
		  {
		      // The join pairs rows of gotasks_tasks_repeat and gotasks_tasks with the same list
		      // and task id, limited to Temp_tasklist_id and taskID; if several rows match, the
		      // last one's values remain.
		      Cursor cR  = db.rawQuery("SELECT * from gotasks_tasks_repeat as gtr left join gotasks_tasks as gt where gt.task_list_id = gtr.task_list_id "+
		   	           " and  gt.task_id = gtr.task_id and gt.task_list_id= ? and  gt.task_id = ?",
		   	           new String[]{String.valueOf(Temp_tasklist_id), String.valueOf(taskID)});
              if(cR != null)
              {
            	  if (cR.moveToFirst()) 
                  {   
            		do
                    {  
			            // position holds the stored 1-based Repeat_spinner choice.
			            Repeat_pos               = cR.getInt(cR.getColumnIndex("position"));
			            int                R_days_repeat         = cR.getInt(cR.getColumnIndex("days_repeat"));
                        int                R_weeks_repeat        = cR.getInt(cR.getColumnIndex("weeks_repeat"));
                        int                R_week_sun            = cR.getInt(cR.getColumnIndex("week_sun"));
                        int                R_week_mon            = cR.getInt(cR.getColumnIndex("week_mon"));
                        int                R_week_tue            = cR.getInt(cR.getColumnIndex("week_tue"));
                        int                R_week_wed            = cR.getInt(cR.getColumnIndex("week_wed"));
                        int                R_week_thu            = cR.getInt(cR.getColumnIndex("week_thu"));
                        int                R_week_fri            = cR.getInt(cR.getColumnIndex("week_fri"));
                        int                R_week_sat            = cR.getInt(cR.getColumnIndex("week_sat"));
                        int                R_months_repeat       = cR.getInt(cR.getColumnIndex("months_repeat"));
                        int                R_month_day           = cR.getInt(cR.getColumnIndex("month_day"));
                        int                R_month_week          = cR.getInt(cR.getColumnIndex("month_week"));
                        // The first non-zero count decides the unit; counts are stored as N and
                        // kept in memory as N - 1, so days_repeat 3 gives repeat_entry_selection
                        // 2, shown as "Every 3 days".
                        if(R_days_repeat  != 0)
                        {
                        	repeat_selection_str    =  "Daily";
                        	repeat_entry_selection  = R_days_repeat - 1;
                        	repeat_every_selection_spinner.setSelection(repeat_entry_selection-1);
                        }
                        else if(R_weeks_repeat != 0)
                        {
                        	repeat_selection_str    =  "Weekly";
                        	repeat_entry_selection  =  R_weeks_repeat - 1;
                        	repeat_every_selection_spinner.setSelection(repeat_entry_selection-1);
                        
                        	// A non-zero week_* column checks that day's box and zero unchecks it.
                        	if(R_week_sun != 0)
                        		repeat_sun.setChecked(true);
                        	else
                        		repeat_sun.setChecked(false);
                        	if(R_week_mon != 0)
                        		repeat_mon.setChecked(true);
                        	else
                        		repeat_mon.setChecked(false);
                        	if(R_week_tue != 0)
                        		repeat_tue.setChecked(true);
                            else
                            	repeat_tue.setChecked(false);
                            if(R_week_wed != 0)
                        		repeat_wed.setChecked(true);
                            else
                            	repeat_wed.setChecked(false);
                            if(R_week_thu != 0)
                        		repeat_thu.setChecked(true);
                            else
                            	repeat_thu.setChecked(false);
                            if(R_week_fri != 0)
                        		repeat_fri.setChecked(true);
                            else
                            	repeat_fri.setChecked(false);
                            if(R_week_sat != 0)
                        		repeat_sat.setChecked(true);
                            else
                            	repeat_sat.setChecked(false);
                        }
                        else if(R_months_repeat != 0)
                        {
                        	repeat_selection_str    =  "Monthly";
                        	repeat_entry_selection  =  R_months_repeat - 1;
                        	repeat_every_selection_spinner.setSelection(repeat_entry_selection-1);
                        	
                        	// month_day and month_week each drive one radio button; the checked
                        	// one becomes day_of_month back in onCreate.
                        	if(R_month_day != 0)
                        		repeat_day_of_month.setChecked(true);
                        	else
                        	    repeat_day_of_month.setChecked(false);
                            if(R_month_week != 0)
                        		repeat_day_of_week.setChecked(true);
                            else
                        	    repeat_day_of_week.setChecked(false);   
                              Repeat_spinner.setSelection(Repeat_pos-1);
                            }
                      }
                      while(cR.moveToNext());
                      }
                  }else
                  {
                	// With no matching row the repeat controls and fields go back to their
                	// defaults.
                	repeat_selection_spinner.setSelection(0);
       			    repeat_every_selection_spinner.setSelection(0);
       			    Repeat_spinner.setSelection(0);
       			    week_days_ary.clear();
       			    week_days_str    = "";
       			    repeat_selection_str =  "Daily";
                  }
              	cR.close();
              }
              else
              {
            	repeat_selection_spinner.setSelection(0);
   			    repeat_every_selection_spinner.setSelection(0);
   			    Repeat_spinner.setSelection(0);
                week_days_ary.clear();
                week_days_str    = "";
                repeat_selection_str =  "Daily";
               }
            }
			  // Temp_repeat_tasks_remainder_pos keeps the stored 1-based value, so saving without
			  // touching the spinner writes the same choice back; setSelection turns it into the
			  // 0-based spinner position.
			  Temp_repeat_tasks_remainder_pos = Repeat_pos;
			  Repeat_spinner.setSelection(Repeat_pos-1);
			  // Value 8, the custom pattern, shows the N days/weeks/months panel.
			  if(Repeat_pos == 8)
			   {
			    repeat_ntime.setVisibility(View.VISIBLE);
			   }
			   else
			   {
			    repeat_ntime.setVisibility(View.GONE);
			   }
			    // Only a task whose due value has a 'T' after its first character reaches this
			    // point, so only then do the time and repeat controls become usable.
			    dueRemainderSpinner.setEnabled(true);
			    dueRemainderCancelBtn.setEnabled(true);
			    Repeat_spinner.setEnabled(true);
		  }
	    }
	
	 /**
	  * Empties the title, note and date and unchecks the status. For a sub-task whose parent,
	  * controller.selectedTask, is completed, the status is checked and locked, so the new
	  * sub-task is saved as completed.
	  */
	 private void clearDetails()
	  {
	    titleTextBox.setText("");
	    noteTextBox.setText("");
	    dueDateSpinner.setText("");
	    statusCheckBox.setChecked(false);
	    if(mode == 2)
	    {
	    	Task task = controller.selectedTask;	
	    	if(task.status.equals("completed"))
	    	{
	    		statusCheckBox.setChecked(true);
	    		statusCheckBox.setEnabled(false);
	    	}
	    }
	  }
  	/**
  	 * create options menu
  	 */
	 @Override
	public boolean onCreateOptionsMenu(Menu menu)
	 {	
		// Orders 2 and 3 place Cancel before Done; both show on the action bar with their text.
		SubMenu CANCEL = menu.addSubMenu(Menu.NONE, AU_CANCEL, 2, getString(R.string.cancel));
		CANCEL.setIcon(isLight ? R.drawable.navigation_cancel_inverse:R.drawable.navigation_cancel);       
		CANCEL.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);  
		
		SubMenu DONE_CREATE = menu.addSubMenu(Menu.NONE, AU_DONE, 3, getString(R.string.done));
		DONE_CREATE.setIcon(isLight ? R.drawable.navigation_accept_inverse:R.drawable.navigation_accept);    
        DONE_CREATE.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);  
        return super.onCreateOptionsMenu(menu);
	 }
	 /**
	 * handle menu selection
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Up (android.R.id.home) or item id 0 finishes first; home then reaches the default branch
		// and is passed to the superclass.
		if (item.getItemId() == android.R.id.home || item.getItemId() == 0)
        {
            finish();
        }
        switch (item.getItemId())  
		{
	      case AU_CANCEL: 
		        finish();
			    break;
	      case AU_DONE:   
	    	    // addNewTask finishes the activity only after a successful save; an empty title or
	    	    // an error keeps the form open.
	    	    addNewTask();        
				break;
	     default:
		       return super.onOptionsItemSelected(item);
	    }
        return true;
	}
	@Override
    protected Dialog onCreateDialog(int id)
    {
        // Only TIME_DIALOG_ID yields a dialog; the false argument selects 12-hour mode, and hour
        // and minute give its start time.
        switch (id)
        {
            case TIME_DIALOG_ID:
                // time picker starts at the stored hour and minute
                return new TimePickerDialog(this, timePickerListener, hour, minute,false);

        }
        return null;
    }    
    /**
     * Writes the picked time to mCalendar and shows it on the time button, e.g. 18:05 shows "06:05
     * PM" and stores "18:05" in Temp_time; mCalendar's date fields are not touched.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener 
    = new TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute)
        {
             mCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
             mCalendar.set(Calendar.MINUTE, selectedMinute);
             SimpleDateFormat mSDF = new SimpleDateFormat("hh:mm a");
             String time = mSDF.format(mCalendar.getTime());
             dueRemainderSpinner.setText(time);
             mSDF = new SimpleDateFormat("HH:mm");
             Temp_time = mSDF.format(mCalendar.getTime());
             Log.v("Temp_time--", ""+Temp_time);
        }
    };
    /**
     * LinkMovementMethod that handles taps on links itself; getInstance hands out one static
     * instance and sets the context its toasts use.
     */
    public static class CustomLinkMovementMethod extends LinkMovementMethod
    {
    	static Context movementContext;
        static final CustomLinkMovementMethod linkMovementMethod = new CustomLinkMovementMethod();                
        
        public boolean onTouchEvent(TextView widget, Spannable buffer,MotionEvent event)
        {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP)
            {
                // Converts the touch point to text coordinates: padding is subtracted and scroll
                // added, so a tap at x 50 with 16 px left padding and no scroll lands at x 34; the
                // layout then maps y to a line and x to a character offset.
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                URLSpan[] link = buffer.getSpans(off,off,URLSpan.class);
                // Checks run in order, so a URL containing "https" wins over "tel" and "mailto";
                // any link returns true, even one matching none of them, so the superclass does
                // not get the tap.
                if (link.length != 0)
                {
                    String url = link[0].getURL();
                    if (url.contains("https"))  
                    {
                        Log.d("Link",url); 
                        Toast.makeText(movementContext, "Link was clicked", Toast.LENGTH_LONG).show();
                    }
                    else if (url.contains("tel"))  
                    {
                        Log.d("Link",url);
                        Toast.makeText(movementContext, "Tel was clicked", Toast.LENGTH_LONG).show();
                    }
                    else if (url.contains("mailto"))  
                    {
                        Log.d("Link",url);
                        Toast.makeText(movementContext, "Mail link was clicked", Toast.LENGTH_LONG).show();
                    }
                    
                    return true;
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }
        
        /**
         * Each call replaces the static context, so the latest caller's context serves every user
         * of the shared instance.
         */
        public static MovementMethod getInstance(Context c)
        {
        	movementContext = c;
            return linkMovementMethod;
        }
    }
	    /**
	     * Maps a Calendar.MONTH value (0 to 11) to its full name in the default locale, English
	     * after onCreate, so 0 gives "January".
	     */
	    public static String getMonth(int month) 
		{
		     return new DateFormatSymbols().getMonths()[month];
		}
  /**
	    * adds a new task or sub-task, or updates the selected one, in the local data store 
	    */
	    private void addNewTask()
	    {
	    	
			   // Requires a non-blank title; otherwise a toast is shown and the form stays open.
			   // It then fills a Task from the form (selectedTask itself in update mode, a new
			   // Task otherwise), stores it in controller.selectedTask, writes the database rows
			   // for the mode and finishes with RESULT_OK; any exception while writing shows an
			   // error toast and keeps the screen open.
			   Task task;
		    /**
		     * Check if all mandatory fields have been filled
		     */
		    if(titleTextBox.getText().toString() == null ||
		              titleTextBox.getText().toString().trim().length() == 0)
		    {       
		    	Toast.makeText(getBaseContext(), getString(R.string.task_title_mandatory), Toast.LENGTH_LONG).show();
		    }
		    else 
		    {   
		       //get current object		
		       if(mode == 3)
		       {
		    	   // Update mode edits the controller's selected Task in place.
		    	   task = controller.selectedTask;
		       }
		       else if(mode == 2)
		       {
		    	   task = new Task();
		    	   // The new sub-task points at the selected task's id.
		    	   task.parent = controller.selectedTask.id;
		       }    
		       else
		       {
	    	      task = new Task();	    	 
		       }    
		       /**
		      * general details       
		      */
		      task.title    = titleTextBox.getText().toString().trim();
		     
		       String status = "needsAction";
		       if(statusCheckBox.isChecked())
		       {
		        status = "completed";
		        task.status = status;
		       }   
		       else
		       {
		        task.status = status;
		        // An unchecked box sets "needsAction" and also clears the completion time.
		        task.completed =null;
		       }
		     task.notes    = noteTextBox.getText().toString().trim();
			   
		     // When Temp_date is set and the button shows a date, Temp_date is used as it stands
		     // and gets a midnight UTC suffix; the time chosen in the form is not part of
		     // task.due.
		     if((Temp_date != null) && (dueDateSpinner.getText() != null) && (dueDateSpinner.getText().toString().trim().length() > 0))
             {
             task.due = Temp_date +"T00:00:00.000Z";
             }else if((dueDateSpinner.getText() != null) && (dueDateSpinner.getText().toString().trim().length() > 0))
             {
            	 // Without Temp_date the button text is parsed back: "EEE, MMM dd, yyyy" text
            	 // becomes "yyyy-MM-dd" before the suffix is added.
            	 Temp_date = dueDateSpinner.getText().toString().trim();
            	 SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy");
                 Date d = null;
            	try {
                    d = sdf.parse(Temp_date);
                    sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Temp_date = sdf.format(d);
                
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
            	task.due = Temp_date +"T00:00:00.000Z";
             }
             else{
                 task.due = null;
              }
			   // Temp_time is only logged here.
			   if((Temp_time != null) && (dueRemainderSpinner.getText() != null) && (dueRemainderSpinner.getText().toString().trim().length() > 0))
		       {
		        Log.v("Temp_time--", ""+Temp_time);
		       }
			   /**save to controller**/
			   controller.selectedTask = task;
			   		    	    
			   /**
			    * progress dialog, dismissed once processing is done
			    */ 
			   ProgressDialog dialog = new ProgressDialog(this);  
			   
			   try
			   {
			    dialog.setMessage(getResources().getString(R.string.processing_task));
			    if(mode == 1)
			    {
			    	Log.v("ADD_TASK_MODE--", "ADD_TASK_MODE");
			    	// Main.main_tasklist_id gets the chosen list id; both branches store the same
			    	// string value.
			    	if(Temp_tasklist_id.equals(controller.getCurrentTasklist().id))
		    		{
		    		Main.main_tasklist_id = controller.getCurrentTasklist().id;
		    		}else{
		    	      Main.main_tasklist_id = Temp_tasklist_id;	
		    		}
		    	    
		    	   Main.main_task_entry = new TaskEntry();
		    	   /**
				    * generate a pseudo ID
				    */	
		    	   SecureRandom random    = new SecureRandom();
		    	   // 130 random bits written in base 32 give an id of at most 26 characters (130 /
		    	   // 5); the same id goes into old_new_id with an empty new_id.
		    	   task.id                = new BigInteger(130,random).toString(32);
				   Main.main_task_entry.setTask(task);
				   String title = "",stst="",due_dt="",notes="";
		    	 	// A null title, notes or due becomes the text "null" and a null status becomes
		    	 	// "needsAction", so the fields can be joined into one string.
		    	 	title   = (task.title == null)?"null":task.title;
		    	    stst   = (task.status == null)?"needsAction":task.status;
		    	    notes   = (task.notes == null)?"null":task.notes;
		    	    due_dt   = (task.due == null)?"null":task.due;
		    	    String c3 = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
		    		SQLiteStatement stmt3 = db.compileStatement(c3);
		    		stmt3.bindString(1, "add_main_task");
		    		stmt3.bindString(2, Main.main_tasklist_id);
		    		stmt3.bindString(3, task.id);
		    		// title, status, notes and due are joined in that order with a fixed separator
		    		// into previous_taks_id; date_time is the current time in epoch milliseconds.
		    		stmt3.bindString(4,title+"#-HPsoft-#"+stst+"#-HPsoft-#"+notes+"#-HPsoft-#"+due_dt);
		    	    stmt3.bindString(5,""+new Date().getTime());
		    		stmt3.execute();
		    		String c2 = "INSERT INTO old_new_id (old_id,new_id) VALUES (?,?)";
		    		SQLiteStatement stmt2 = db.compileStatement(c2);
		    		stmt2.bindString(1, task.id);
		    		stmt2.bindString(2,"");
		    		stmt2.execute();
		    		// Repeat rows are kept only for tasks with a due value; otherwise any row for
		    		// this task and list is deleted.
		    		if((task.due !=null) )
		    		{
		    			Date d = null;
		    		     String due        = task.due;
		    		     SimpleDateFormat sdf_o = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss.SSS");
		    		       try {
					        d = sdf_o.parse(due);
					
					        } catch (ParseException e) {
		                            e.printStackTrace();
		    	      }
		    		       
		    		       // Choices 2 to 7 store just the position, 8 stores the full custom
		    		       // pattern, and 0 or 1 delete the row. For a custom "every 2 weeks on
		    		       // Mon and Fri", days_repeat and months_repeat are 0, weeks_repeat is 2,
		    		       // week_mon and week_fri are 1 and the other days 0.
		    		       if(Temp_repeat_tasks_remainder_pos != 0 && Temp_repeat_tasks_remainder_pos != 1 && Temp_repeat_tasks_remainder_pos != 8)
		    		        {
		    		    	SQLiteStatement Rstmt = db.compileStatement("INSERT INTO gotasks_tasks_repeat (task_list_id,task_id,position) VALUES (?,?,?)");
           		            Rstmt.bindString(1, (Temp_tasklist_id.equals(controller.getCurrentTasklist().id))?controller.getCurrentTasklist().id:Temp_tasklist_id);
           		            Rstmt.bindString(2, task.id);
           		            Rstmt.bindString(3, Integer.toString(Temp_repeat_tasks_remainder_pos));
           		            Rstmt.execute();
		    		        }else if( Temp_repeat_tasks_remainder_pos == 8)
		    	            {
		    	        	 SQLiteStatement Rstmt = db.compileStatement("INSERT INTO gotasks_tasks_repeat (task_list_id,task_id,position,days_repeat,weeks_repeat,week_sun,"+
		 	                  "week_mon,week_tue,week_wed,week_thu,week_fri,week_sat,months_repeat,month_day,month_week) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		           		     Rstmt.bindString(1, (Temp_tasklist_id.equals(controller.getCurrentTasklist().id))?controller.getCurrentTasklist().id:Temp_tasklist_id);
		           		     Rstmt.bindString(2, task.id);
		           	         Rstmt.bindString(3, Integer.toString(Temp_repeat_tasks_remainder_pos));
		           	         Rstmt.bindString(4, (repeat_selection_str.equals("Daily"))?Integer.toString(repeat_entry_selection+1):"0");
		           	         Rstmt.bindString(5, (repeat_selection_str.equals("Weekly"))?Integer.toString(repeat_entry_selection+1):"0");
		           	         Rstmt.bindString(6, (week_days_ary.contains("Sun")?"1":"0"));
		           	         Rstmt.bindString(7, (week_days_ary.contains("Mon")?"1":"0"));
		           	         Rstmt.bindString(8, (week_days_ary.contains("Tue")?"1":"0"));
		           	         Rstmt.bindString(9, (week_days_ary.contains("Wed")?"1":"0"));
		           	         Rstmt.bindString(10, (week_days_ary.contains("Thu")?"1":"0"));
		           	         Rstmt.bindString(11, (week_days_ary.contains("Fri")?"1":"0"));
		           	         Rstmt.bindString(12, (week_days_ary.contains("Sat")?"1":"0"));
		           	         Rstmt.bindString(13, (repeat_selection_str.equals("Monthly"))?Integer.toString(repeat_entry_selection+1):"0");
		           	         // month_day and month_week are written as opposite flags from
		           	         // day_of_month, whatever the unit.
		           	         Rstmt.bindString(14, (day_of_month?"1":"0"));
		           	         Rstmt.bindString(15, (day_of_month?"0":"1"));
		           	         Rstmt.execute();
		    	             }
		    	            else
		    	            {
		    	         String temp_str = "DELETE FROM gotasks_tasks_repeat WHERE task_id=? and task_list_id= ?";
		    	         db.execSQL(temp_str, new Object[]{task.id, (Temp_tasklist_id.equals(controller.getCurrentTasklist().id)?controller.getCurrentTasklist().id:Temp_tasklist_id)}); 	
		    	            }
		    		}else{
		    			String temp_str = "DELETE FROM gotasks_tasks_repeat WHERE task_id=? and task_list_id= ?";
    	                db.execSQL(temp_str, new Object[]{task.id, (Temp_tasklist_id.equals(controller.getCurrentTasklist().id)?controller.getCurrentTasklist().id:Temp_tasklist_id)});
		    	    	}
			    }
			    else if(mode == 2)
			    {
			    	Log.v("ADD_SUB_TASK_MODE--", "ADD_SUB_TASK_MODE");
			    	
			      // The parent is the entry at the position passed in "parent_position_in_list".
			      TaskEntry parent = controller.selectedTaskEntry.get(selectedPosition);
			      /**
				   * generate a pseudo ID
				   */		     
				  SecureRandom random         = new SecureRandom();
				  task.id                     = new BigInteger(130,random).toString(32);
		          // A sub-task queues two operations in this order: "add_sub_task" with the task
		          // in the form returned by formJsonObjectStringOfTask, then "set_sub_task_parent"
		          // with the parent's id in previous_taks_id.
		          String c3 = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
	    		  SQLiteStatement stmt3 = db.compileStatement(c3);
	    		  stmt3.bindString(1, "add_sub_task");
	    		  stmt3.bindString(2, controller.getCurrentTasklist().id);
	    		  stmt3.bindString(3, task.id);
	    		  stmt3.bindString(4,Main.TaskListFragment.formJsonObjectStringOfTask(task));
	    		  stmt3.bindString(5,""+new Date().getTime());
		    	  stmt3.execute();
		    	  String c2 = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
		    	  SQLiteStatement stmt2 = db.compileStatement(c2);
		    	  stmt2.bindString(1, "set_sub_task_parent");
		    	  stmt2.bindString(2, controller.getCurrentTasklist().id);
		    	  stmt2.bindString(3, task.id);
		    	  stmt2.bindString(4, parent.getTask().id);
		    	  stmt2.bindString(5,""+new Date().getTime());
		    	  stmt2.execute();
			      String c1 = "INSERT INTO old_new_id (old_id,new_id) VALUES (?,?)";
			      SQLiteStatement stmt1 = db.compileStatement(c1);
			      stmt1.bindString(1, task.id);
			      stmt1.bindString(2, "");
			      stmt1.execute();
	              Main.sub_task_entry = new TaskEntry();
				  Main.sub_task_entry.setTask(task);
			      /**set its position in the tree based on level**/
				  Main.sub_task_entry.setPosition(parent.getPosition() + 1);
				  Main.sub_task_add_pos = selectedPosition + 1;
				  
				  if((task.due !=null) )
		    		{
		    			
		    		       // Same repeat rules as in add mode, keyed by the controller's current
		    		       // list.
		    		       if(Temp_repeat_tasks_remainder_pos != 0 && Temp_repeat_tasks_remainder_pos != 1 && Temp_repeat_tasks_remainder_pos != 8)
		    		        {
		    		    	SQLiteStatement Rstmt = db.compileStatement("INSERT INTO gotasks_tasks_repeat (task_list_id,task_id,position) VALUES (?,?,?)");
           		            Rstmt.bindString(1, controller.getCurrentTasklist().id);
           		            Rstmt.bindString(2, task.id);
           		            Rstmt.bindString(3, Integer.toString(Temp_repeat_tasks_remainder_pos));
           		            Rstmt.execute();
		    		        }else if( Temp_repeat_tasks_remainder_pos == 8)
		    	            {
		    	          	 SQLiteStatement Rstmt = db.compileStatement("INSERT INTO gotasks_tasks_repeat (task_list_id,task_id,position,days_repeat,weeks_repeat,week_sun,"+
		 	                  "week_mon,week_tue,week_wed,week_thu,week_fri,week_sat,months_repeat,month_day,month_week) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		           		     Rstmt.bindString(1, controller.getCurrentTasklist().id);
		           		     Rstmt.bindString(2, task.id);
		           	         Rstmt.bindString(3, Integer.toString(Temp_repeat_tasks_remainder_pos));
		           	         Rstmt.bindString(4, (repeat_selection_str.equals("Daily"))?Integer.toString(repeat_entry_selection+1):"0");
		           	         Rstmt.bindString(5, (repeat_selection_str.equals("Weekly"))?Integer.toString(repeat_entry_selection+1):"0");
		           	         Rstmt.bindString(6, (week_days_ary.contains("Sun")?"1":"0"));
		           	         Rstmt.bindString(7, (week_days_ary.contains("Mon")?"1":"0"));
		           	         Rstmt.bindString(8, (week_days_ary.contains("Tue")?"1":"0"));
		           	         Rstmt.bindString(9, (week_days_ary.contains("Wed")?"1":"0"));
		           	         Rstmt.bindString(10, (week_days_ary.contains("Thu")?"1":"0"));
		           	         Rstmt.bindString(11, (week_days_ary.contains("Fri")?"1":"0"));
		           	         Rstmt.bindString(12, (week_days_ary.contains("Sat")?"1":"0"));
		           	         Rstmt.bindString(13, (repeat_selection_str.equals("Monthly"))?Integer.toString(repeat_entry_selection+1):"0");
		           	         Rstmt.bindString(14, (day_of_month?"1":"0"));
		           	         Rstmt.bindString(15, (day_of_month?"0":"1"));
		           	         Rstmt.execute();
		    	             }
		    	            else
		    	            {
		    	         String temp_str = "DELETE FROM gotasks_tasks_repeat WHERE task_id=? and task_list_id= ?";
		    	         db.execSQL(temp_str, new Object[]{task.id, controller.getCurrentTasklist().id}); 	
		    	            }
		    		}else{
		    			String temp_str = "DELETE FROM gotasks_tasks_repeat WHERE task_id=? and task_list_id= ?";
    	                db.execSQL(temp_str, new Object[]{task.id, controller.getCurrentTasklist().id});
		    	    	}
	             }
			    else
			    {
			    	// Update writes only when the task's list is the controller's current list;
			    	// otherwise no row is written and the screen still finishes with RESULT_OK.
			    	Log.v("UPDATE_TASK_MODE--", "UPDATE_TASK_MODE");
			      if(Temp_tasklist_id.equals(controller.getCurrentTasklist().id))
			      {
			    	   Main.update_task_entry = new TaskEntry();
				   Main.update_task_entry.setTask(task);
	    		 String title = "",stst="",due_dt="",notes="";
	    	 	// Null fields become "nulll" and blank ones "notNullButEmpty", so a null note and
	    	 	// an empty note give different text; a note of only spaces is stored as
	    	 	// "notNullButEmpty".
	    	 	title   = (task.title == null)?"nulll":task.title;
	    	    stst   = (task.status == null)?"needsAction":task.status;
	    	    notes   = (task.notes == null)?"nulll":task.notes;
	    	    due_dt   = (task.due == null)?"nulll":task.due;
	    	    
	    	    if(title.trim().length() <= 0)
	    	      title   = "notNullButEmpty";
	    	    if(notes.trim().length() <= 0)
	    	      notes   = "notNullButEmpty";
	    	    if(due_dt.trim().length() <= 0)
	    	      due_dt   = "notNullButEmpty";
	    	    
	    	    
	    	    String c3 = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
	    		SQLiteStatement stmt3 = db.compileStatement(c3);
	    		stmt3.bindString(1, "update_task");
	    		stmt3.bindString(2, controller.getCurrentTasklist().id);
	    		stmt3.bindString(3, task.id);
	    		stmt3.bindString(4,title+"#-HPsoft-#"+stst+"#-HPsoft-#"+notes+"#-HPsoft-#"+due_dt);
	    		stmt3.bindString(5,""+new Date().getTime());
	    		stmt3.execute();
			      if((task.due !=null) )
		    		{
		    			// The row count decides between updating the existing repeat row and
		    			// inserting a new one.
		    			int Repeatcnt  = 0;
		    		    Cursor cR    = db.rawQuery("SELECT count(*) from gotasks_tasks_repeat Where task_id=? and task_list_id =?",
		    		    		new String[]{String.valueOf(task.id), String.valueOf(Temp_tasklist_id)});
		            	 if(cR!=null && cR.moveToFirst())
		                 {    
		               	  do
		                   {
		               		 Repeatcnt                = cR.getInt(cR.getColumnIndex("count(*)"));
		                   }while(cR.moveToNext());
		                 } 
		            	 cR.close();
		             		if(Repeatcnt > 0)
		    		        {
		    		    		// An existing row keeps its custom columns and gets only the new
		    		    		// position for choices 2 to 7.
		    		    		if(Temp_repeat_tasks_remainder_pos != 0 && Temp_repeat_tasks_remainder_pos != 1 && Temp_repeat_tasks_remainder_pos != 8)
                	    	    {
		    		    	SQLiteStatement Rstmt = db.compileStatement("UPDATE gotasks_tasks_repeat set position = ? Where task_list_id = ? and task_id = ?");
                	            Rstmt.bindString(1,Integer.toString(Temp_repeat_tasks_remainder_pos));
                	            Rstmt.bindString(2,Temp_tasklist_id);
                	            Rstmt.bindString(3, task.id);
                	            Rstmt.execute();
                	    	    }else if(Temp_repeat_tasks_remainder_pos == 8)
                	    	    {
                	    	   // The custom choice rewrites every repeat column of the existing
                	    	   // row, with the same values as the insert path.
                	    	   SQLiteStatement Rstmt = db.compileStatement("UPDATE gotasks_tasks_repeat set position = ?,days_repeat = ?,weeks_repeat = ?,week_sun = ? ,week_mon = ?,"+
                	    	                                 "week_tue = ?,week_wed = ?,week_thu = ?,week_fri = ?,week_sat = ?,months_repeat = ?,month_day = ?,month_week = ? "+
                	    	                                 "Where task_list_id = ? and task_id = ? ");
                	    	   Rstmt.bindString(1,Integer.toString(Temp_repeat_tasks_remainder_pos));
                	    	   Rstmt.bindString(2, (repeat_selection_str.equals("Daily"))?Integer.toString(repeat_entry_selection+1):"0");
                	    	   Rstmt.bindString(3, (repeat_selection_str.equals("Weekly"))?Integer.toString(repeat_entry_selection+1):"0");
                	    	   Rstmt.bindString(4, (week_days_ary.contains("Sun")?"1":"0"));
	   		           	       Rstmt.bindString(5, (week_days_ary.contains("Mon")?"1":"0"));
	   		           	       Rstmt.bindString(6, (week_days_ary.contains("Tue")?"1":"0"));
	   		           	       Rstmt.bindString(7, (week_days_ary.contains("Wed")?"1":"0"));
	   		           	       Rstmt.bindString(8, (week_days_ary.contains("Thu")?"1":"0"));
	   		           	       Rstmt.bindString(9, (week_days_ary.contains("Fri")?"1":"0"));
	   		           	       Rstmt.bindString(10, (week_days_ary.contains("Sat")?"1":"0"));
	   		           	       Rstmt.bindString(11, (repeat_selection_str.equals("Monthly"))?Integer.toString(repeat_entry_selection+1):"0");
	   		           	       Rstmt.bindString(12, (day_of_month?"1":"0"));
	   		           	       Rstmt.bindString(13, (day_of_month?"0":"1"));
	   		           	       Rstmt.bindString(14, Temp_tasklist_id);
	   		           	       Rstmt.bindString(15, task.id);
	   		           	       Rstmt.execute();
	   		           	       /* built but never executed */
	   		           	       String deletequery = "UPDATE gotasks_tasks_repeat set position = "+Integer.toString(Temp_repeat_tasks_remainder_pos)+
														    ",days_repeat = "+((repeat_selection_str.equals("Daily"))?Integer.toString(repeat_entry_selection):"0")+
															",weeks_repeat = "+((repeat_selection_str.equals("Weekly"))?Integer.toString(repeat_entry_selection):"0")+
														    ","+"week_sun ="+(week_days_ary.contains("Sun")?"1":"0")+",week_mon = "+(week_days_ary.contains("Mon")?"1":"0")+
														    ",week_tue = "+(week_days_ary.contains("Tue")?"1":"0")+
														    ",week_wed = "+(week_days_ary.contains("Wed")?"1":"0")+",week_thu = "+(week_days_ary.contains("Thu")?"1":"0")+
														    ",week_fri = "+(week_days_ary.contains("Fri")?"1":"0")+",week_sat = "+(week_days_ary.contains("Sat")?"1":"0")+","+
														    "months_repeat = "+((repeat_selection_str.equals("Monthly"))?Integer.toString(repeat_entry_selection):"0")+
														    ",month_day = "+(day_of_month?"1":"0")+",month_week = "+(day_of_month?"0":"1")+
														    " Where task_list_id = ? and task_id = ? ";
                	    	   
		                	    }	  
		                	    else
		    	                {
		    	               // Choice 0 or 1 removes the existing row.
		    	               String temp_str = "DELETE FROM gotasks_tasks_repeat WHERE task_id=? and task_list_id= ?";
		    	               db.execSQL(temp_str, new Object[]{task.id, Temp_tasklist_id});
		    	                }
		    	 		}else
		    	 		{
		    		    // Without an existing row the same three cases insert a position-only row,
		    		    // insert a full custom row, or delete.
		    		    if(Temp_repeat_tasks_remainder_pos != 0 && Temp_repeat_tasks_remainder_pos != 1 && Temp_repeat_tasks_remainder_pos != 8)
		    		    {
		    		    	SQLiteStatement Rstmt = db.compileStatement("INSERT INTO gotasks_tasks_repeat (task_list_id,task_id,position) VALUES (?,?,?)");
         		            Rstmt.bindString(1, Temp_tasklist_id);
         		            Rstmt.bindString(2, task.id);
         		            Rstmt.bindString(3, Integer.toString(Temp_repeat_tasks_remainder_pos));
         		            Rstmt.execute();
		    		    }else if( Temp_repeat_tasks_remainder_pos == 8)
		    	        {
		    	        	SQLiteStatement Rstmt = db.compileStatement("INSERT INTO gotasks_tasks_repeat (task_list_id,task_id,position,days_repeat,weeks_repeat,week_sun,"+
		 	                 "week_mon,week_tue,week_wed,week_thu,week_fri,week_sat,months_repeat,month_day,month_week) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		         		     Rstmt.bindString(1, Temp_tasklist_id);
		         		     Rstmt.bindString(2, task.id);
		         	         Rstmt.bindString(3, Integer.toString(Temp_repeat_tasks_remainder_pos));
		         	         Rstmt.bindString(4, (repeat_selection_str.equals("Daily"))?Integer.toString(repeat_entry_selection+1):"0");
		         	         Rstmt.bindString(5, (repeat_selection_str.equals("Weekly"))?Integer.toString(repeat_entry_selection+1):"0");
		         	         Rstmt.bindString(6, (week_days_ary.contains("Sun")?"1":"0"));
		         	         Rstmt.bindString(7, (week_days_ary.contains("Mon")?"1":"0"));
		         	         Rstmt.bindString(8, (week_days_ary.contains("Tue")?"1":"0"));
		         	         Rstmt.bindString(9, (week_days_ary.contains("Wed")?"1":"0"));
		         	         Rstmt.bindString(10, (week_days_ary.contains("Thu")?"1":"0"));
		         	         Rstmt.bindString(11, (week_days_ary.contains("Fri")?"1":"0"));
		         	         Rstmt.bindString(12, (week_days_ary.contains("Sat")?"1":"0"));
		         	         Rstmt.bindString(13, (repeat_selection_str.equals("Monthly"))?Integer.toString(repeat_entry_selection+1):"0");
		         	         Rstmt.bindString(14, (day_of_month?"1":"0"));
		         	         Rstmt.bindString(15, (day_of_month?"0":"1"));
		         	         Rstmt.execute();
		    	          }
		    	          else
		    	          {
		    	              String temp_str = "DELETE FROM gotasks_tasks_repeat WHERE task_id=? and task_list_id= ?";
		    	              db.execSQL(temp_str, new Object[]{task.id, Temp_tasklist_id});
		    	          }
		    		   }
		    		}else{
				    	
						// Without a due value the repeat row is deleted, keyed by the current list
						// id.
						String temp_str = "DELETE FROM gotasks_tasks_repeat WHERE task_id=? and task_list_id= ?";
		                db.execSQL(temp_str, new Object[]{task.id, controller.getCurrentTasklist().id});
				    	}
		     }
			    }
			   /**finalize**/
			   dialog.dismiss();
			  }
			  catch(Exception e)
			  {
				// Any exception while writing leaves the screen open with an error toast; rows
				// already written before the exception stay in the database.
				e.printStackTrace();
				dialog.dismiss();
				Toast.makeText(this, getResources().getString(R.string.error_processing), Toast.LENGTH_LONG).show();
				return;
			  }
			  
		      // The launching intent is handed back to the caller with RESULT_OK.
		      setResult(RESULT_OK, getIntent());
			  finish();
		   
		  }//end of else     
	}
	 
    /**
     * Date picker dialog built from the calendar layout; newInstances(Context) keeps the context
     * in a static field, so the latest call sets it for every instance.
     */
    @SuppressLint({ "NewApi","ValidFragment" })
	static class MyDialogFragment extends DialogFragment
	{
	   static Context cxts;
	   static MyDialogFragment newInstances() {
			        MyDialogFragment f = new MyDialogFragment();
			        return f;
		   }
	   public static DialogFragment newInstances(Context cxt)
	   {
			  
		        cxts = cxt;
		        MyDialogFragment f = new MyDialogFragment();
		        return f;
	   }
			 
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
	       // The Set button gets a SetDateClickListener built from this fragment and the inflated
	       // view, and Cancel a ResetDateClickListener built from this fragment.
	       getDialog().setTitle(getString(R.string.q_menu_due_date));
	       final View v = inflater.inflate(R.layout.calendar, container, false);
	       Button okButton                   = (Button) v.findViewById(R.id.Set);
	       Button cancelButton               = (Button) v.findViewById(R.id.Cancel);
	       okButton.setOnClickListener(new SetDateClickListener(this, v));
	       cancelButton.setOnClickListener(new ResetDateClickListener(this));
	       return v;
	   }
}
}
