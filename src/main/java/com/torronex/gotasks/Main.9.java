package com.torronex.gotasks;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.api.services.tasks.v1.model.TaskList;
import com.torronex.adapter.TaskIndentAdapter;
import com.torronex.controller.ApplicationController;
import com.torronex.util.DragSortListView;
import com.torronex.util.JSONPostURLandDATA;
import com.viewpagerindicator.IconPagerAdapter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "DefaultLocale", "SimpleDateFormat", "UseValueOf" })
public class Main extends SherlockFragmentActivity {
	
	
	static SQLiteDatabase db;
	static ApplicationController controller = null;
	static FragmentManager fm;
	static SharedPreferences preferences;
	public static int CurrentTaskList_Position=0;
	
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	public static class TaskListFragment extends SherlockFragment {
		TaskList taskList;
		public List<TaskEntry> taskEntryList;
		public static ApplicationController controller;
		FragmentActivity fa = null;
		private TextView ShowMessage = null;
		public DragSortListView TaskActivitiesList = null;
		public TaskIndentAdapter adapter = null;
		int sub_task_position;

		
		public void shareIt() {
			JSONObject JsonObject = null;
   		try {
   			// A shortened store link is fetched only when the signature preference is off.
   			// JsonObject stays null otherwise, and the text below reads it only in that case.
   			boolean signature_checkbox = preferences.getBoolean("signature_checkbox_preference", false);
   			if (!signature_checkbox) {
   				// From API 11 the default executor is serial, so the thread pool is requested
   				// explicitly. In both branches get() blocks the calling thread until the request
   				// ends.
   				if (android.os.Build.VERSION.SDK_INT >= 11) {
						JsonObject= new JSONPostURLandDATA("https://www.googleapis.com/urlshortener/v1/url", "{\"longUrl\": \"https://play.google.com/store/apps/details?id=com.torronex.gotasks\"}").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
					} else {
						JsonObject= new JSONPostURLandDATA("https://www.googleapis.com/urlshortener/v1/url", "{\"longUrl\": \"https://play.google.com/store/apps/details?id=com.torronex.gotasks\"}").execute().get();
					}
   			}
   			
   			
			String Share_Title = taskList.title;
   			StringBuilder builder = new StringBuilder();
				builder.append("- ").append(taskEntryList.get(sub_task_position).getTask().title);
				builder.deleteCharAt(builder.length() - 1);
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				share.putExtra(Intent.EXTRA_SUBJECT, Share_Title);
				// The shortener reply's "id" field holds the short URL appended to the text.
				share.putExtra(Intent.EXTRA_TEXT, Share_Title+"\n"+builder+(((signature_checkbox)?"":"\n\n"+this.getString(R.string.shared_by_gotasks)+" : "+JsonObject.getString("id"))));
				startActivity(Intent.createChooser(share, "Share Tasks!"));
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
   	}
		
		// Positions are indent depths: 0 is top level, and each child sits one deeper than its
		// parent. Deleting a task that has children raises each child one level and logs a record
		// for every direct child before logging the delete itself.
		final void deleteTask(int sub_task_position,TaskEntry taskEntryabc){
			
			String previous_task_id  = "";
			int loop_pos ;
			int cur_entry_pos ;
			int list_pos  ;
			TaskList new_taskList;
			
			
			List<TaskEntry> taskNtryList = new ArrayList<TaskEntry>();
			ArrayList<HashMap<TaskList, List<TaskEntry>>> sample_CCompleteData = new ArrayList<HashMap<TaskList, List<TaskEntry>>>();
			sample_CCompleteData = controller.getTasksTempCompleteData();
			
			// The index passed in is replaced by the index of the task with the same id in the
			// stored list. Every later step, including the adapter removal below, uses this index.
			List<TaskEntry> loop_list = sample_CCompleteData.get(CurrentTaskList_Position).values().iterator().next();
			for (int z=0; z<loop_list.size();z++){
				TaskEntry in_entry = loop_list.get(z);
				if (in_entry.getTask().id.equals(taskEntryabc.getTask().id)){
					sub_task_position = z;
					break;
				}
			}
			
			Set<TaskList> keySet = sample_CCompleteData.get(CurrentTaskList_Position).keySet();
			new_taskList = keySet.iterator().next();
			// This copies only the list. The entries are shared, so the setPosition calls below
			// also change entries still held by the controller data.
			taskNtryList.addAll(sample_CCompleteData.get(CurrentTaskList_Position).values().iterator().next());
			
			final TaskEntry taskEntry = taskNtryList.get(sub_task_position);
			
	    list_pos = sub_task_position; 
			loop_pos = sub_task_position ;
			loop_pos ++;
			cur_entry_pos  = taskNtryList.get(list_pos).getPosition();
			previous_task_id = taskEntry.getTask().id;
			
      // A following entry that sits deeper than this task is its first child. Without one, this is
      // a plain delete.
      if (loop_pos < taskNtryList.size()){
	    	 if (taskNtryList.get(loop_pos).getPosition() > taskNtryList.get(list_pos).getPosition()){
	    		 
  	    	// Top-level task with children. Example: positions [0,1,2,1,0] with index 0 deleted
  	    	// become [_,0,1,0,0]. The entries at indices 1 and 3 (depth 1 before the change) are
  	    	// direct children and go into to_del.
  	    	if (taskNtryList.get(list_pos).getPosition() <= 0){
	    			ArrayList<TaskEntry>to_del = new ArrayList<TaskEntry>();
	    					
	    			 while(loop_pos < taskNtryList.size()){
	    				TaskEntry next_task_entry = taskNtryList.get(loop_pos);
	
	 	    				if (next_task_entry.getPosition() <= cur_entry_pos){
	 	    					
	 	    					// Setting the index to the size, followed by the increment below,
	 	    					// ends the walk at the first entry no deeper than the deleted one.
	 	    					loop_pos = taskNtryList.size();

	 	    				}
	 	    				else{
		 	    				if (next_task_entry.getPosition() == 1){
		 	    					to_del.add(next_task_entry);
		 	    				}	
		 	    				
		    					next_task_entry.setPosition(next_task_entry.getPosition()-1);

	 	    				}
            loop_pos++;
	 	    			}   
	    							    
	 	    				
           // Each promoted child is recorded with the deleted task's id as its reference. Records
           // are written from the last child back to the first.
           for (int i=to_del.size()-1;i>=0;i--){
      							TaskEntry to_del_entry = to_del.get(i);
	  	  						String c="INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
	  	  						SQLiteStatement stmt =  db.compileStatement(c);
	  	  						stmt.bindString(1, "un_indent_move");
	  	  						stmt.bindString(2, new_taskList.id);
	  	  						stmt.bindString(3, to_del_entry.getTask().id);
	  	  						stmt.bindString(4, previous_task_id);
	  	  						stmt.bindString(5, ""+new Date().getTime());
	  	  		      	stmt.execute();
           }
            
	    			String c="INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
					 		SQLiteStatement stmt =  db.compileStatement(c);
					 		stmt.bindString(1, "delete_task");
					 		stmt.bindString(2, new_taskList.id);
					 		stmt.bindString(3, taskEntry.getTask().id);
					 		stmt.bindString(4, "");
					 		stmt.bindString(5, ""+new Date().getTime());
					 		stmt.execute();
					 		
					 		taskNtryList.remove(taskEntry);
	    			  
	    		    			
	    		}else{
	    			ArrayList<TaskEntry>to_del = new ArrayList<TaskEntry>();
	    			

	    			 while(loop_pos < taskNtryList.size()){
	    				TaskEntry next_task_entry = taskNtryList.get(loop_pos);
	
	 	    				if (next_task_entry.getPosition() <= cur_entry_pos){
	 	    					
	 	    					loop_pos = taskNtryList.size();

	 	    				}
	 	    				else{
		 	    				// For a nested task, direct children are exactly one level deeper
		 	    				// than it, checked before the decrement.
		 	    				if (next_task_entry.getPosition() == cur_entry_pos+1){
		 	    					to_del.add(next_task_entry);
		 	    				}	
		 	    				
		    					next_task_entry.setPosition(next_task_entry.getPosition()-1);

	 	    				}
		        loop_pos++;
		 	    			}
	 	    				
	 	    			String pre = "", par="";
	 	    			int ins_pos = 0;
	 	    			
	 	    			
	 	    			
	 	    			// Walk back to find the parent and the nearest preceding sibling
	 	    			int back_loop_pos = list_pos;
		  					back_loop_pos--;
		  					// Walks back to the first entry one level shallower, which is the
		  					// parent. Setting the index to -1 stops the walk.
		  					while(back_loop_pos >= 0){	 
	 	    				TaskEntry pre_task_entry = taskNtryList.get(back_loop_pos);
	 	    				
	 	    					if (pre_task_entry.getPosition() == cur_entry_pos -1){
	 	    						par = pre_task_entry.getTask().id;
	 	    						back_loop_pos = -1;
	 	    					}else if (pre_task_entry.getPosition() == cur_entry_pos){
	 	    						ins_pos++;
	 	    					// Only the first sibling met going backwards, the nearest one
	 	    					// above, is kept.
	 	    					if (ins_pos < 2)
	   								pre = pre_task_entry.getTask().id;
	 	    					}
			  					back_loop_pos--;
	 	    				
	 	    			}   			 			
	 	    			
	 	    			for (int i=to_del.size()-1;i>=0;i--){

	      						TaskEntry to_del_entry = to_del.get(i);
	      						String ids;
	      						// With no preceding sibling, only the parent id is stored.
	      						// Otherwise both ids are stored, parent first, joined by the
	      						// separator.
	      						if (pre.trim().equals("")){
	      							ids = par;
	  	  						}else{
	  	  							ids = par + "#-HPSoft-#" +pre;
	  	  						}
	      						
	      						String c="INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
	      						SQLiteStatement stmt =  db.compileStatement(c);
	      						stmt.bindString(1, "un_indent_parent");
	      						stmt.bindString(2, new_taskList.id);
	      						stmt.bindString(3, to_del_entry.getTask().id);
	      						stmt.bindString(4, ids);
	      						stmt.bindString(5, ""+new Date().getTime());
	      		      	stmt.execute();
										
	 	    			}
	 	    				

	    			String c="INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
					 		SQLiteStatement stmt =  db.compileStatement(c);
					 		stmt.bindString(1, "delete_task");
					 		stmt.bindString(2, new_taskList.id);
					 		stmt.bindString(3, taskEntry.getTask().id);
					 		stmt.bindString(4, "");
					 		stmt.bindString(5, ""+new Date().getTime());
					 		stmt.execute();
					 		

					 		taskNtryList.remove(taskEntry);
	    		}
	    		
	    	   }
	    	else{
	    		String c="INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
		 		SQLiteStatement stmt =  db.compileStatement(c);
		 		stmt.bindString(1, "delete_task");
		 		stmt.bindString(2, new_taskList.id);
		 		stmt.bindString(3, taskEntry.getTask().id);
		 		stmt.bindString(4, "");
		 		stmt.bindString(5, ""+new Date().getTime());
		 		stmt.execute();
		 		
		 		taskNtryList.remove(taskEntry);
		 		
	    	}
    	}else{
    		String c="INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
	 		SQLiteStatement stmt =  db.compileStatement(c);
	 		stmt.bindString(1, "delete_task");
	 		stmt.bindString(2, new_taskList.id);
	 		stmt.bindString(3, taskEntry.getTask().id);
	 		stmt.bindString(4, "");
	 		stmt.bindString(5, ""+new Date().getTime());
	 		stmt.execute();
	 		
	 		taskNtryList.remove(taskEntry);
    			
    		}
	  	
		    // The map is removed and re-inserted at the same index, so page order in the stored
		    // data is kept.
		    sample_CCompleteData.remove(CurrentTaskList_Position);
        
        HashMap<TaskList, List<TaskEntry>> temp_hashmap_taskEntryList = new HashMap<TaskList, List<TaskEntry>>();
        temp_hashmap_taskEntryList.put(new_taskList, taskNtryList);
        sample_CCompleteData.add(CurrentTaskList_Position,temp_hashmap_taskEntryList);
        
			  controller.setTasksTempCompleteData(sample_CCompleteData);
			  
        // taskEntryList must share the order of the stored list, because the index comes from the
        // lookup above.
        adapter.remove(taskEntryList.get(sub_task_position));
          
        if (taskEntryList != null && taskEntryList.size() > 0){
        	  ShowMessage.setVisibility(View.INVISIBLE);
        	  TaskActivitiesList.setVisibility(View.VISIBLE);
        }else{
        	  ShowMessage.setVisibility(View.VISIBLE);
        	  TaskActivitiesList.setVisibility(View.INVISIBLE);
        }
        
        // Only pending tasks with a due date are checked against gotasks_tasks. The notification
        // refresh runs only when a row actually existed.
        if ((taskEntry.getTask().due != null) && (taskEntry.getTask().status.equals("needsAction")) ){
        		int total = 0;
      			Cursor c1 = db.rawQuery("SELECT count(*) FROM gotasks_tasks WHERE task_id = ?", new String[]{ taskEntry.getTask().id });
      			if (c1 != null  && c1.moveToFirst()) {
			         do {
			         	total = c1.getInt(c1.getColumnIndex("count(*)"));
			         } while (c1.moveToNext());
      			}
      			if (total != 0){
      				String c="DELETE FROM gotasks_tasks WHERE task_id=? and task_list_id = ?";
      				db.execSQL(c, new Object[]{ taskEntry.getTask().id, new_taskList.id });
      				Update_notification(fa);
      			}
        } 
			  
	  	// The activity is restarted on the same page with animations suppressed on both sides of
	  	// startActivity. This rebuilds the pager from the updated controller data.
	  	Intent intnt = new Intent(fa, Main.class);
      intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intnt.putExtra("current", CurrentTaskList_Position);
			intnt.putExtra("pager_pos_id", taskList.id);
			fa.overridePendingTransition(0,0);
			startActivity(intnt);
			fa.overridePendingTransition(0,0);
			  
      fa.finish();
			
			
		}
		
		@Override
		public void onDetach() {
			super.onDetach();
			
			// Clear the support library's child fragment manager so a reattached fragment starts fresh
			try {
				Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
				childFragmentManager.setAccessible(true);
				childFragmentManager.set(this, null);
			} catch (NoSuchFieldException e) {
				// A missing or inaccessible field is rethrown, so a support library without this
				// field fails at detach instead of silently keeping the old manager.
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			
		}
		
		
	}
	
	class TaskListFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		protected ArrayList<HashMap<TaskList, List<TaskEntry>>> CompletaData = null;
		private int mCount;
		
		public TaskListFragmentAdapter(FragmentManager fm,ArrayList<HashMap<TaskList, List<TaskEntry>>> CompletaData) {
			super(fm);
			this.CompletaData = CompletaData;
			// The page count is fixed here. Later changes in the data's size show only through
			// setCount.
			mCount = CompletaData.size();
		}
		
		@Override
		public Fragment getItem(int position) {
			TaskList taskList = new TaskList();
			List<TaskEntry> taskEntryList = new ArrayList<TaskEntry>();
			Fragment fragment;
			
			// A page whose map has no key, or has a null key, gets a fragment built from nulls.
			// Otherwise the fragment receives a copy of the entry list.
			if (CompletaData.get(position).keySet().iterator().hasNext() 
					&& CompletaData.get(position).keySet().iterator().next() != null){
				taskList = CompletaData.get(position).keySet().iterator().next();
				
				if (CompletaData.get(position).keySet().iterator().hasNext() 
						&& CompletaData.get(position).values().iterator().next() != null ){
					taskEntryList .addAll(CompletaData.get(position).values().iterator().next());
					fragment = TaskListFragment.newInstance(taskList, taskEntryList);
				}else{
					fragment = TaskListFragment.newInstance(taskList, null);
				}
			
			}else{
				fragment = TaskListFragment.newInstance(null, null);
			}
			
			return fragment;
		}
		
		@Override
		public int getCount() {
			return mCount;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			Set<TaskList> keySet = CompletaData.get(position).keySet();
			// Pages without a list title show an empty string.
			return (keySet.iterator().hasNext() && keySet.iterator().next() != null )? keySet.iterator().next().title:"";
		}
		
		public void setCount(int count) {
			// Counts outside 1 to 10 are ignored and leave the current count unchanged.
			if (count > 0 && count <= 10) {
				mCount = count;
				notifyDataSetChanged();
			}
		}
		
		@Override
		public int getIconResId(int index) {
			return 0;
		}
	}

}
