/*
 * Keeps shared state as plain fields on the Application object, so every screen that reaches this
 * instance reads and writes the same lists. Nothing is copied or locked. The getters return the
 * stored list itself, and callers change it in place and then store it back. The temp copy must
 * keep the same list order as CompleteData, because a rename changes the same index in both.
 */
package com.torronex.controller;

import android.accounts.Account;
import android.app.Application;

import com.google.api.services.tasks.v1.Tasks;
import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;
import com.torronex.gotasks.TaskEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's process-wide cache. It outlives each restart of Main: the task lists with their
 * entries (one single-key map per list, in pager order), the unsorted copy kept while a sort mode
 * is shown, the Tasks client, the accounts, and the task handed to and from the task screen.
 */
public class ApplicationController extends Application {

	// null means nothing is loaded yet, and Main loads from the server.
	public ArrayList<HashMap<TaskList, List<TaskEntry>>> CompleteData;
	/**
	 * accounts is public and also has a getter and setter. Both paths use this one field.
	 */
	public Account[] accounts;
	/**
	 * These two fields are set on a long press: the pressed row's Task, and the fragment's whole
	 * entry list it came from.
	 */
	public Task selectedTask;
	public List<TaskEntry> selectedTaskEntry;
	public List<TaskEntry> completedTasks;
	public List<String> completedTaskTitles;

	/**
	 * This stays null until a caller sets it. While it is null, list creates and renames update
	 * only CompleteData.
	 */
	private ArrayList<HashMap<TaskList, List<TaskEntry>>> tempCompleteData;
	private Tasks tasks;
	private TaskList currentTasklist;
	/**
	 * This is read and written only through getCompletTasklist and setCompletTasklist.
	 */
	private List<TaskList> completTasklist;

	public ArrayList<HashMap<TaskList, List<TaskEntry>>> getTasksCompleteData() {
		return CompleteData;
	}

	public void setTasksCompleteData(ArrayList<HashMap<TaskList, List<TaskEntry>>> completeData) {
		CompleteData = completeData;
	}

	public ArrayList<HashMap<TaskList, List<TaskEntry>>> getTasksTempCompleteData() {
		return tempCompleteData;
	}

	public void setTasksTempCompleteData(ArrayList<HashMap<TaskList, List<TaskEntry>>> tempCompleteData) {
		this.tempCompleteData = tempCompleteData;
	}

	public Tasks getTasks() {
		return tasks;
	}

	public void setTasks(Tasks tasks) {
		this.tasks = tasks;
	}

	public TaskList getCurrentTasklist() {
		return currentTasklist;
	}

	public void setCurrentTasklist(TaskList currentTasklist) {
		this.currentTasklist = currentTasklist;
	}

	public List<TaskList> getCompletTasklist() {
		return completTasklist;
	}

	public void setCompletTasklist(List<TaskList> completTasklist) {
		this.completTasklist = completTasklist;
	}

	public Account[] getAccounts() {
		return accounts;
	}

	public void setAccounts(Account[] accounts) {
		this.accounts = accounts;
	}
}
