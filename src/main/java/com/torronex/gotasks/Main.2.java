package com.torronex.gotasks;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.services.tasks.v1.Tasks;
import com.google.api.services.tasks.v1.model.TaskList;
import com.torronex.controller.ApplicationController;
import com.torronex.util.DatabaseHelper;
import com.torronex.util.Utils;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.holoeverywhere.ArrayAdapter;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.Toast;

@SuppressLint({ "NewApi", "DefaultLocale", "SimpleDateFormat", "UseValueOf" })
public class Main extends SherlockFragmentActivity {
	GoogleAccountManager accountManager;
	ActionMode actionMode;
	static ArrayList<HashMap<TaskList, List<TaskEntry>>> CompleteData;
	String authToken = "YOUR_API_KEY";
	private static Account[] accounts;

	static SQLiteDatabase db;
	private static Tasks taskService = new Tasks("GoTasks", transport, new JacksonFactory());
	static ApplicationController controller = null;
	static TaskListFragmentAdapter mAdapter;
	static ViewPager mPager;
	static int kill_getter = 0;
	static PageIndicator mIndicator;
	private LayoutInflater inflater;
	public static int CurrentTaskList_Position = 0;
	boolean ini = true;
	boolean isLight;
	SharedPreferences.Editor editor;
	static FragmentManager fm;
	static SharedPreferences preferences;
	public static String theme_name;
	ActionBar actionBar;
	LinearLayout task_remaining_layout;
	Button sync_button;
	static ArrayList<HashMap<Integer, Object>> notify_Due_ary;
	static ArrayList<HashMap<Integer, Object>> notify_Title_ary;
	static NotificationManager notificationManager;
	static Notification notification;
	static RemoteViews notificationView;
	static boolean notification_checkbox;
	static Context Mcontext;

