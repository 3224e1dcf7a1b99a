package com.torronex.gotasks;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ListView;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.api.services.tasks.v1.model.TaskList;
import com.torronex.adapter.CompletedTaskAdapter;
import com.torronex.controller.ApplicationController;
import com.torronex.util.JSONPostURLandDATA;
import com.torronex.util.Utils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.Toast;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "DefaultLocale", "SimpleDateFormat", "UseValueOf" })
public class Main extends SherlockFragmentActivity {
	
	static ArrayList<HashMap<TaskList, List<TaskEntry>>> CompleteData;
	
	 static ApplicationController controller = null;
	 public static int CurrentTaskList_Position = 0;
	 SharedPreferences.Editor editor;
	 static SharedPreferences preferences;
	 static SQLiteDatabase db;
	 
	 
private void removeCompleteTask(){
	
	try{
		//collect the id of every task list
		List<String> listItems_id = new ArrayList<String>();
		for(int i=0; i<CompleteData.size(); i++ ){
			// Each map holds one task list, so the first key is that list.
			listItems_id.add(CompleteData.get(i).keySet().iterator().next().id);
		}
		
		List<HashMap<TaskList, List<TaskEntry>>> CCCompleteData = new ArrayList<HashMap<TaskList,List<TaskEntry>>>();
		CCCompleteData=controller.getTasksCompleteData();
		// Keyed by task id, so a repeated id keeps only the last list id. Rows are deleted only
		// after every list has been scanned.
		HashMap<String,String> clear_task_ids = new HashMap<String,String>();// task id -> task list id
		
		//Loop collects the completed tasks and their sub-tasks to delete from gotasks_tasks
		for(int k=0;k<listItems_id.size();k++){
			List<TaskEntry> list = new ArrayList<TaskEntry>();
			// Index k is used both for CompleteData and for the controller's data, so both must
			// list the task lists in the same order.
			list = CCCompleteData.get(k).values().iterator().next();
			
			 ArrayList<Integer> to_remove_list = new ArrayList<Integer>();
			 int pos=0;
			 while(pos<list.size()){
				/*	---------------
				*	Removing completed tasks.
				*	when a parent task is removed all its sub-tasks are also removed. 
				*	---------------
				*/
				TaskEntry tsk = list.get(pos);
				if(tsk.getTask().status.equalsIgnoreCase("completed")){
					//WORKING ON PARENT
					int ins_pos = tsk.getPosition();

					//inserting parent task 'delete_task' data in sqlite 'processtask_data'
					String c3 = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
					SQLiteStatement stmt3 = db.compileStatement(c3);
					stmt3.bindString(1, "delete_task");
					stmt3.bindString(2, listItems_id.get(k));
					stmt3.bindString(3, tsk.getTask().id);
					stmt3.bindString(4, "");
					stmt3.bindString(5, ""+new Date().getTime());
					stmt3.execute(); 
					// The parent is logged in processtask_data before it is removed from the local
					// list and the table.
					clear_task_ids.put(tsk.getTask().id, listItems_id.get(k));
						to_remove_list.add(pos);
						//Removing the sub-tasks of the completed task
						if(pos+1<list.size()){
						for (int l = pos+1; l < list.size(); l++) {
							// Sub-tasks are the entries right after the parent whose position is
							// greater than the parent's. The first entry at the parent's position
							// or lower ends the run. For a parent at index 2 with position 0,
							// children at indices 3 and 4 with position 1, and index 5 with
							// position 0, indices 2, 3 and 4 are queued.
							if (list.get(l).getPosition()<= ins_pos) {
								break;
							}
							//inserting child task 'delete_task' data in sqlite 'processtask_data'
							String c = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
							SQLiteStatement stmt = db.compileStatement(c);
							stmt.bindString(1, "delete_task");
							stmt.bindString(2, listItems_id.get(k));
							stmt.bindString(3, list.get(l).getTask().id);
							stmt.bindString(4, "");
							stmt.bindString(5, ""+new Date().getTime());
							stmt.execute();
								
								clear_task_ids.put(list.get(l).getTask().id, listItems_id.get(k));
							to_remove_list.add(l);
							// Each queued child advances pos as well, so the outer loop resumes
							// after the whole group and never checks those children again.
							pos++;	
						}		
					}
						//move past the completed task and its sub-tasks
						pos++;
					}else{
						
						//If not deleting simply increase list counter.
						pos++;
					}
			 }
			 int rem_cnt=0;
			 //Remove the task to be deleted
			 for(int m=0; m<to_remove_list.size();m++){
					 // Removals run in ascending index order and each one shifts later entries
					 // down by one, so rem_cnt is subtracted. For indices [2,3,4] this calls
					 // remove(2) three times. The argument is an int, so List.remove removes by
					 // index, not by object.
					 CompleteData.get(k).values().iterator().next().remove(to_remove_list.get(m)-rem_cnt);
					 rem_cnt++;
			 }
			
		} 
		for (Map.Entry<String, String> entry : clear_task_ids.entrySet())
		{
		    String taskid = entry.getKey();
		    String tasklistid = entry.getValue();
		  //delete completed parent tasks and sub-tasks from gotasks_tasks
		   
		    db.execSQL("DELETE FROM gotasks_tasks WHERE task_id=? and task_list_id =?", new Object[] { taskid, tasklistid });
		}

		
		Update_notification(this);
		controller.CompleteData = null;
		// The pruned data is handed back to the controller before the activity restarts on the
		// current page.
		controller.setTasksCompleteData(CompleteData);
		Set<TaskList> keySet = CompleteData.get(CurrentTaskList_Position).keySet();
		TaskList tk = keySet.iterator().next();
		Intent intnt = new Intent(this, Main.class);
		intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intnt.putExtra("current", CurrentTaskList_Position);
		intnt.putExtra("pager_pos_id", tk.id);
		// Called before and after startActivity so the restart shows no transition.
		overridePendingTransition(0, 0);
		startActivity(intnt);
		overridePendingTransition(0, 0);
		finish();
		  

		}
		catch(Exception e){
			e.printStackTrace();
			Toast.makeText_2(this,
					getResources().getString(R.string.error_processing),
					Toast.LENGTH_LONG).show();
		}
	
}
private void showCompletedTask(){

//collect the completed tasks of all task lists
List<TaskEntry> completedTasks = new ArrayList<TaskEntry>();
List<String> completedTaskTitles = new ArrayList<String>();

for(HashMap<TaskList, List<TaskEntry>> map : CompleteData) {
	for(Map.Entry<TaskList, List<TaskEntry>> taskEntry : map.entrySet()) {
		// Lists with no task entries are skipped.
		if(taskEntry.getValue()!=null){
			for(TaskEntry e:taskEntry.getValue()){
				if(e.getTask().status.equalsIgnoreCase("completed")){
					completedTaskTitles.add(e.getTask().title);
					completedTasks.add(e);
				}
			}
		}
	}
}

// completedTasks and completedTaskTitles are filled together, so index i in one matches index i in
// the other.
controller.completedTasks = completedTasks;//put in controller
controller.completedTaskTitles = completedTaskTitles;//put in controller
ListView completedTasksView = new ListView(this);
completedTasksView.setAdapter(new CompletedTaskAdapter(this, R.layout.textview, completedTaskTitles));
org.holoeverywhere.app.AlertDialog.Builder builder = new org.holoeverywhere.app.AlertDialog.Builder(this);
builder.setIcon(R.drawable.btn_check_on_focused_holo_light);
builder.setTitle(getString(R.string.title_completed_tasks));
builder.setView(completedTasksView);
builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
        }
});

