/*
 * Prepares a test run in a fixed order. First the constructor, then addAccount for each account
 * and startShortener if it is needed, then start. The constructor starts a TasksServer, points the
 * Tasks client's root URL at it and resets the static state of Main and Utils, which would
 * otherwise carry over between runs in one JVM. start then drives Main through its account
 * chooser, and idle and waitFor run the main looper while loading goes on.
 */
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

import javax.net.ssl.HttpsURLConnection;

import org.holoeverywhere.app.AlertDialog;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.ShortenerServer;
import standin.TasksServer;

/**
 * The host's part of a run under Robolectric: the Tasks server stand-in with the client pointed
 * at it, Google accounts with their tokens in the platform AccountManager, and Main started as a
 * user starts it, the account picked in its chooser.
 */
public class AppRun {

	public static final String TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/tasks";

	/**
	 * Captured when the class loads, so each new run restores Main's default after an earlier
	 * startShortener replaced it.
	 */
	private static final String SHORTENER_URL = Main.SHORTENER_URL;

	public final TasksServer server;
	public ActivityController<Main> activity;
	public ShortenerServer shortener;

	public AppRun() throws IOException {
		server = new TasksServer();
		Tasks.rootUrl = server.rootUrl();
		// These statics live for the whole JVM, so they are reset for every run.
		Utils.SHORT_POSITION = 0;
		Utils.Account_Pos = 0;
		Main.LOAD_MENUS = false;
		Main.mAdapter = null;
		Utils.show_time_alert = false;
		Main.SHORTENER_URL = SHORTENER_URL;
		Main.CurrentTaskList_Position = 0;
		Main.kill_getter = 0;
		Utils.THEME = R.style.Holo_Theme_Light;
		Main.theme_name = null;
	}

	public Account addAccount(String name, String token) {
		AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
		Account account = new Account(name, "com.google");
		shadowOf(manager).addAccount(account);
		// The same token is given to the account manager and to the server's token set.
		manager.setAuthToken(account, TOKEN_TYPE, token);
		server.tokens.add(token);
		return account;
	}

	/** Starts the URL shortener stand-in, trusts its certificate and points Main's share link at it. */
	public ShortenerServer startShortener() throws Exception {
		shortener = new ShortenerServer();
		HttpsURLConnection.setDefaultSSLSocketFactory(ShortenerServer.trust().getSocketFactory());
		Main.SHORTENER_URL = shortener.url();
		return shortener;
	}

	/** Starts Main, picks the account in the app's chooser and waits for the lists. */
	public Main start(String accountName) throws Exception {
		activity = Robolectric.buildActivity(Main.class).setup();
		idle();
		ListView accounts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < accounts.getCount(); i++) {
			if (accounts.getItemAtPosition(i).toString().equals(accountName)) {
				// Only the entry whose text equals the name is clicked. If none matches, the wait
				// below fails with "timed out".
				accounts.performItemClick(accounts.getChildAt(i), i, i);
			}
		}
		// The constructor resets both flags, so a previous run cannot satisfy this wait.
		waitFor(() -> Main.LOAD_MENUS && Main.mAdapter != null);
		return activity.get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while background work goes on, until the condition holds. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// There are at most 500 rounds with a 20 ms sleep each, about 10 seconds plus looper time,
		// before the final check asserts.
		for (int i = 0; i < 500 && !done.call(); i++) {
			idle();
			Thread.sleep(20);
		}
		idle();
		assertTrue("timed out", done.call());
	}

	/** The task list of the page with this list id, as shown. */
	public ListView shownList(String listId) {
		// Each page's list carries its list id as its view tag.
		return (ListView) activity.get().findViewById(R.id.pager).findViewWithTag(listId);
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	public static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}
}
