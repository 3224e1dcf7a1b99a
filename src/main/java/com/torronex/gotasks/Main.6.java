package com.torronex.gotasks;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;
import com.torronex.controller.ApplicationController;
import com.torronex.util.Utils;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.Toast;

@SuppressLint( { "NewApi", "DefaultLocale", "SimpleDateFormat", "UseValueOf" })
public class Main extends SherlockFragmentActivity
{
	/* All task lists with their task entries */
	static ArrayList<HashMap<TaskList, List<TaskEntry>>> CompleteData;
	
	/* Controller*/
	static ApplicationController controller=null;
	
	/* Complete database instance */
	static SQLiteDatabase db;
	
	/* Main Taskentry and assorted variables*/
	public static TaskEntry sub_task_entry=null,main_task_entry=null,update_task_entry=null;
	
	// Empty by default, which matches no list id when onActivityResult searches for it.
	public static String main_tasklist_id = "";
	
	public static int sub_task_add_pos=0;
	
	// Request codes of the activities started for a result
	private static int ADD_SUB_TASK_RESULT_CODE = 1,ADD_MAIN_TASK_RESULT_CODE=2,UPDATE_TASK_RESULT_CODE=3;
	
	/* Updating variabes*/
	public static int update_task_pos = 0;
	
	/* Sorting and filter mechanism variables and check box*/
	public static int CurrentTaskList_Position =0;

	private LayoutInflater inflater;


	// Rewrites every reference to firstPartId as correct_id in all four tables, including the
	// previous-task links and the old_new_id mapping. Afterwards no row points at firstPartId
	// through these columns.
	private static void updateTable(String correct_id, String firstPartId) 
	{
		String updateSQL = "UPDATE processtask_data SET task_id = ? WHERE task_id = ?";
		db.execSQL(updateSQL, new Object[]{correct_id, firstPartId});
		updateSQL = "UPDATE processtask_data SET previous_taks_id = ? WHERE previous_taks_id = ?";
		db.execSQL(updateSQL, new Object[]{correct_id, firstPartId});
		updateSQL = "UPDATE old_new_id SET new_id = ? WHERE old_id = ?";
		db.execSQL(updateSQL, new Object[]{correct_id, firstPartId});
		updateSQL = "UPDATE gotasks_tasks SET task_id = ? WHERE task_id = ?";
		db.execSQL(updateSQL, new Object[]{correct_id, firstPartId});
	}


	// Returns the new_id mapped to this old id. With several rows the last one read wins. With no
	// row, or a null or blank new_id, the id is returned unchanged, so callers can pass any id
	// through it.
	private static String check_id(String id) 
	{
		String db_id ="";

		String query = "SELECT new_id FROM old_new_id WHERE old_id = ?";
			
		Cursor c = db.rawQuery(query, new String[]{id});
		if (c != null && c.moveToFirst())
		{
			do
			{
				
				db_id = c.getString(c.getColumnIndex("new_id"));
								
			} while (c.moveToNext());
		}
		
		c.close();

		if(db_id== null)
		{
			return id;
		}
		else
		{
			if(db_id.trim().length() <=0)
			{
				return id;
			}
			else
			{
				return db_id;
			}
		}
	}
	
	
	// Same lookup as check_id, against random_google_ids. The last matching google_id wins, and a
	// missing, null or blank value leaves the id as given.
	private static String check_random_id(String id) 
	{
		String db_id ="";

		String query = "SELECT google_id FROM random_google_ids WHERE random_id = ?";
		
		Cursor c = db.rawQuery(query, new String[]{id});
		if (c != null && c.moveToFirst()) {
			do
			{
				
				db_id = c.getString(c.getColumnIndex("google_id"));
								
			} while (c.moveToNext());
		}
		
		c.close();

		if(db_id== null)
		{
			return id;
		}
		else
		{
			if(db_id.trim().length() <=0)
			{
				return id;
			}
			else
			{
				return db_id;
			}
		}
	}
	
