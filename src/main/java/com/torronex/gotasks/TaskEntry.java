/*
 * Holds one task row. The list code reads only task and position. parent and childens have setters
 * but no getters in this class. childens starts empty, and addChildens appends without checking
 * for duplicates or setting the child's parent.
 */
package com.torronex.gotasks;

import com.google.api.services.tasks.v1.model.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a task list: the task and its indent depth (position 0 is a top-level task, a
 * sub-task is one deeper than its parent), with links to its parent and children.
 */
public class TaskEntry {

	private Task task;
	private int position;
	private TaskEntry parent;
	private List<TaskEntry> childens = new ArrayList<TaskEntry>();

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * No range check is made here. The list code treats 0 as top level and uses the value as an
	 * indent depth.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	public void setParent(TaskEntry parent) {
		this.parent = parent;
	}

	public void addChildens(TaskEntry child) {
		childens.add(child);
	}
}
