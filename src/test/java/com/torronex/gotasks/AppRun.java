package com.torronex.gotasks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.api.services.tasks.v1.Tasks;
import com.torronex.util.Utils;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.holoeverywhere.app.AlertDialog;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.TasksServer;

/**
 * The host's part of a run under Robolectric: the Tasks server stand-in with the client pointed
 * at it, Google accounts with their tokens in the platform AccountManager, and Main started as a
 * user starts it, the account picked in its chooser.
 */
public class AppRun {

	public static final String TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/tasks";

	public final TasksServer server;
	public ActivityController<Main> activity;

	public AppRun() throws IOException {
		server = new TasksServer();
		Tasks.rootUrl = server.rootUrl();
		Utils.SHORT_POSITION = 0;
		Utils.Account_Pos = 0;
		Main.LOAD_MENUS = false;
		Main.mAdapter = null;
		// A spinner reports its selection only when it is laid out, as on a device.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	public Account addAccount(String name, String token) {
		AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
		Account account = new Account(name, "com.google");
		shadowOf(manager).addAccount(account);
		manager.setAuthToken(account, TOKEN_TYPE, token);
		server.tokens.add(token);
		return account;
	}

	/** Starts Main, picks the account in the app's chooser and waits for the lists. */
	public Main start(String accountName) throws Exception {
		activity = Robolectric.buildActivity(Main.class).setup();
		idle();
		ListView accounts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < accounts.getCount(); i++) {
			if (accounts.getItemAtPosition(i).toString().equals(accountName)) {
				accounts.performItemClick(accounts.getChildAt(i), i, i);
			}
		}
		waitFor(() -> Main.LOAD_MENUS && Main.mAdapter != null);
		return activity.get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while background work goes on, until the condition holds. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			idle();
			Thread.sleep(20);
		}
		idle();
		assertTrue("timed out", done.call());
	}

	/** The task list of the page with this list id, as shown. */
	public ListView shownList(String listId) {
		return (ListView) activity.get().findViewById(R.id.pager).findViewWithTag(listId);
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	public static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}
}