builder.setPositiveButton(R.string.title_remove_completed_tasks,new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        	// Removing the completed tasks restarts the activity. The dismiss that follows acts on
        	// the old window.
        	removeCompleteTask();
        	dialog.dismiss();
        }
});
org.holoeverywhere.app.AlertDialog alert = builder.create();
alert.show();
}

private void onLoadAgain(){
	
	if(Utils.connectivity(this)){
		savePreferences("ini", true);
		// With cached data, the cache is cleared and the activity reopens on the same page.
		// Otherwise it reopens with no page extras.
		if(controller.CompleteData!=null){
			controller.CompleteData = null;
			Set<TaskList> keySet = CompleteData.get(CurrentTaskList_Position).keySet();
			TaskList taskList =keySet.iterator().next();
			Intent i = new Intent(this,Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			i.putExtra("pager_pos", CurrentTaskList_Position);
			i.putExtra("pager_pos_id", taskList.id);
			overridePendingTransition(0, 0);
			startActivity(i);
			overridePendingTransition(0, 0);
			finish();
		}
		else {
			Intent i = new Intent(this,Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			overridePendingTransition(0, 0);
			startActivity(i);
			overridePendingTransition(0, 0);
			finish();
		}
	}else{
		Toast.makeText_2(getBaseContext(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
	}
}

public void shareIt() { 
	try {
		
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		boolean signature_checkbox = preferences.getBoolean("signature_checkbox_preference", false);
		JSONObject JsonObject = null;
		if(!signature_checkbox){// short link is appended unless the checkbox is set
			// From Honeycomb on, execute() runs tasks one after another, so the thread pool is
			// named here. get() waits on this thread for the short link.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
				JsonObject = (JSONObject) new JSONPostURLandDATA("https://www.googleapis.com/urlshortener/v1/url",
				"{\"longUrl\": \"https://play.google.com/store/apps/details?id=com.torronex.gotasks\"}").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]).get();
				
			} else {// below android 3.0
				JsonObject = (JSONObject) new JSONPostURLandDATA("https://www.googleapis.com/urlshortener/v1/url",
				"{\"longUrl\": \"https://play.google.com/store/apps/details?id=com.torronex.gotasks\"}").execute(new String[0]).get();
			}
		}
		// Shares the list on the page currently shown.
		Set<TaskList> keySet = CompleteData.get(CurrentTaskList_Position).keySet();
		
		if(keySet.iterator().next()!=null){
			TaskList taskList =keySet.iterator().next();
			Collection<List<TaskEntry>> values = CompleteData.get(CurrentTaskList_Position).values();
			String Share_Title = taskList.title;
			StringBuilder builder = new StringBuilder();
			if(values.iterator().next()!=null){
				List<TaskEntry> taskEntryList = new ArrayList<TaskEntry>(values.iterator().next());
				for(int i=0; i<taskEntryList.size();i++){
					builder.append("- "+taskEntryList.get(i).getTask().title+"\n");
				}
				// Drops the final "\n" so the list does not end with an empty line.
				builder.deleteCharAt(builder.length()-1);
			}else{
				builder.append("- my task list");
			}
			
			share.putExtra(Intent.EXTRA_SUBJECT, Share_Title);
			share.putExtra(Intent.EXTRA_TEXT,
			Share_Title + "\n"+
			builder +
			((!signature_checkbox)?
					("\n\n"+ getString(R.string.shared_by_gotasks) + " : " +  JsonObject.getString("id")):
					""));
		}
		else{
			share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shared_by_gotasks_subject));
			share.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_by_gotasks_text) + " : " +  JsonObject.getString("id"));
		}
		
		startActivity(Intent.createChooser(share, "Share Tasks!")); 
	} catch (InterruptedException e) {
		e.printStackTrace();
	} catch (ExecutionException e) {
		e.printStackTrace();
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
}

@Override
public void onBackPressed() {
	// "ini" is set to true before leaving, the same as on reload.
	savePreferences("ini", true);
	finish();
}

private void savePreferences(String k, boolean v){
	editor.putBoolean(k, v);
	// commit() writes synchronously before returning.
	editor.commit();
}



}