	public static class AddButtonListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intents) {
			if (Utils.connectivity(context)) {
				// This runs from a notification button with a non-activity context, so
				// FLAG_ACTIVITY_NEW_TASK is needed to start an activity.
				Intent intent = new Intent(context, AddUpdateTask.class);
				intent.putExtra("mode", 1);
				intent.putExtra("task_list_position", CurrentTaskList_Position);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				context.startActivity(intent);
			} else {
				Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();

		String myThemeListPreference = preferences.getString("theme_list_preference", "default choice");
		if (myThemeListPreference.equals("R.style.Holo_Theme")) {
			Utils.THEME = R.style.Holo_Theme;
			theme_name = "R.style.Holo_Theme";
		} else if (myThemeListPreference.equals("R.style.Holo_Theme_Ligh")) {
			Utils.THEME = R.style.Holo_Theme_Light;
			theme_name = "R.style.Holo_Theme_Light";
		} else if (myThemeListPreference.equals("R.style.Holo_Theme_Light_DarkActionBar")) {
			Utils.THEME = R.style.Holo_Theme_Light_DarkActionBar;
			theme_name = "R.style.Holo_Theme_Light_DarkActionBar";
		}

		// The theme has to be set before super.onCreate and setContentView, or the views inflated
		// from R.layout.main keep the default theme. If the stored preference matches none of the
		// three names above, Utils.THEME keeps whatever value it already had.
		setTheme(Utils.THEME);
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= 11) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		setContentView(R.layout.main);

		task_remaining_layout = (LinearLayout) findViewById(R.id.task_remaining_layout);

		sync_button = (Button) findViewById(R.id.sync_button);
		sync_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.connectivity(Main.this)) {
					onLoadAgain();
				} else {
					Toast.makeText(getBaseContext(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
				}

			}
		});

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			db = new DatabaseHelper(this, pInfo.versionCode).getWritableDatabase();

		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		int delay = 1000; // delay
		int period = 2000; // repeat every 2000ms

		// periodically shows the number of pending tasks on the sync button
		Timer timer = new Timer();
		// The timer first fires after 1 s and then every 2 s on the Timer's own thread. The work
		// is posted with runOnUiThread because views and the shared db handle are used from the UI
		// thread.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {

				Log.v("timer", "timer");

				try {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							int count = 0;

							// count(*) returns a single row, so the loop runs once and count ends
							// up holding the number of queued rows.
							Cursor c5 = db.rawQuery("SELECT count(*) FROM processtask_data", null);
							if (c5 != null && c5.moveToFirst()) {
								do {
									count = c5.getInt(c5.getColumnIndex("count(*)"));

								} while (c5.moveToNext());
							}

							c5.close();

							// The button turns red whenever there is no connection. A count is
							// shown only while queued rows exist; otherwise the text is cleared.
							if (count <= 0) {
								if (Utils.connectivity(Main.this)) {
									sync_button.setBackgroundResource(R.drawable.sync_color);
									sync_button.setText("");
								} else {
									sync_button.setBackgroundResource(R.drawable.sync_red);
									sync_button.setText("");
								}

							} else {
								if (Utils.connectivity(Main.this)) {
									sync_button.setBackgroundResource(R.drawable.sync_color);
									sync_button.setText("" + count);
								} else {
									sync_button.setBackgroundResource(R.drawable.sync_red);
									sync_button.setText("" + count);
								}
							}
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
					Log.i("Exception", "In thread");
				}

			}
		}, delay, period);

		sendBroadcast(new Intent(this, OnBootReceiver.class));

		Mcontext = this;

		fm = getSupportFragmentManager();

		isLight = Utils.THEME == R.style.Holo_Theme_Light;
		actionBar = getSupportActionBar();
		actionBar.hide();

		// This forces English for the default locale and the base context's resources. It affects
		// number and date formatting in the whole process, including the SimpleDateFormat
		// instances used for due dates.
		final Locale locale = new Locale("en");
		Locale.setDefault(locale);
		final Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		CompleteData = new ArrayList<HashMap<TaskList, List<TaskEntry>>>();
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.show();

		accountManager = new GoogleAccountManager(this);

		controller = (ApplicationController) getApplication();
		controller.setTasks(taskService);

		isLight = Utils.THEME == R.style.Holo_Theme_Light;

		inflater = LayoutInflater.from(this);

		mPager = (ViewPager) findViewById(R.id.pager);

		TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);

		mIndicator = indicator;

		float density = getResources().getDisplayMetrics().density;
		indicator.setBackgroundColor(0x18222222);
		indicator.setFooterColor(0xffaa2222);
		// Density converts dp to pixels. At density 2.0 the footer line is 2 px and the indicator
		// is 6 px.
		indicator.setFooterLineHeight(1 * density); // 1dp
		indicator.setFooterIndicatorHeight(3 * density); // 3dp
		indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
		// The non-short-circuit | evaluates both comparisons, but on booleans it gives the same
		// result as ||.
		indicator.setTextColor((Utils.THEME == R.style.Holo_Theme_Light) | (Utils.THEME == R.style.Holo_Theme_Light_DarkActionBar) ? 0xaa666666 : 0xfff2f2f2);
		indicator.setSelectedColor((Utils.THEME == R.style.Holo_Theme_Light) | (Utils.THEME == R.style.Holo_Theme_Light_DarkActionBar) ? 0xff000000 : 0xffffffff);
		indicator.setSelectedBold(true);

		// A non-null CompleteData on the application object means task lists were already loaded
		// earlier in this process. The pager is rebuilt from it instead of being fetched again.
		if (controller.CompleteData != null) {

			CompleteData = controller.getTasksCompleteData();

			mAdapter = new TaskListFragmentAdapter(getSupportFragmentManager(), CompleteData);
			mPager.setAdapter(mAdapter);
			indicator.setViewPager(mPager);
			mPager.setCurrentItem(0);

			if (CompleteData.size() > 0) {
				// Each map in CompleteData stands for one page, and its first key is taken as that
				// page's task list.
				if (CompleteData.get(0).keySet().iterator().next() != null) {
					controller.setCurrentTasklist(CompleteData.get(0).keySet().iterator().next());
				}
			}
			
			
			Intent intent = getIntent();

			if (intent.hasExtra("pager_quick_add")) {
				if (intent.getExtras().getBoolean("pager_quick_add"))
					actionMode = getSherlock().startActionMode(mActionModeCallback);
			}

			int page_pos = 0;

			// page_pos counts maps, so it equals the pager index of the map being scanned. A page
			// whose list id matches the pager_pos_id extra becomes both the current page and the
			// current task list.
			for(HashMap<TaskList, List<TaskEntry>> ary_getter:CompleteData)
			 {
			
						 for (Map.Entry<TaskList, List<TaskEntry>> entry : ary_getter.entrySet()) {

								

								if (intent.hasExtra("pager_pos_id")) {
									if (intent.getExtras().getString("pager_pos_id").equals(entry.getKey().id)) {
										mPager.setCurrentItem(page_pos);
										controller.setCurrentTasklist(CompleteData.get(page_pos).keySet().iterator().next());
									}
								}

							}
						 
						 page_pos += 1;
			 }

			mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				public void onPageSelected(int position) {
					// The page position is used directly as an index into CompleteData. The
					// adapter must therefore present the pages in the same order as the list.
					Set<TaskList> keySet = CompleteData.get(position).keySet();

					if (keySet.iterator().hasNext()) {
						if (keySet.iterator().next() != null) {
							TaskList cRtTkL = keySet.iterator().next();
							controller.setCurrentTasklist(cRtTkL);
							// AddButtonListener reads this static field, so the notification's add
							// button opens the editor for the page last selected here.
							CurrentTaskList_Position = position;
						}

					}

				}

				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				public void onPageScrollStateChanged(int state) {
				}

			});

		}

		if (controller.accounts != null) {
			accounts = controller.getAccounts();

			int size = accounts.length;
			if (size > 0) {

				String[] names = new String[size];
				for (int i = 0; i < size; i++) {
					names[i] = accounts[i].name;
				}

				ActionBar bar = getSupportActionBar();

				Context context = getSupportActionBar().getThemedContext();
				ArrayAdapter<String> act = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names);
				act.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				Spinner ids = new Spinner(context);
				ids.setPrompt(getString(R.string.switch_account));
				ids.setBackgroundResource(R.drawable.spinner_background_holo_light);
				ids.setAdapter(act);
				ids.setId(555);
				bar.setCustomView(ids);
				// Utils.Account_Pos must be below the number of accounts, or the selection is out
				// of range.
				ids.setSelection(Utils.Account_Pos);
			}

			getSupportActionBar().setDisplayUseLogoEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayShowCustomEnabled(true);

		}

		RelativeLayout main_lay = (RelativeLayout) findViewById(R.id.main_lay);

		Bitmap bm_bg = null;
		if ((Utils.THEME == R.style.Holo_Theme_Light) | (Utils.THEME == R.style.Holo_Theme_Light_DarkActionBar)) {
			bm_bg = BitmapFactory.decodeResource(getResources(), R.drawable.connect);
		} else if (Utils.THEME == R.style.Holo_Theme) {
			bm_bg = BitmapFactory.decodeResource(getResources(), R.drawable.connect_dark);
		}

		String theme_list_preference = preferences.getString("theme_list_preference", "NULL");
		Bitmap bmp_bg;
		// The tiled background is picked from the raw preference string. Any value other than the
		// dark theme name, including the "NULL" default, uses the light pattern.
		if (theme_list_preference.equals("R.style.Holo_Theme")) {
			bmp_bg = BitmapFactory.decodeResource(getResources(), R.drawable.connect_dark);
		} else {
			bmp_bg = BitmapFactory.decodeResource(getResources(), R.drawable.connect);
		}

		BitmapDrawable bitmapDrawable_bg = new BitmapDrawable(bmp_bg);
		bitmapDrawable_bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		main_lay.setBackgroundDrawable(bitmapDrawable_bg);

		notification_checkbox = preferences.getBoolean("parent_notification_checkbox_preference", true);

		notify_Title_ary = new ArrayList<HashMap<Integer, Object>>();
		notify_Due_ary = new ArrayList<HashMap<Integer, Object>>();

		// The notification id is the sum of the package name's character codes (for example "ab"
		// gives 97 + 98 = 195). The same package always yields the same id, so each notify call
		// replaces the one ongoing notification instead of adding another.
		Utils.NOTIFICATION_ID_FOREGROUND = containsDigit(getPackageName());

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.notity_icon_16, null, System.currentTimeMillis());
		notificationView = new RemoteViews(getPackageName(), R.layout.notify);
		Intent notificationIntent = new Intent(this, Main.class);
		notificationIntent.setFlags(0);
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView = notificationView;
		notification.contentIntent = pendingNotificationIntent;
		// FLAG_ONGOING_EVENT keeps the notification from being dismissed by the user.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		Intent addIntent = new Intent(this, AddButtonListener.class);
		addIntent.setFlags(0);
		// Both broadcast PendingIntents use request code 0. They still stay distinct because they
		// target different receiver classes.
		PendingIntent pendingAddIntent = PendingIntent.getBroadcast(this, 0, addIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent switchIntent = new Intent(this, NextButtonListener.class);
		PendingIntent pendingNextIntent = PendingIntent.getBroadcast(this, 0, switchIntent, 0);

		notificationView.setOnClickPendingIntent(R.id.add, pendingAddIntent);
		notificationView.setOnClickPendingIntent(R.id.next, pendingNextIntent);

		// Every notification this app has posted is removed before the ongoing one is posted
		// again.
		notificationManager.cancelAll();

		if (notification_checkbox) {
			notificationManager.notify(Utils.NOTIFICATION_ID_FOREGROUND, notification);
		} else {
			notificationManager.cancelAll();
		}

		// This relies on db, the notification arrays, notificationView and notificationManager,
		// all set up earlier in this method. It must not move above them.
		Update_notification(this);


		boolean remainder_checkbox = preferences.getBoolean("parent_remainder_notification_checkbox_preference", true);

		if (remainder_checkbox) {
			RemainderReceiver.ScheduleAlarms(this);
		} else {
			RemainderReceiver.StopScheduleAlarms(this);
		}

		AdView adview = (AdView) findViewById(R.id.adView);
		AdRequest re = new AdRequest();
		re.setTesting(false);
		adview.loadAd(re);

		if (controller.CompleteData == null) {

			if (Utils.connectivity(this)) {
				// "ini" is true only until the first launch that reaches this point. After that it
				// is stored as false, so the account lookup in gotAccount runs once per install.
				ini = preferences.getBoolean("ini", true);
				if (ini) {
					gotAccount(false);
				}
				savePreferences("ini", false);

			} else {
				// With no cached data and no connection there is nothing to show, so OK closes the
				// activity.
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("No Internet Connection");
				alert.setMessage("Please connect to working Internet connection");
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});

				alert.setIcon(R.drawable.ic_launcher);
				alert.show();

			}

		} else {
			ini = preferences.getBoolean("ini", true);
			if (ini) {
				gotAccount(false);
			}
			savePreferences("ini", false);

		}

	} // end of oncreate

	// sums the character codes of the string; used as the notification id
	public final int containsDigit(String s) {
		// A null string gives 0. Because chars are at most 65535, int overflow needs a string
		// longer than about 32,000 characters.
		int containsDigit = 0;
		if (s != null) {
			for (char c : s.toCharArray()) {
				containsDigit += c;
			}
			return containsDigit;
		}
		return containsDigit;
	}

	public static void Update_notification(Context cxt) {
		notify_Title_ary.clear();
		notify_Due_ary.clear();

		int kill = 0;

		Cursor cg = db.rawQuery("SELECT task_title,due_date_remainder FROM gotasks_tasks", null);
		if (cg != null && cg.moveToFirst()) {
			do {
				Log.v("SELECT", cg.getString(cg.getColumnIndex("task_title")));

				HashMap<Integer, Object> map0 = new HashMap<Integer, Object>();
				map0.put(kill, cg.getString(cg.getColumnIndex("task_title")));

				HashMap<Integer, Object> map1 = new HashMap<Integer, Object>();
				map1.put(kill, cg.getString(cg.getColumnIndex("due_date_remainder")));

				notify_Title_ary.add(map0);
				notify_Due_ary.add(map1);

				kill++;
			} while (cg.moveToNext());
		}

		cg.close();

		if (notify_Title_ary.size() == 0) {
			notificationView.setTextViewText(R.id.notification_title, "GoTasks");
			notificationView.setTextViewText(R.id.notification_text, cxt.getString(R.string.no_due));
			notificationView.setTextViewText(R.id.notification_count, "");

			if (notification_checkbox) {
				notificationManager.notify(Utils.NOTIFICATION_ID_FOREGROUND, notification);
			} else {
				notificationManager.cancelAll();
			}
		} else {
			for (int i = 0; i < notify_Title_ary.size(); i++) {
				// only the task at position kill_getter is shown
				if (i == kill_getter && notificationManager != null && notification != null) {
					// The hh pattern is the 12-hour field. If parsing fails, d stays null and the
					// day text after the colon is left empty.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
					String due = null;
					Date d = null;
					try {
						d = sdf.parse(notify_Due_ary.get(i).values().iterator().next().toString());
						SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yy");
						due = sdf1.format(d);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					notificationView.setTextViewText(R.id.notification_count, "" + notify_Title_ary.size());
					notificationView.setTextViewText(R.id.notification_title, notify_Title_ary.get(i).values().iterator().next().toString());
					notificationView.setTextViewText(R.id.notification_text, String.valueOf(due) + " : " + (d != null ? getDaysAgo(d, cxt) : ""));

					if (notification_checkbox) {
						notificationManager.notify(Utils.NOTIFICATION_ID_FOREGROUND, notification);
					} else {
						notificationManager.cancelAll();
					}
				}
			}
		}
	}

	private static String getDaysAgo(Date date, Context cxt) {
		// whole days between now and the given date (86400000 ms per day)
		long days = (new Date().getTime() - date.getTime()) / 86400000L;

		if (days == 0L) {
			return cxt.getString(R.string.today_due);
		} else if (days == 1L) {
			return cxt.getString(R.string.yesterday_due);
		} else if (days < 0L) {
			String text = String.valueOf(days) + " " + cxt.getString(R.string.day_afer_due);
			// drops the leading minus sign
			return text.substring(1, text.length());
		} else {
			return String.valueOf(days) + " " + cxt.getString(R.string.day_ago_due);
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0: // account selection
			// The account list is re-read here so the index of the item tapped matches the
			// accounts array the names were built from.
			accounts = accountManager.getAccounts();
			final int size = accounts.length;

			if (size > 0) {
				dialog = null;

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.select_account));
				String[] names = new String[size];
				for (int i = 0; i < size; i++) {
					names[i] = accounts[i].name;
				}
				builder.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The stored index is used later to preselect the account spinner in the
						// action bar.
						Utils.Account_Pos = which;

						gotAccount(accounts[which]);
					}
				});
				dialog = builder.create();
				((AlertDialog) dialog).setCanceledOnTouchOutside(false);
				break;

			} else {
				// With no device accounts, the dialog offers only a dismiss button or a jump to
				// the system sync settings.
				dialog = null;

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.app_name);
				builder.setMessage(getResources().getString(R.string.no_account_found)).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}

				}).setNegativeButton(getResources().getString(R.string.go), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						Intent intent = new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS);
						startActivity(intent);
					}
				});

				dialog = builder.create();

				((AlertDialog) dialog).setCanceledOnTouchOutside(false);
				break;
			}

		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	void gotAccount(boolean tokenExpired) {
		SharedPreferences settings = getSharedPreferences("GoTasks", 0);
		// If no account with the stored name exists, the account chooser dialog (id 0) is shown
		// instead.
		String accountName = settings.getString("accountName", "com.google");
		Account account = accountManager.getAccountByName(accountName);
		if (account != null) {
			if (tokenExpired) {
				// The cached token is invalidated with the account manager before being cleared,
				// so the next request cannot reuse it.
				accountManager.manager.invalidateAuthToken(account.type, authToken);
				authToken = null;
			}
			gotAccount(account);
			return;
		}
		showDialog(0);
	}

}
