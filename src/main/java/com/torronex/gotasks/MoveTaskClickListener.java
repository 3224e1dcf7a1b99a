/*
 * Moves the selected task and the deeper entries that follow it to the list chosen in a dialog.
 * Each moved entry gets a fresh random id and a depth reduced so the selected task sits at depth
 * 0. The moved entries are inserted at the front of the target list's entries in Main.CompleteData
 * and removed from the current list. Every moved entry is logged in processtask_data and
 * old_new_id, and each moved child also gets a move_tasklists_sub row naming its parent's new id.
 * The updated data goes back to the controller and Main is restarted on the same list.
 */
package com.torronex.gotasks;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.api.services.tasks.v1.model.TaskList;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class MoveTaskClickListener implements DialogInterface.OnClickListener
{
	/**
	 * Supplies the fragment whose taskEntryList, sub_task_position and activity drive the move.
	 */
	final TaskMenuItemClickListener parent;

	private final List<Integer> tasklistPositions;
	private final List<String> listItemsId;

	/**
	 * The listItemsId and tasklistPositions arguments are read in parallel by the clicked dialog
	 * index: listItemsId gives the target id and tasklistPositions gives its position in
	 * Main.CompleteData.
	 */
	MoveTaskClickListener(
			TaskMenuItemClickListener parent,List<String> listItemsId,List<Integer> tasklistPositions)
	{
		this.parent = parent;
		this.listItemsId=listItemsId;
		this.tasklistPositions=tasklistPositions;
	}

	 public void onClick(DialogInterface dialog,int which)
	 {
		HashMap<Integer,String> map = new HashMap<Integer,String>();
		 String new_task_id;
		 ArrayList<TaskEntry> remove_taskentrtlist = new ArrayList<TaskEntry>();
		// Reloads the shared data from the controller first, so the lists edited below are the
		// ones written back at the end.
		Main.CompleteData= Main.TaskListFragment.controller.getTasksCompleteData();

		// Each CompleteData element is a map whose first key is read as the list and whose first
		// value is read as its entries. Here that is the list now shown, whose id prefixes the
		// task_list_id column of every move_tasklists row.
		Set<TaskList> keySet = (Main.CompleteData.get(Main.CurrentTaskList_Position)).keySet();
		TaskList new_taskList = keySet.iterator().next();


		TaskEntry taskEntry= parent.fragment.taskEntryList.get(parent.fragment.sub_task_position);
		int list_pos = parent.fragment.sub_task_position;
		// The scan starts just after the selected entry. cur_entry_pos, the selected entry's
		// depth, is both the bound that ends the scan and the amount subtracted from every moved
		// depth.
		int loop_pos = parent.fragment.sub_task_position + 1;
		int cur_entry_pos = parent.fragment.taskEntryList.get(list_pos).getPosition();



		SecureRandom random = new SecureRandom();
		// A 130-bit random number in base 32 gives an id of up to 26 characters. Mapping the
		// selected depth to it lets direct children find their parent's new id.
		new_task_id= new BigInteger(130, random).toString(32);
		map.put(cur_entry_pos,new_task_id);

		// The move row stores the list id joined to the new id, the old task id, the target list
		// id and the time in epoch milliseconds.
		String c5="INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
		SQLiteStatement stmt5 = Main.db.compileStatement(c5);
		stmt5.bindString(1, "move_tasklists");
		stmt5.bindString(2, new_taskList.id+"new_task_id"+new_task_id);
		stmt5.bindString(3, taskEntry.getTask().id);
		stmt5.bindString(4, listItemsId.get(which));
		stmt5.bindString(5, ""+new Date().getTime());
		stmt5.execute();
		stmt5.close();

		String c6="INSERT INTO old_new_id (old_id,new_id) VALUES (?,?)";
		SQLiteStatement stmt6 = Main.db.compileStatement(c6);
		stmt6.bindString(1, new_task_id);
		stmt6.bindString(2,"");
		stmt6.execute();
		stmt6.close();

		int posit=tasklistPositions.get(which);
		int add_cnt = 0;
		// Rebasing puts the selected entry at depth 0 in the target list. For example, depth 2
		// becomes 0 and a depth-3 child becomes 1.
		taskEntry.setPosition(taskEntry.getPosition()-cur_entry_pos);
		taskEntry.getTask().set("id",new_task_id);
		Log.d("nw--tsk--",taskEntry.getTask().id);

		(Main.CompleteData.get(posit)).values().iterator().next().add(add_cnt,taskEntry);
		remove_taskentrtlist.add(taskEntry);
		// add_cnt keeps the moved entries in their original order at the head of the target list.
		add_cnt=add_cnt+1;


		// Move the following sub-tasks (deeper positions) along with the selected task
		for(;loop_pos<parent.fragment.taskEntryList.size();loop_pos++)
		{
				TaskEntry next_task_entry=parent.fragment.taskEntryList.get(loop_pos);

				// A fresh id is drawn on every pass, including the pass that ends the scan.
				new_task_id = new BigInteger(130, random).toString(32);
				// The first entry at or above the selected depth ends the subtree. Setting
				// loop_pos to size makes the loop exit after its increment.
				if( next_task_entry.getPosition() <= cur_entry_pos )
				{
					loop_pos= parent.fragment.taskEntryList.size();
				}
				else if( ! map.containsKey(next_task_entry.getPosition()) )
				{
					// This is the first entry seen at this depth. It is moved only if its parent
					// depth, depth-1, is already in the map.
					map.put(next_task_entry.getPosition(),new_task_id);
					if(map.containsKey(next_task_entry.getPosition()-1))
					{
						String c="INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
						SQLiteStatement stmt = Main.db.compileStatement(c);
						stmt.bindString(1, "move_tasklists");
						stmt.bindString(2,new_taskList.id+"new_task_id"+new_task_id);
						stmt.bindString(3,next_task_entry.getTask().id);
						stmt.bindString(4, listItemsId.get(which));
						stmt.bindString(5,""+new Date().getTime());
						stmt.execute();
						stmt.close();

						String c1="INSERT INTO old_new_id (old_id,new_id) VALUES (?,?)";
						SQLiteStatement stmt1 = Main.db.compileStatement(c1);
						stmt1.bindString(1,new_task_id);
						stmt1.bindString(2,"");
						stmt1.execute();
						stmt1.close();

						String c3="INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
						SQLiteStatement stmt3 = Main.db.compileStatement(c3);
						stmt3.bindString(1, "move_tasklists_sub");
						stmt3.bindString(2, listItemsId.get(which));
						stmt3.bindString(3,new_task_id);
						// Here previous_taks_id holds only the parent's new id.
						stmt3.bindString(4,map.get(next_task_entry.getPosition()-1));
						stmt3.bindString(5,""+new Date().getTime());
						stmt3.execute();
						stmt3.close();

						next_task_entry.setPosition(next_task_entry.getPosition()-cur_entry_pos);
						next_task_entry.getTask().set("id",new_task_id);
						(Main.CompleteData.get(posit)).values().iterator().next().add(add_cnt,next_task_entry);
						remove_taskentrtlist.add(next_task_entry);
						add_cnt=add_cnt+1;
					}
				}
				else
				{
					// A depth already in the map means an earlier sibling claimed it.
					int depth = next_task_entry.getPosition();
					if(map.containsKey(next_task_entry.getPosition()-1))
					{
						String c="INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
						SQLiteStatement stmt = Main.db.compileStatement(c);
						stmt.bindString(1, "move_tasklists");
						stmt.bindString(2,new_taskList.id+"new_task_id"+new_task_id);
						stmt.bindString(3,next_task_entry.getTask().id);
						stmt.bindString(4, listItemsId.get(which));
						stmt.bindString(5,""+new Date().getTime());
						stmt.execute();
						stmt.close();

						String c1="INSERT INTO old_new_id (old_id,new_id) VALUES (?,?)";
						SQLiteStatement stmt1 = Main.db.compileStatement(c1);
						stmt1.bindString(1,new_task_id);
						stmt1.bindString(2,"");
						stmt1.execute();
						stmt1.close();
						// The parent's id and the previous sibling's id are joined by the
						// separator. For example, with the selected entry as A and a first depth-3
						// child B, a second depth-3 child stores "A#-HPsoft-#B" and then takes
						// depth 3 in the map.
						String ids=map.get(next_task_entry.getPosition()-1)+"#-HPsoft-#"+map.get(next_task_entry.getPosition());

						String c3="INSERT INTO processtask_data (process_title,task_list_id,task_id,previous_taks_id,date_time) VALUES (?,?,?,?,?)";
						SQLiteStatement stmt3 = Main.db.compileStatement(c3);
						stmt3.bindString(1, "move_tasklists_sub");
						stmt3.bindString(2, listItemsId.get(which));
						stmt3.bindString(3,new_task_id);
						stmt3.bindString(4,ids);
						stmt3.bindString(5,""+new Date().getTime());
						stmt3.execute();
						stmt3.close();

						next_task_entry.setPosition(next_task_entry.getPosition()-cur_entry_pos);
						next_task_entry.getTask().set("id",new_task_id);
						(Main.CompleteData.get(posit)).values().iterator().next().add(add_cnt,next_task_entry);
						remove_taskentrtlist.add(next_task_entry);
						add_cnt=add_cnt+1;
					}
					// The map keeps the latest generated id per depth, keyed by the depth before
					// rebasing, so the next child or sibling links to this entry. The deeper ids
					// belong to the earlier sibling's sub-tasks and are dropped.
					map.put(depth,new_task_id);
					for (Iterator<Integer> k = map.keySet().iterator(); k.hasNext();)
						if (k.next() > depth)
							k.remove();
				}
			}
			HashMap<TaskList,List<TaskEntry>> hash_map= new HashMap<TaskList,List<TaskEntry>>();

			List<TaskEntry> to_lis=(Main.CompleteData.get(Main.CurrentTaskList_Position)).values().iterator().next();

			for(int abc=0;abc<remove_taskentrtlist.size();abc++)
			{
					// Moved entries are found by indexOf in the current list's entries and removed
					// one at a time.
					int index=to_lis.indexOf(remove_taskentrtlist.get(abc));
						to_lis.remove(index);
			}
			// The current list is rebuilt as a one-entry map and put back at the same index, so
			// the order of CompleteData is unchanged.
			hash_map.put(new_taskList,to_lis);
			Main.CompleteData.remove(Main.CurrentTaskList_Position);
			Main.CompleteData.add(Main.CurrentTaskList_Position,hash_map);

			// The controller's copy is cleared before the updated data is handed back.
			Main.TaskListFragment.controller.CompleteData=null;
			Main.TaskListFragment.controller.setTasksCompleteData(Main.CompleteData);
			// Main restarts with the list position and list id as extras. The
			// overridePendingTransition calls around startActivity and finish suppress the
			// animation.
			Intent i =new Intent(parent.fragment.fa,Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION);
			i.putExtra("current",Main.CurrentTaskList_Position);
			i.putExtra("pager_pos_id",new_taskList.id);
			parent.fragment.fa.overridePendingTransition(0, 0);
			parent.fragment.startActivity(i);
			parent.fragment.fa.overridePendingTransition(0, 0);
			parent.fragment.fa.finish();

   }
	}