	// Each branch acts only on RESULT_OK with its static entry set. It patches the cached data,
	// stores a reminder row when the task needs one, then restarts Main.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == ADD_MAIN_TASK_RESULT_CODE)
		{
			if ((resultCode == RESULT_OK)) 
			{
				Log.v("onActivity--","Result "+ADD_MAIN_TASK_RESULT_CODE);
				if(main_task_entry!=null)
				{
					CompleteData = controller.getTasksCompleteData();
						
						// Falls back to the current list when no list id matches main_tasklist_id.
						// If several match, the last one wins.
						int post = CurrentTaskList_Position;

						for (int i = 0; i < CompleteData.size(); i++) 
						{
							if(main_tasklist_id.equals(CompleteData.get(i).keySet().iterator().next().id))
							{
								post = i;
							}
						}
						
						Set<TaskList> keySet = CompleteData.get(CurrentTaskList_Position).keySet();
						TaskList new_taskList = keySet.iterator().next();
						
						// New main tasks go to the top of their list.
						CompleteData.get(post).values().iterator().next().add(0,main_task_entry);
						
						Log.v("main_task_entry",main_task_entry.getTask().due+"");
						
						controller.CompleteData=null;
						controller.setTasksCompleteData(CompleteData);
						
						// The temporary copy is only touched when it exists.
						if(controller.getTasksTempCompleteData()!=null)
						{
							ArrayList<HashMap<TaskList, List<TaskEntry>>> CCCompleteData = new ArrayList<HashMap<TaskList,List<TaskEntry>>>();
							CCCompleteData = controller.getTasksTempCompleteData();
							CCCompleteData.get(CurrentTaskList_Position).values().iterator().next().add(0, main_task_entry);
							controller.setTasksTempCompleteData(CCCompleteData);
						}
						
						Task task = main_task_entry.getTask();
					
						// Only open tasks with a due date get a reminder row. Completed or undated
						// tasks leave gotasks_tasks untouched.
						if(task.due != null && task.status.equals("needsAction"))
						{
							String vDate = task.due;
							
							// parse reads only a prefix of the due text, so anything after the
							// milliseconds, such as a trailing zone letter, is ignored. Only the
							// date part is kept: a due of the form yyyy-MM-ddT00:00:00.000Z
							// becomes yyyy-MM-dd. If parsing fails, vDate keeps the raw due text.
							SimpleDateFormat mdyFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss.SSS");
							Date parsed;
							
							try
							{
								parsed = mdyFormat.parse(vDate);
								mdyFormat = new SimpleDateFormat("yyyy-MM-dd");
								vDate = mdyFormat.format(parsed);
								
							}
							catch (ParseException e) 
							{
								e.printStackTrace();
							}
							
							Log.v("AddUpdateTask.Temp_time",AddUpdateTask.Temp_time+"");
							
							String c3 = "INSERT INTO gotasks_tasks (task_list_id,task_id,task_title,task_notes,task_status,due_date_remainder) VALUES (?,?,?,?,?,?)";
							
							SQLiteStatement stmt12 = db.compileStatement(c3);
							stmt12.bindString(1, new_taskList.id);
							stmt12.bindString(2, task.id);
							stmt12.bindString(3, task.title);
							stmt12.bindString(4, task.notes==null?"":task.notes);
							stmt12.bindString(5, task.status);
							// The reminder time is AddUpdateTask.Temp_time with seconds appended,
							// so "09:30" gives "<date> 09:30:00". When Temp_time is null it falls
							// back to 06:00:00.
							stmt12.bindString(6, vDate+" "+(AddUpdateTask.Temp_time==null?"06:00:00":AddUpdateTask.Temp_time+":00"));
							stmt12.execute();
							
							Update_notification(Main.this);
						}
						
						// Restarts Main in place. CLEAR_TOP removes activities above it, and the
						// extras carry the current position and list id to the new instance.
						Intent intnt = new Intent(Main.this,Main.class);
						intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intnt.putExtra("current", CurrentTaskList_Position);
						intnt.putExtra("pager_pos_id", new_taskList.id);
						
						// Zero transitions before and after startActivity, together with
						// NO_ANIMATION, keep the restart from animating.
						overridePendingTransition(0, 0);
						startActivity(intnt);
						overridePendingTransition(0, 0);
						
						finish();
				}
			} 
		}
		else if(requestCode ==UPDATE_TASK_RESULT_CODE)
		{
			if ((resultCode == RESULT_OK)) 
			{
				Log.v("onActivity--","Result "+UPDATE_TASK_RESULT_CODE);
				if(update_task_entry!=null)
				{
					CompleteData = controller.getTasksCompleteData();
					
					TaskList new_taskList = CompleteData.get(CurrentTaskList_Position).keySet().iterator().next(); 
					
					Log.v("controller.selectedTask.due--",controller.selectedTask.due+"");
					// update_task_pos must index the edited task in the current list. Only title,
					// status, notes and due are copied from controller.selectedTask.
					CompleteData.get(CurrentTaskList_Position).values().iterator().next().get(update_task_pos).getTask().title = controller.selectedTask.title;
					CompleteData.get(CurrentTaskList_Position).values().iterator().next().get(update_task_pos).getTask().status = controller.selectedTask.status;
					CompleteData.get(CurrentTaskList_Position).values().iterator().next().get(update_task_pos).getTask().notes = controller.selectedTask.notes;
					CompleteData.get(CurrentTaskList_Position).values().iterator().next().get(update_task_pos).getTask().due = controller.selectedTask.due;
					
					controller.CompleteData=null;
					controller.setTasksCompleteData(CompleteData);
					
					if(controller.getTasksTempCompleteData()!=null)
					{
						ArrayList<HashMap<TaskList, List<TaskEntry>>> CCCompleteData = new ArrayList<HashMap<TaskList,List<TaskEntry>>>();
						CCCompleteData=controller.getTasksTempCompleteData();
						CCCompleteData.get(CurrentTaskList_Position).values().iterator().next().get(update_task_pos).getTask().title = controller.selectedTask.title;
						CCCompleteData.get(CurrentTaskList_Position).values().iterator().next().get(update_task_pos).getTask().status = controller.selectedTask.status;
						CCCompleteData.get(CurrentTaskList_Position).values().iterator().next().get(update_task_pos).getTask().notes = controller.selectedTask.notes;
						CCCompleteData.get(CurrentTaskList_Position).values().iterator().next().get(update_task_pos).getTask().due = controller.selectedTask.due;
						
						controller.setTasksTempCompleteData(CCCompleteData);
					}
					
					if(controller.selectedTask.due != null && controller.selectedTask.status.equals("needsAction"))
					{
						String vDate = controller.selectedTask.due;
							
						SimpleDateFormat mdyFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss.SSS");
						Date parsed;
							
						try
						{
							parsed = mdyFormat.parse(vDate);
							mdyFormat = new SimpleDateFormat("yyyy-MM-dd");
							
							vDate = mdyFormat.format(parsed);
						}
						catch (ParseException e) 
						{
							e.printStackTrace();
						}
						
						int total = 0;
						Cursor c1 = db.rawQuery("SELECT count(*) FROM gotasks_tasks WHERE task_id = ?",new String[]{controller.selectedTask.id});
						if (c1 != null && c1.moveToFirst())
						{
							do
							{
								
								// SQLite names the result column after the expression text, so it
								// is looked up as "count(*)".
								total = c1.getInt(c1.getColumnIndex("count(*)"));
												
							} while (c1.moveToNext());
						}
						
						// Inserts when the task has no reminder row yet. Otherwise it updates the
						// row matched by both task id and list id.
						if(total==0)
						{
							String c3 = "INSERT INTO gotasks_tasks (task_list_id,task_id,task_title,task_notes,task_status,due_date_remainder) VALUES (?,?,?,?,?,?)";
							SQLiteStatement stmt12 = db.compileStatement(c3);
							stmt12.bindString(1, new_taskList.id);
							stmt12.bindString(2, controller.selectedTask.id);
							stmt12.bindString(3, controller.selectedTask.title);
							stmt12.bindString(4, controller.selectedTask.notes==null?"":controller.selectedTask.notes);
							stmt12.bindString(5, controller.selectedTask.status);
							stmt12.bindString(6, vDate+" "+(AddUpdateTask.Temp_time==null?"06:00:00":AddUpdateTask.Temp_time+":00"));
							stmt12.execute();
						}
						else
						{
							String c3 = "UPDATE gotasks_tasks set task_title = ?,task_notes = ?,task_status = ?,due_date_remainder = ? WHERE task_id = ? and task_list_id = ?";
							SQLiteStatement stmt12 = db.compileStatement(c3);
							stmt12.bindString(1, controller.selectedTask.title);
							stmt12.bindString(2, controller.selectedTask.notes==null?"":controller.selectedTask.notes);
							stmt12.bindString(3, controller.selectedTask.status);
							stmt12.bindString(4, vDate+" "+(AddUpdateTask.Temp_time==null?"06:00:00":AddUpdateTask.Temp_time+":00"));
							stmt12.bindString(5, controller.selectedTask.id);
							stmt12.bindString(6, new_taskList.id);
							stmt12.execute();
						}
						
						Update_notification(Main.this);
					}
					
					Intent intnt = new Intent(Main.this,Main.class);
					intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intnt.putExtra("current", CurrentTaskList_Position);
					intnt.putExtra("pager_pos_id", new_taskList.id);
					
					overridePendingTransition(0, 0);
					startActivity(intnt);
					overridePendingTransition(0, 0);
					
					finish();
					
				}
			}
		}
		else if (requestCode == ADD_SUB_TASK_RESULT_CODE)
		{
			if ((resultCode == RESULT_OK)) 
			{
				Log.v("onActivity--","Result "+ADD_SUB_TASK_RESULT_CODE);
				if(sub_task_entry!=null)
				{				
					CompleteData = controller.getTasksCompleteData();
				
					// sub_task_add_pos must lie between 0 and the list size, or add throws
					// IndexOutOfBoundsException.
					controller.selectedTaskEntry.add(sub_task_add_pos,sub_task_entry);

					TaskList new_taskList = CompleteData.get(CurrentTaskList_Position).keySet().iterator().next();
					
					ArrayList<HashMap<TaskList, List<TaskEntry>>> sample_CCompleteData = new ArrayList<HashMap<TaskList,List<TaskEntry>>>();
					sample_CCompleteData = controller.getTasksCompleteData();
					
					// The current list's map is replaced by a fresh one holding
					// controller.selectedTaskEntry. Removing and re-adding at the same index keeps
					// the order of the other lists.
					sample_CCompleteData.remove(CurrentTaskList_Position);
					
					HashMap<TaskList, List<TaskEntry>> temp_hashmap_taskEntryList = new HashMap<TaskList, List<TaskEntry>>();
					temp_hashmap_taskEntryList.put(new_taskList, controller.selectedTaskEntry);
					
						
					sample_CCompleteData.add(CurrentTaskList_Position, temp_hashmap_taskEntryList);
						
					controller.CompleteData=null;
					controller.setTasksCompleteData(sample_CCompleteData);
					
					CompleteData = sample_CCompleteData;
										
					Task task = sub_task_entry.getTask();
					
					if(task.due != null && task.status.equals("needsAction"))
					{
						String vDate = task.due;
						
						SimpleDateFormat mdyFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss.SSS");
						Date parsed;
						
						try
						{
							parsed = mdyFormat.parse(vDate);
							mdyFormat = new SimpleDateFormat("yyyy-MM-dd");
							vDate = mdyFormat.format(parsed);
							
						}
						catch (ParseException e) 
						{
							e.printStackTrace();
						}
							
						
						String c3 = "INSERT INTO gotasks_tasks (task_list_id,task_id,task_title,task_notes,task_status,due_date_remainder) VALUES (?,?,?,?,?,?)";
						
						SQLiteStatement stmt12 = db.compileStatement(c3);
						stmt12.bindString(1, new_taskList.id);
						stmt12.bindString(2, task.id);
						stmt12.bindString(3, task.title);
						stmt12.bindString(4, task.notes==null?"":task.notes);
						stmt12.bindString(5, task.status);
						stmt12.bindString(6, vDate+" "+(AddUpdateTask.Temp_time==null?"06:00:00":AddUpdateTask.Temp_time+":00"));
						stmt12.execute();
							
						Update_notification(Main.this);
					}
						
					Intent intnt = new Intent(Main.this,Main.class);
					intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intnt.putExtra("current", CurrentTaskList_Position);
					intnt.putExtra("pager_pos_id", new_taskList.id);
						
					overridePendingTransition(0, 0);
					startActivity(intnt);
					overridePendingTransition(0, 0);
						
					finish();
					
				}
			}
		}			
	}
	
    public static class AddButtonListener extends BroadcastReceiver
	 {
		 @Override
		 public void onReceive(Context context, Intent intents) 
		 {
			 // The add screen opens only when online; otherwise a toast is shown.
			 if(Utils.connectivity(context))
			 {
				 Intent intent = new Intent(context,AddUpdateTask.class);
				 intent.putExtra("mode", 1);
				 intent.putExtra("task_list_position", CurrentTaskList_Position);
				 // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
				 // activity.
				 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				 context.startActivity(intent);
			 }
			 else
			 {
					Toast.makeText_2(context,context.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
			 }
		 }	 
	 }
    
    public static class CheckAlarmManagerBroadcastReceiver extends BroadcastReceiver 
	 {

		 @Override
		 public void onReceive(Context context, Intent intent) 
		 {
			 // The partial wake lock keeps the CPU running while sendDetailsToServer works.
			 // Releasing it in finally frees it even when the call throws.
			 PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			 PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GoTasks");
			 
			 //Acquire the lock
			 wl.acquire();
			 
			 try
			 {
				 sendDetailsToServer(context);
			 }
			 finally
			 {
				 //Release the lock
				 wl.release();
			 }
		 }    
	 }
   
    // Orders lists by title ignoring case; titles must be non-null.
    public static class MyTitleSort implements Comparator<TaskList> 
    {
    	@Override 
    	public int compare(TaskList t1, TaskList t2) 
    	{
    		String tL1 = t1.title.toLowerCase();
    		String tL2 = t2.title.toLowerCase();
    		
    		return tL1.compareTo(tL2); 
    	} 
    }
    
    // Orders task entries by title ignoring case, like MyTitleSort; task titles must be non-null.
    public static class MyTitleAlphabeicalSort implements Comparator<TaskEntry> 
    {
    	@Override 
    	public int compare(TaskEntry t1, TaskEntry t2) 
    	{
    	    	
    		String tL1 = t1.getTask().title.toLowerCase();
    		String tL2 = t2.getTask().title.toLowerCase();
    		return tL1.compareTo(tL2); 
    	} 
    }

    // Due strings compare as text, which follows date order for this fixed-width format. The
    // placeholder starts with 'z', which sorts after any digit-led date.
    public static class MyDueDateSort implements Comparator<TaskEntry>
    {
		@Override
		public int compare(TaskEntry t1, TaskEntry t2)
		{
			// Tasks without a due date sort last
			String tL1 = t1.getTask().due == null? "zyzzyva":t1.getTask().due.toLowerCase(); 
			String tL2 = t2.getTask().due == null? "zyzzyva":t2.getTask().due.toLowerCase(); 
			
			return tL1.compareTo(tL2);
		}
    	
    } 
    
    
    @SuppressLint("NewApi")
	public static class MyDialogFragment extends DialogFragment
    {

    	/**
    	 * createEdit false creates a new list; true edits the list at pos. pos must be a valid
    	 * list index in both modes, since that list is read either way.
    	 */
    	public static MyDialogFragment newInstances(boolean createEdit, int pos)
    	{
    		MyDialogFragment frag = new MyDialogFragment();
    		Bundle args = new Bundle();
    		args.putBoolean("createEdit", createEdit);
    		args.putInt("pos", pos);
    		frag.setArguments(args);
    		return frag;
    	}

    	@Override
    	public Dialog onCreateDialog(Bundle savedInstanceState) 
    	{
    		
    		AlertDialog.Builder builder =new AlertDialog.Builder(getActivity());
    		final boolean createEdit = getArguments().getBoolean("createEdit");
    		final int pos = getArguments().getInt("pos");
    		
    		CompleteData = controller.getTasksCompleteData();	
			Set<TaskList> keySet = CompleteData.get(pos).keySet();
			final TaskList tk = keySet.iterator().next();
    		
    		if(!createEdit)
    		{
    			builder.setTitle(getString(R.string.title_create_tasklist));
    		}
    		else
    		{
    			builder.setTitle(getString(R.string.title_edit_tasklist));
    		}
    		View view = getActivity().getLayoutInflater().inflate(R.layout.addnewtasklist,null);
                    	
    		builder.setView(view);
                    	                        
    		final EditText title = (EditText)view.findViewById(R.id.Title);
            		
    		if(createEdit)
    		{
    			title.setText(tk.title);
    		}
    		else
    		{
    			title.setText("");
    		}
                    	                        
    		final Button okButton = (Button)view.findViewById(R.id.Ok);
    		final Button cancelButton = (Button)view.findViewById(R.id.Cancel);
                    	
    		okButton.setOnClickListener(new View.OnClickListener() 
    		{
    			@Override
    			public void onClick(View v) 
    			{
    				if(!createEdit)
    				{
    					// Titles must contain a non-whitespace character. The dialog stays open on
    					// every rejected input and closes only once the background task has been
    					// started.
    					if(title.getText().toString().trim().length() > 0)
    					{
    						if(Utils.connectivity(getActivity()))
    						{
    							TaskListTask insert = new TaskListTask(getActivity(),null,title.getText().toString());
    							insert.action = TaskListTask.INSERT_TASK_LIST;
    							insert.startProgressDialog = true;
    							insert.execute();
    							dismiss();
    						}
    						else
    						{
    							Toast.makeText_2(getActivity(), getString(R.string.title_creation_not_possible), Toast.LENGTH_LONG).show();
    						}
    					}
    					else
    					{
    						Toast.makeText_2(getActivity(), getString(R.string.title_atleast_one_chatacter), Toast.LENGTH_SHORT).show();
    					}
    				}
    				else
    				{
    					if(title.getText().toString().trim().length() > 0)
    					{
    						// An edit is refused when the text exactly equals the current title,
    						// compared untrimmed.
    						if(!title.getText().toString().equals(tk.title))
    						{
    							if(Utils.connectivity(getActivity()))
    							{
    								TaskListTask insert = new TaskListTask(getActivity(),tk,title.getText().toString());
        							insert.action = TaskListTask.UPDATE_TASK_LIST;
        							insert.startProgressDialog = true;
        							insert.execute();	
        							dismiss();
    							}
    							else
    							{
    								Toast.makeText_2(getActivity(), getString(R.string.title_updation_not_possible), Toast.LENGTH_LONG).show();    								
    							}
    						}
    						else
    						{
    							Toast.makeText_2(getActivity(), getString(R.string.previous_and_new_same), Toast.LENGTH_SHORT).show();
    						}
    					}
    					else
    					{
    						Toast.makeText_2(getActivity(), getString(R.string.title_atleast_one_chatacter), Toast.LENGTH_SHORT).show();
    					}
    				}
    			}
    		});
                            
    		cancelButton.setOnClickListener(new View.OnClickListener() 
    		{
    			@Override
    			public void onClick(View v) 
    			{
    				dismiss();
    			}
    		});
            		
    		return builder.create();
    	}
    	
        @Override
        public void onDetach()
        {
            super.onDetach();

            // Clear the support library's child fragment manager so a re-attach starts clean
            try
            {
                // The field is looked up by its private name. If the support library has no such
                // field, detaching throws a RuntimeException.
                Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(this, null);

            }
            catch (NoSuchFieldException e)
            {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }

    }
    
    @SuppressLint({"NewApi", "ValidFragment"})
	static class DueDateDialogFragment extends DialogFragment
	{
		static DueDateDialogFragment newInstances()
		{
			DueDateDialogFragment frag = new DueDateDialogFragment();
			return frag;
		}
		
		
		@Override
		public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) 
		{
			getDialog().setTitle(getString(R.string.menu_sort_mode_duedate));
			final View v  = inflater.inflate(R.layout.calendar, container, false);
			
			
			final Button okButton = (Button)v.findViewById(R.id.Set);
			final Button cancelButton = (Button)v.findViewById(R.id.Cancel);
			
			
			okButton.setOnClickListener(new View.OnClickListener() 
            {
                    	@Override
                    	public void onClick(View view) 
                    	{
                    		final DatePicker due_date = (DatePicker)v.findViewById(R.id.DueDate);

                    		Calendar cal = Calendar.getInstance();
                    		// The picked day is taken at 06:00:00.000 local time, the same hour as
                    		// the default reminder. It must be later than now, so today's date is
                    		// rejected after six in the morning.
                    		cal.set(due_date.getYear(), due_date.getMonth(), due_date.getDayOfMonth(), 6, 0, 0);
                    		cal.set(Calendar.MILLISECOND, 0);

                    		if(cal.getTimeInMillis() <= System.currentTimeMillis())
                    		{
                    			Toast.makeText_2(getActivity(), getString(R.string.greater_than_today_date), Toast.LENGTH_SHORT).show();
                    			return;
                    		}

                    		controller.CompleteData=null;
                    		ArrayList<HashMap<TaskList,List<TaskEntry>>> CompleteData = controller.getTasksCompleteData();

                    		if(CompleteData!=null && !CompleteData.isEmpty())
                    		{
                    			// Only the first task of the first list receives the picked date,
                    			// and only when that list is non-empty.
                    			List<TaskEntry> entries = CompleteData.get(0).values().iterator().next();

                    			if(!entries.isEmpty())
                    			{
                    				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    				entries.get(0).getTask().due = format.format(cal.getTime());
                    				controller.selectedTask = entries.get(0).getTask();
                    				controller.setTasksCompleteData(CompleteData);
                    				controller.updateItem();
                    			}
                    		}

                    		dismiss();
                    	}
            	});
                    
			    cancelButton.setOnClickListener(new View.OnClickListener() 
                {
                    	@Override
                    	public void onClick(View v) 
                    	{
                    		dismiss();
                    	}
                });
			    
			return v;
		};
        
        @Override
        public void onDetach()
        {
            super.onDetach();

            // Clear the support library's child fragment manager so a re-attach starts clean
            try
            {
                // Same private-field reset as in MyDialogFragment; a missing field makes detach
                // throw.
                Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(this, null);

            }
            catch (NoSuchFieldException e)
            {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }
}
