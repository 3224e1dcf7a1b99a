/*
 * Carries out the action picked in a task row's long-press menu on the fragment's flat
 * taskEntryList, where each entry's getPosition() is its indent depth. Indexes 0, 2 and 3 change
 * depths in place, move rows through the fragment's adapter and add one row to processtask_data
 * through Main.db. They then store taskEntryList back as the current list's entry in the
 * controller's complete data and in Main.CompleteData. Indexes 1 and 4 open pickers whose own
 * listeners finish the move, and 5 to 8 call the fragment or the row's checkbox. Every action
 * reads fragment.sub_task_position, so it has to name the pressed row when the menu is tapped.
 */
package com.torronex.gotasks;

import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.api.services.tasks.v1.model.TaskList;
import com.torronex.adapter.MoveAsSubTaskIndentAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;

/**
 * Handles a tap in the long-press menu for one task row. The menu index picks the action;
 * fragment.sub_task_position is the row it acts on.
 */
class TaskMenuItemClickListener implements AdapterView.OnItemClickListener {
/**
 * Taken from the long-click listener, so both share the same sub_task_position, taskEntryList and
 * adapter.
 */
final Main.TaskListFragment fragment;
/**
 * The long-pressed row. Its highlight is cleared on every tap, and index 6 finds its Complete
 * checkbox in it.
 */
private final View view;
/**
 * The menu itself, dismissed before any action runs.
 */
private final Dialog dialog;

TaskMenuItemClickListener(TaskItemLongClickListener outer, View view, Dialog dialog) {
		fragment = outer.fragment;
		this.view = view;
		this.dialog = dialog;
}

/**
 * Every branch reads the task at sub_task_position. getPosition() is used as indent depth: 0 is a
 * top-level task, and children follow their parent at a greater depth.
 */
@Override
public void onItemClick(AdapterView<?> av, View clickedView, int pos, long id) {
	// The pressed row's highlight and the menu are cleared first, so they are gone even when the
	// action opens another dialog.
	view.setBackgroundColor(Color.TRANSPARENT);
	dialog.dismiss();
	    // Index 0 lifts a nested task to the top level and logs it as move_as_main_task.
	    if (pos == 0 ){
	    	String sql = null;
			
			TaskEntry taskEntry = fragment.taskEntryList.get(fragment.sub_task_position);
	    	// Only a nested task can be promoted. Promoting a top-level task changes nothing and
	    	// writes no log row.
	    	if (taskEntry.getPosition() > 0 ){ 
			// Main.CompleteData is refreshed from the controller before the current list's
			// TaskList is read from it.
			Main.CompleteData = Main.TaskListFragment.controller.getTasksCompleteData();
			
			// Each slot holds a one-key map from a TaskList to its entries. The key gives the list
			// id logged here and is the key used again in the write-back.
			TaskList new_taskList = Main.CompleteData.get(Main.CurrentTaskList_Position).keySet().iterator().next();
			
				// Walks back to the nearest top-level entry, which is the root of the tree being
				// left. If there is none, previousTaks_id stays "".
				int previousPos = fragment.sub_task_position - 1;
				String previousTaks_id = "";
				while (previousPos >= 0 ){
				if( fragment.taskEntryList.get(previousPos).getPosition() == 0 ){
					previousTaks_id = fragment.taskEntryList.get(previousPos).getTask().id;
					// Setting -1 and then taking the decrement below ends the loop once the root
					// is found.
					previousPos = -1;
				} 
				previousPos--;
				}
				// Each structural change is recorded in processtask_data as a title, the list id,
				// the task id, related ids and a millisecond timestamp.
				sql = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
				SQLiteStatement insertStmt = Main.db.compileStatement(sql);
				insertStmt.bindString(1, "move_as_main_task");
				insertStmt.bindString(2, new_taskList.id);
				insertStmt.bindString(3, taskEntry.getTask().id);
				insertStmt.bindString(4, previousTaks_id );
				// The timestamp is bound as the decimal text of milliseconds since the epoch.
				insertStmt.bindString(5, ""+new Date().getTime());
				insertStmt.execute();
				insertStmt.close();
			
			// The old depth is kept because the loop below compares later rows against it after
			// the task is reset to 0.
			int cur_entry_pos = fragment.taskEntryList.get(fragment.sub_task_position).getPosition();
			taskEntry.setPosition(0);
			
			// Scanning starts just after the task. Rows taken out of the subtree are inserted at
			// sub_task_position + list_cnt, which is before the task, in the order they are met.
			int loop_pos = fragment.sub_task_position + 1 ;
			int list_pos = fragment.sub_task_position ;
			int list_cnt = 0;
			boolean first = false;
			// Children met before any sibling move up by the old depth and follow the promoted
			// task. After a sibling or a shallower row is seen, every later row is moved above the
			// task, so it stays under the old parent. For example, depths A0 B1 C2 D1 E2 F0 with B
			// promoted give A D E B C F, where B is 0 and C is 1.
			while(loop_pos < fragment.taskEntryList.size()){
				TaskEntry next_task_entry = fragment.taskEntryList.get(loop_pos);
				if ( next_task_entry.getPosition() >  cur_entry_pos){
					if(first == false){
				
					// Depth becomes relative to the promoted task, so a child at 3 under a task at
					// 2 becomes 1.
					next_task_entry.setPosition(next_task_entry.getPosition() - cur_entry_pos);
					}else{
					fragment.adapter.remove(next_task_entry);
					// Each move takes a row from loop_pos to an earlier index. If the adapter
					// shares taskEntryList, the rows in between shift down by one, so loop_pos++
					// still reaches the next unvisited row.
					fragment.adapter.insert(next_task_entry,list_pos + list_cnt);
					list_cnt++;
					}
				}else if ( next_task_entry.getPosition() ==  cur_entry_pos){
					// A sibling at the task's old depth switches the scan to moving rows, because
					// it and every later row stay with the old parent.
					first = true;
					
					fragment.adapter.remove(next_task_entry);
					fragment.adapter.insert(next_task_entry,list_pos + list_cnt);
					list_cnt++;
					
				}else if ( next_task_entry.getPosition() <=  0){
					// A top-level row ends the old tree. Setting loop_pos to the size ends the
					// loop after the increment.
					loop_pos = fragment.taskEntryList.size();
				}else {
					// A row shallower than the task but still nested belongs higher in the old
					// tree, so it is moved above the task as well.
					first = true;
					
					fragment.adapter.remove(next_task_entry);
					fragment.adapter.insert(next_task_entry,list_pos + list_cnt);
					list_cnt++;
				}
				loop_pos++;
			}
			 // The depths were changed on the entries directly, so the adapter is notified and the
			 // list is redrawn.
			 fragment.adapter.notifyDataSetChanged();
			 fragment.TaskActivitiesList.invalidateViews();
			 fragment.TaskActivitiesList.invalidate();
		    
		    // The current list's slot in the controller data is replaced by a one-key map to the
		    // edited taskEntryList. Main.CompleteData is then pointed at the same data.
			ArrayList<HashMap<TaskList, List<TaskEntry>>> sample_CCompleteData = Main.TaskListFragment.controller.getTasksCompleteData();
			sample_CCompleteData.remove(Main.CurrentTaskList_Position);
			HashMap<TaskList, List<TaskEntry>> temp_hashmap_taskEntryList = new HashMap<TaskList, List<TaskEntry>>();
			temp_hashmap_taskEntryList.put(new_taskList, fragment.taskEntryList);
			sample_CCompleteData.add(Main.CurrentTaskList_Position, temp_hashmap_taskEntryList);
			
			Main.TaskListFragment.controller.CompleteData = null;
			Main.TaskListFragment.controller.setTasksCompleteData(sample_CCompleteData);
			Main.CompleteData = sample_CCompleteData;
	    	}
			
			}else if (pos == 1){
				
				// Index 1 lets the user pick a new parent. The picker lists every task outside the
				// task's own top-level tree.
				TaskEntry taskEntry = fragment.taskEntryList.get(fragment.sub_task_position);
				
				// Remove the current and its sub task 
				Main.NewcmpTasks = new ArrayList<TaskEntry>(fragment.taskEntryList);
				// The whole top-level tree holding the task is removed from the candidate parents,
				// not just its subtree. first_pos walks back to that tree's root, and rem_pos
				// counts rows from the root to the next top-level row.
				int first_pos = fragment.sub_task_position;
				// rem_pos starts at 1 to count the task row itself. For a top-level task,
				// first_pos stays on the task.
				int rem_pos = 1;
				if(taskEntry.getPosition() != 0 ){
					int i = fragment.sub_task_position - 1;
					while (i >= 0 ){
					rem_pos++;
					first_pos = i;
					if( fragment.taskEntryList.get(i).getPosition() == 0 ){
						// The root is found, and -1 followed by the decrement ends the loop.
						i = -1;
					} 
					i--;
					}
				}		
				// Rows after the task are counted up to the next top-level row or the end. For
				// example, depths A0 B1 C2 D0 with C chosen walk back to A (first_pos 0, rem_pos
				// 3) and stop at D. A, B and C are then removed, and only D is offered.
				int i = fragment.sub_task_position +1 ;
				while (i < fragment.taskEntryList.size() && (fragment.taskEntryList.get(i).getPosition() != 0 )){
					
					rem_pos++;
					i++;
					
					}
				// Each removal shifts the next row into first_pos, so removing at the same index
				// rem_pos times drops the block.
				for(int o=0;o<rem_pos;o++){
					Main.NewcmpTasks.remove(first_pos);
				}
				ListView moveToSubTaskList = new ListView(fragment.fa);
				moveToSubTaskList.setId(557);
				// The candidates come from Main.NewcmpTasks and are shown with the indent row
				// layout.
				MoveAsSubTaskIndentAdapter MASadapter = new MoveAsSubTaskIndentAdapter(fragment.fa,
						R.layout.indent_textview_sub_task, Main.NewcmpTasks);
				moveToSubTaskList.setAdapter(MASadapter);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(fragment.fa);
		    	builder.setTitle(fragment.getString(R.string.a_menu_move_as_sub_task));
				builder.setView(moveToSubTaskList);
				
				// Cancel goes to MoveAsSubTaskCancelListener, which is given this listener.
				builder.setNegativeButton(R.string.cancel, new MoveAsSubTaskCancelListener(this));
		    	Dialog dialogSub = builder.create();
		    	dialogSub.show();
		        
		        // A pick is handled by MoveAsSubTaskClickListener, which is given the task to move
		        // and the picker dialog.
		        moveToSubTaskList.setOnItemClickListener(new MoveAsSubTaskClickListener(this, taskEntry, dialogSub));
			
			}else if (pos == 2){
				String sql = null;
				
				TaskEntry taskEntry = fragment.taskEntryList.get(fragment.sub_task_position);
				// Un-indent lowers the depth by one. Depth 1 has no grandparent, so the new parent
				// is the nearest top-level row.
				if (taskEntry.getPosition() > 0 ){ 
					// Depth-1 case. The move is logged as un_indent_move, with the nearest
					// top-level row as the previous id.
					if (taskEntry.getPosition() == 1 ){
						Main.CompleteData = Main.TaskListFragment.controller.getTasksCompleteData();
						TaskList new_taskList = Main.CompleteData.get(Main.CurrentTaskList_Position).keySet().iterator().next();
						
							int previousPos = fragment.sub_task_position - 1;
							TaskEntry previous_task_entry = null;
							while (previousPos >= 0 ){
							if( fragment.taskEntryList.get(previousPos).getPosition() == 0 ){
								previous_task_entry = fragment.taskEntryList.get(previousPos);
								previousPos = -1;
							} 
							previousPos--;
							}
							// If no top-level row lies above, nothing is logged, but the depths
							// still change below.
							if(previous_task_entry!= null){
							 sql = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
							SQLiteStatement insertStmt = Main.db.compileStatement(sql);
							insertStmt.bindString(1, "un_indent_move");
							insertStmt.bindString(2, new_taskList.id);
							insertStmt.bindString(3, taskEntry.getTask().id);
							insertStmt.bindString(4, previous_task_entry.getTask().id); 
							insertStmt.bindString(5, ""+new Date().getTime());
							insertStmt.execute();
							insertStmt.close();
							} 
						
						int loop_pos = fragment.sub_task_position + 1 ;
						int list_pos = fragment.sub_task_position ;
						int list_cnt = 0;
						boolean first = false;
						// Same reordering as the promote branch, but deeper rows move up by only
						// 1. Any shallower row, not just a top-level one, ends the scan.
						int cur_entry_pos = taskEntry.getPosition();
						// The task goes from depth 1 to 0 here.
						taskEntry.setPosition(taskEntry.getPosition() - 1);
						
						// For example, depths A0 B1 C2 D1 with B un-indented give A D B C, where B
						// is 0 and C is 1. D is a sibling, so it moves above B and stays under A.
						while(loop_pos < fragment.taskEntryList.size()){
							TaskEntry next_task_entry = fragment.taskEntryList.get(loop_pos);
							if ( next_task_entry.getPosition() >  cur_entry_pos){
								if(first == false){
							
								// Only one level is removed, because the subtree moves up one step
								// with the task.
								next_task_entry.setPosition(next_task_entry.getPosition() - 1);
								}else{
								fragment.adapter.remove(next_task_entry);
								fragment.adapter.insert(next_task_entry,list_pos + list_cnt);
								list_cnt++;
								}
							}else if ( next_task_entry.getPosition() ==  cur_entry_pos){
								first = true;
								
								fragment.adapter.remove(next_task_entry);
								fragment.adapter.insert(next_task_entry,list_pos + list_cnt);
								list_cnt++;
								
							}else {
								// Any row shallower than the old depth ends the subtree scan.
								loop_pos = fragment.taskEntryList.size();
							}
							loop_pos++;
						}
						 fragment.adapter.notifyDataSetChanged();
						 fragment.TaskActivitiesList.invalidateViews();
						 fragment.TaskActivitiesList.invalidate();
					    
						ArrayList<HashMap<TaskList, List<TaskEntry>>> sample_CCompleteData = Main.TaskListFragment.controller.getTasksCompleteData();
						sample_CCompleteData.remove(Main.CurrentTaskList_Position);
						HashMap<TaskList, List<TaskEntry>> temp_hashmap_taskEntryList = new HashMap<TaskList, List<TaskEntry>>();
						
						temp_hashmap_taskEntryList.put(new_taskList, fragment.taskEntryList);
						sample_CCompleteData.add(Main.CurrentTaskList_Position, temp_hashmap_taskEntryList);
						
						Main.TaskListFragment.controller.CompleteData = null;
						Main.TaskListFragment.controller.setTasksCompleteData(sample_CCompleteData);
						Main.CompleteData = sample_CCompleteData;
					
					}else { 
						// Depth 2 or more. The new parent is the grandparent at depth cur_pos - 2.
						int cur_pos = taskEntry.getPosition();
						
						int previousPos = fragment.sub_task_position - 1;
						String previousTaks_ids = "";
						int pre_pos = 0;
						while (previousPos >= 0 ){
							// Scans back until the grandparent (depth cur_pos-2) is found. pre_pos
							// < 2 keeps the id of only the first row at depth cur_pos-1, which is
							// the nearest one above.
							if (fragment.taskEntryList.get(previousPos).getPosition() == cur_pos - 1 ){
								pre_pos++;
								if (pre_pos < 2)
								previousTaks_ids = fragment.taskEntryList.get(previousPos).getTask().id ;
								
							}
						// The grandparent is found, so one un_indent_parent row is logged and the
						// scan stops. For example, depths A0 B1 C2 D2 with D chosen pass C, keep B
						// as the nearest depth-1 row, stop at A and log A's id joined with B's.
						if( fragment.taskEntryList.get(previousPos).getPosition() == cur_pos - 2 ){
							Main.CompleteData = Main.TaskListFragment.controller.getTasksCompleteData();
							TaskList new_taskList = Main.CompleteData.get(Main.CurrentTaskList_Position).keySet().iterator().next();
							
							TaskEntry previous_task_entry = fragment.taskEntryList.get(previousPos);
							String id_value = "";
							String previous_paranet_task_id = previous_task_entry.getTask().id;
							// The grandparent id is stored alone, or joined with the nearest
							// parent-level id by the "#-HPSoft-#" separator.
							if( previousTaks_ids.trim().equals(""))
							id_value = previous_paranet_task_id ;
							else id_value = previous_paranet_task_id + "#-HPSoft-#"+ previousTaks_ids;
							
								sql = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
								SQLiteStatement insertStmt = Main.db.compileStatement(sql);
								insertStmt.bindString(1, "un_indent_parent");
								insertStmt.bindString(2, new_taskList.id);
								insertStmt.bindString(3, taskEntry.getTask().id);
								insertStmt.bindString(4, id_value ); 
								insertStmt.bindString(5, ""+new Date().getTime());
								insertStmt.execute();						      
								insertStmt.close();
							// Setting -1 followed by the decrement ends the loop.
							previousPos = -1;
							
						} 
						previousPos--;
						}
						
						int loop_pos = fragment.sub_task_position + 1 ;
						int list_pos = fragment.sub_task_position ;
						int list_cnt = 0;
						boolean first = false;
						int cur_entry_pos = taskEntry.getPosition();
						// The task moves up one level, and its rows are reordered by the same rule
						// as in the depth-1 case.
						taskEntry.setPosition(taskEntry.getPosition() - 1);
						
						while(loop_pos < fragment.taskEntryList.size()){
							TaskEntry next_task_entry = fragment.taskEntryList.get(loop_pos);
							if ( next_task_entry.getPosition() >  cur_entry_pos){
								if(first == false){
							
								next_task_entry.setPosition(next_task_entry.getPosition() - 1);
								}else{
								fragment.adapter.remove(next_task_entry);
								fragment.adapter.insert(next_task_entry,list_pos + list_cnt);
								list_cnt++;
								}
							}else if ( next_task_entry.getPosition() ==  cur_entry_pos){
								first = true;
								
								fragment.adapter.remove(next_task_entry);
								fragment.adapter.insert(next_task_entry,list_pos + list_cnt);
								list_cnt++;
								
							}else {
								loop_pos = fragment.taskEntryList.size();
							}
							loop_pos++;
						}
						 fragment.adapter.notifyDataSetChanged();
						 fragment.TaskActivitiesList.invalidateViews();
						 fragment.TaskActivitiesList.invalidate();

						// The new_taskList from the scan is local to the loop, so the key is read
						// again here for the write-back.
						TaskList new_taskList = Main.CompleteData.get(Main.CurrentTaskList_Position).keySet().iterator().next();
						ArrayList<HashMap<TaskList, List<TaskEntry>>> sample_CCompleteData = Main.TaskListFragment.controller.getTasksCompleteData();
						
						sample_CCompleteData.remove(Main.CurrentTaskList_Position);
						HashMap<TaskList, List<TaskEntry>> temp_hashmap_taskEntryList = new HashMap<TaskList, List<TaskEntry>>();
						
						temp_hashmap_taskEntryList.put(new_taskList, fragment.taskEntryList);
						
						sample_CCompleteData.add(Main.CurrentTaskList_Position, temp_hashmap_taskEntryList);
						
						Main.TaskListFragment.controller.CompleteData = null;
						Main.TaskListFragment.controller.setTasksCompleteData(sample_CCompleteData);
						Main.CompleteData = sample_CCompleteData;
					
					}
				}
			}else if (pos == 3 ){
				// Index 3 indents the task by one level.
				String sql = null;
			
		TaskEntry taskEntry = fragment.taskEntryList.get(fragment.sub_task_position);
		// Indent needs a row above, and that row's depth must be at least the task's own. A task
		// may sit at most one level below the row before it.
		if (fragment.sub_task_position > 0){
		TaskEntry Pre_taskEntry = fragment.taskEntryList.get(fragment.sub_task_position - 1);
		
			// For example, a task at 1 under a row at 0 cannot be indented, while a task at 1
			// under a row at 1 or 2 can.
			if (Pre_taskEntry.getPosition() >= taskEntry.getPosition() ){

				Main.CompleteData = Main.TaskListFragment.controller.getTasksCompleteData();
				TaskList new_taskList = Main.CompleteData.get(Main.CurrentTaskList_Position).keySet().iterator().next();
				
				// When the row above is top-level, it becomes the parent directly.
				if(fragment.taskEntryList.get(fragment.sub_task_position - 1).getPosition() == 0 ){
    	
		    	int previousPos = fragment.sub_task_position - 1;
							TaskEntry previous_task_entry = fragment.taskEntryList.get(previousPos);
							if(previous_task_entry!= null){
								sql = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
								SQLiteStatement insertStmt = Main.db.compileStatement(sql);
								insertStmt.bindString(1, "indent_move");
								insertStmt.bindString(2, new_taskList.id);
								insertStmt.bindString(3, taskEntry.getTask().id);
								insertStmt.bindString(4, previous_task_entry.getTask().id); 
								insertStmt.bindString(5, ""+new Date().getTime());
								insertStmt.execute();
								insertStmt.close();
					}

			    	int loop_pos = fragment.sub_task_position + 1 ;
			    	
					int cur_entry_pos = taskEntry.getPosition();
					taskEntry.setPosition(taskEntry.getPosition() + 1);
					
					// The task's subtree moves one level deeper along with it. For example, A0 B0
					// C1 D0 with B indented gives B1 and C2, and D stops the scan.
					while(loop_pos < fragment.taskEntryList.size()){
						TaskEntry next_task_entry = fragment.taskEntryList.get(loop_pos);
						if ( next_task_entry.getPosition() >  cur_entry_pos){
							next_task_entry.setPosition(next_task_entry.getPosition() + 1);
							
						}else{
							// The first row that is not deeper than the task's old depth ends the
							// subtree.
							loop_pos = fragment.taskEntryList.size();
						}
						loop_pos++;
					}
					fragment.adapter.notifyDataSetChanged();
				    fragment.TaskActivitiesList.invalidateViews();
				    fragment.TaskActivitiesList.invalidate();
				    
					ArrayList<HashMap<TaskList, List<TaskEntry>>> sample_CCompleteData = Main.TaskListFragment.controller.getTasksCompleteData();
					
					sample_CCompleteData.remove(Main.CurrentTaskList_Position);
					HashMap<TaskList, List<TaskEntry>> temp_hashmap_taskEntryList = new HashMap<TaskList, List<TaskEntry>>();
					temp_hashmap_taskEntryList.put(new_taskList, fragment.taskEntryList);
					
					sample_CCompleteData.add(Main.CurrentTaskList_Position, temp_hashmap_taskEntryList);
					
					Main.TaskListFragment.controller.CompleteData = null;
					Main.TaskListFragment.controller.setTasksCompleteData(sample_CCompleteData);
					Main.CompleteData = sample_CCompleteData;
					// Logs the depth now stored for the task, as read back through
					// Main.CompleteData.
					Log.v("taskEntryList555",""+(Main.CompleteData.get(Main.CurrentTaskList_Position).get(new_taskList).get(fragment.sub_task_position)).getPosition());
					
				}else if (fragment.taskEntryList.get(fragment.sub_task_position-1).getPosition() > 0){
					
						int cur_pos = taskEntry.getPosition();
						
						int previousPos = fragment.sub_task_position - 1;
						String previousTaks_ids = "";
						int pre_pos = 0;
						// Walks back to the row at the task's own depth, which becomes the new
						// parent. Along the way it keeps the nearest row one level deeper, the
						// sibling the task will follow.
						while (previousPos >= 0 ){
							if (fragment.taskEntryList.get(previousPos).getPosition() == cur_pos + 1 ){
								pre_pos++;
								if (pre_pos < 2)
								previousTaks_ids = fragment.taskEntryList.get(previousPos).getTask().id ;
								
							}
						// For example, depths A0 B1 C2 D1 with D indented keep C as the nearest
						// deeper row, stop at B and log B's id joined with C's. D becomes 2 and
						// follows C.
						if( fragment.taskEntryList.get(previousPos).getPosition() == cur_pos  ){
							TaskEntry previous_task_entry = fragment.taskEntryList.get(previousPos);
							
							String id_value = "";
							String previous_paranet_task_id = previous_task_entry.getTask().id;
							
							if( previousTaks_ids.trim().equals(""))
							id_value = previous_paranet_task_id ;
							else id_value = previous_paranet_task_id + "#-HPSoft-#"+ previousTaks_ids;
							
								sql = "INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
								SQLiteStatement insertStmt = Main.db.compileStatement(sql);
								insertStmt.bindString(1, "indent_parent");
								insertStmt.bindString(2, new_taskList.id);
								insertStmt.bindString(3, taskEntry.getTask().id);
								insertStmt.bindString(4, id_value ); 
								insertStmt.bindString(5, ""+new Date().getTime());
								insertStmt.execute();						      
								insertStmt.close();
							// Setting -1 followed by the decrement ends the loop.
							previousPos = -1; 
							
						} 
						previousPos--;
						}
						
						int loop_pos = fragment.sub_task_position + 1 ;
						
						int cur_entry_pos = taskEntry.getPosition();
						taskEntry.setPosition(taskEntry.getPosition() + 1);
						
						// This is the same subtree shift as in the top-level case. Deeper rows
						// gain one level until the first row that is not deeper than the old
						// depth.
						while(loop_pos < fragment.taskEntryList.size()){
							TaskEntry next_task_entry = fragment.taskEntryList.get(loop_pos);
							if ( next_task_entry.getPosition() >  cur_entry_pos){
								next_task_entry.setPosition(next_task_entry.getPosition() + 1);
								
							}else{
								loop_pos = fragment.taskEntryList.size();
							}
							loop_pos++;
						}
						fragment.adapter.notifyDataSetChanged();
					    fragment.TaskActivitiesList.invalidateViews();
					    fragment.TaskActivitiesList.invalidate();
					    
						ArrayList<HashMap<TaskList, List<TaskEntry>>> sample_CCompleteData = Main.TaskListFragment.controller.getTasksCompleteData();
						
						sample_CCompleteData.remove(Main.CurrentTaskList_Position);
						HashMap<TaskList, List<TaskEntry>> temp_hashmap_taskEntryList = new HashMap<TaskList, List<TaskEntry>>();
						temp_hashmap_taskEntryList.put(new_taskList, fragment.taskEntryList);
						
						sample_CCompleteData.add(Main.CurrentTaskList_Position, temp_hashmap_taskEntryList);
						
						Main.TaskListFragment.controller.CompleteData = null;
						Main.TaskListFragment.controller.setTasksCompleteData(sample_CCompleteData);
						Main.CompleteData = sample_CCompleteData;
					
				}
			}
			}
		
		}else if (pos == 4){
			// Index 4 offers the other task lists as move targets.
			ArrayList<HashMap<TaskList, List<TaskEntry>>> completeTASKS = Main.TaskListFragment.controller.getTasksCompleteData();

			List<String> listItems = new ArrayList<String>();
		    List<String> listItems_id = new ArrayList<String>();
		    // The current list is left out of the choices. Tasklistid_pos maps each dialog index
		    // back to its index in completeTASKS. For example, with the current list at index 1 of
		    // three, choices 0 and 1 map to 0 and 2.
		    List<Integer> Tasklistid_pos = new ArrayList<Integer>();
		    for(int i=0;i<completeTASKS.size();i++)
		    {
		    		// Lists are compared by the id of each slot's single TaskList key.
		    		if(!fragment.taskList.id.equals(completeTASKS.get(i).keySet().iterator().next().id)){
		  	
		        listItems.add(completeTASKS.get(i).keySet().iterator().next().title);
		        listItems_id.add(completeTASKS.get(i).keySet().iterator().next().id);
		        Tasklistid_pos.add(i);
		    		}
		    }
		    
		    // setItems takes the titles as a CharSequence array, kept in the same order as
		    // listItems_id and Tasklistid_pos.
		    CharSequence[] charSequenceItems = listItems.toArray(new CharSequence[listItems
		            .size()]);
		    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.fa);
			builder.setTitle(fragment.getString(R.string.a_menu_move_to));
			builder.setNegativeButton(R.string.cancel, new MoveTaskCancelListener(this));
			// MoveTaskClickListener is given the ids and the index map, so a chosen item can be
			// matched to its list.
			builder.setItems(charSequenceItems, new MoveTaskClickListener(this, listItems_id, Tasklistid_pos));
			
			AlertDialog alert = builder.create();
			
			alert.show();
		
		}else if (pos == 5){
			
			// Index 5 adds a subtask under the pressed row.
			fragment.addSubTask(fragment.sub_task_position);
			
		}else if (pos == 6){
			
			((CheckBox) view.findViewById(R.id.Complete)).performClick();
			
		}else if (pos == 7){
			// Confirmation is on unless the preference has been turned off.
			if(Main.preferences.getBoolean("delete_confrimation_checkbox_preference", true)){
				fragment.deleteTaskAlert();
			}else {
				fragment.deleteTask();

			}
			
		}else if (pos == 8){

				// Index 8 hands the task to the fragment's share action.
				fragment.shareIt();
			
		}
	
	}
}
