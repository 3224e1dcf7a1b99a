/*
 * Runs a once-a-second reminder clock inside an IntentService and posts status-bar notifications
 * for tasks whose reminder time has come, reading them from a SQLite database. A Start intent
 * opens the database and runs the clock loop on the service's worker thread, where it stays until
 * started is cleared. onStartCommand clears started for a Stop before that Stop is queued, so the
 * loop ends and the queued Stop then runs cleanup and stopSelf. Each pass first counts tasks due
 * at exactly the current second and notifies for them. Only when there are none does it walk the
 * repeat rules and collect the ids of recurring tasks whose pattern falls on this second.
 */
package com.torronex.gotasks;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.torronex.util.DatabaseHelper;
import com.torronex.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;
import org.joda.time.Weeks;

/**
 * Static state (NFT, notificationManager, preferences, db) is set anew on each intent and then
 * read by the clock loop and by the two notification builders.
 */
public class RemainderService extends IntentService implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Notification id shared by both notification builders and by the cancel in the clock, so a
	 * recurring notice replaces a due notice and the reverse. It depends only on the package name,
	 * so it is the same on every intent and every pass.
	 */
	static int NFT;
	static NotificationManager notificationManager;

	private final static String DEBUG_TAG = "NRemainderService";
	/**
	 * True while the clock should keep running. onStartCommand writes it on the main thread and
	 * the loop reads it on the worker thread, which is why it is atomic.
	 */
	private AtomicBoolean started = new AtomicBoolean(false);
	/**
	 * Holds the loop's Runnable, but runTimer calls its run() directly, so the loop executes on
	 * the caller's thread and not on this Thread.
	 */
	private Thread clockThread;
	static SharedPreferences preferences;
	/**
	 * Shared connection, reopened for each intent in onHandleIntent and queried by the clock loop;
	 * it must be open before runTimer is called.
	 */
	private static SQLiteDatabase db;
	boolean ON_Roll = false;
	/**
	 * Ids of recurring tasks matched in the current clock pass; filled while the repeat cursor is
	 * read, handed to the notification, then cleared so each second starts empty.
	 */
	private List<String> RecurringData;

	public RemainderService() {
		super(DEBUG_TAG);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The clock holds the single worker thread, so both are settled here, before the intent
		// queues: a Stop ends the clock, and a Start while it runs is dropped rather than queued
		// to start it again after a later Stop.
		if (intent != null && Utils.RemainderStop.equalsIgnoreCase(intent.getAction()))
			started.set(false);
		else if (intent != null && Utils.RemainderStart.equalsIgnoreCase(intent.getAction())
				&& started.getAndSet(true))
			return START_NOT_STICKY;
		// IntentService queues the intent for onHandleIntent on its single worker thread; any
		// Start that reaches this line has already set started to true.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Handles one queued intent on the worker thread. It first refreshes the preferences, the
	 * notification manager and the database, then either runs the clock for a Start or ends the
	 * service for a Stop.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		String action;
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Locale locale = getResources().getConfiguration().locale;
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext()
				.getResources()
				.updateConfiguration(
						config,
						getBaseContext().getResources().getDisplayMetrics());

		// getPackageInfo runs before the close, so if it throws NameNotFoundException the previous
		// db is neither closed nor replaced.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// The last intent's connection is closed before this one replaces it; the clock, on
			// this same thread, is not running while an intent is handled.
			if (db != null)
				db.close();
			DatabaseHelper helper = new DatabaseHelper(
					RemainderService.this, pInfo.versionCode);
			db = helper.getWritableDatabase();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		NFT = sumOfCharCodes(getPackageName()) + 1;
		RecurringData = new ArrayList<String>();

		if (intent != null)
			action = intent.getAction();
		else
			action = null;

		// A null or empty action does nothing beyond the refresh above.
		if (action != null && !action.equals("")) {
			// onStartCommand lets only the first Start through and sets started. A Stop sent since
			// has cleared it, so this Start goes on to the Stop test, which it fails, and nothing
			// happens.
			if (action.equalsIgnoreCase(Utils.RemainderStart)
					&& started.get()) {
				// Registered only here and removed again in onDestroy.
				preferences.registerOnSharedPreferenceChangeListener(this);
				ON_Roll = true;
				Log.d(DEBUG_TAG, "runTimer");
				// Blocks this thread in the clock loop until started turns false; later intents
				// wait in the queue behind it.
				runTimer();
			} else if (intent.getAction().equalsIgnoreCase(
					Utils.RemainderStop)) {
				Log.d(DEBUG_TAG, "stopSelf");
				ON_Roll = false;
				cleanup();
				stopSelf();
			}
		}
	}

	// Sums the character codes of the string; used to derive the notification id
	public final int sumOfCharCodes(String s) {
		// Example: "abc" gives 97 + 98 + 99 = 294, so NFT would be 295; null gives 0.
		int sum = 0;
		if (s != null) {
			final char[] chars = s.toCharArray();
			for (final char c : chars) {
				sum = sum + c;
			}
		}
		return sum;
	}

	/**
	 * Stops the clock and removes the listener from the default preferences, where onHandleIntent
	 * registered it, before IntentService shuts its worker down.
	 */
	@Override
	public void onDestroy() {
		cleanup();
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * Does nothing: the clock rereads the preference it needs on every pass, so a change reaches
	 * it within about a second.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	/**
	 * Clears started, then calls runTimer. Its loop test fails at once, so runTimer returns
	 * straight away and leaves clockThread set to a new Thread object. Only that Thread's run()
	 * was ever called, so join finds it not alive and returns.
	 */
	public void cleanup() {
		started.set(false);
		runTimer();
		try {
			if (clockThread != null) {
				clockThread.join();
				clockThread = null;
			}
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Builds the clock loop as a Runnable and executes it through clockThread.run() on the calling
	 * thread. It returns only when started is false at a loop test. Each pass reads the enable
	 * preference, then notifies or cancels NFT, then sleeps to the next second.
	 */
	private void runTimer() {
		clockThread = new Thread(new Runnable() {
			@Override
			public void run() {

				SimpleDateFormat sdf;
				String dues;
				while (started.get()) {
					// Recomputed each pass so the id is set before any notify or cancel in this
					// pass.
					NFT = sumOfCharCodes(getPackageName()) + 1;
					// Defaults to true, so reminders are on when nothing is stored. When false,
					// the else branch cancels any posted notice on every pass.
					boolean notify_extra = preferences.getBoolean(
							"parent_remainder_notification_checkbox_preference",
							true);
					if (notify_extra) {
						Date currentDate = new Date();
						// Fields are zero-padded and fixed-width on a 24-hour clock. String
						// equality therefore picks tasks due at exactly this second, and the <=
						// below follows time order, provided due_date_remainder is stored in this
						// same format.
						sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						dues = sdf.format(currentDate);
						String sql_qry = "SELECT count(*) from " + "gotasks_tasks"
								+ " where " + "due_date_remainder" + " = '"
								+ dues + "'";
						// A count(*) query yields one row, and cnt keeps that row's value; it
						// counts every matching task, recurring or not.
						Cursor cg = db.rawQuery(sql_qry, null);
						int cnt = 0;
						if (cg != null) {
							if (cg.moveToFirst()) {
								do {
									cnt = cg.getInt(cg
											.getColumnIndex("count(*)"));
								} while (cg.moveToNext());
							}
						}
						cg.close();
						System.out.println();
						
						// Recurring rules are checked only in seconds with no exact-due task, so
						// no recurring notice is posted in such a second.
						if (cnt > 0) {
							Show_current_task_event(cnt);
						}else
						{
							// The where clause tests gt columns, so repeat rows without a matching
							// task drop out as in an inner join. Only rules whose task reminder is
							// at or before now come back.
							Cursor cgtK = db
									.rawQuery(
											"SELECT * from "
													+ "gotasks_tasks_repeat as gtr "
													+ "left join "
													+ "gotasks_tasks as gt "
													+ "where gt."
													+ "task_list_id" + " = gtr."
													+ "task_list_id" + " "
													+ "" + " and  gt." + "task_id"
													+ " = gtr." + "task_id" + " "
													+ "and gt." + "due_date_remainder"
													+ " <='" + dues + "'", null);

							if (cgtK != null) {
								if (cgtK.moveToFirst()) {
									do {
										String tk_id = cgtK.getString(cgtK
												.getColumnIndex("task_id"));
										int repeat_pos = cgtK.getInt(cgtK
												.getColumnIndex("position"));
										String tk_date_time = cgtK
												.getString(cgtK
														.getColumnIndex("due_date_remainder"));

										// past_setted starts at the current time and keeps it if
										// the stored string fails to parse.
										Calendar past_setted = new GregorianCalendar();
										Calendar now_setting = Calendar.getInstance();
										now_setting.setTime(new Date());
										// Milliseconds are zeroed to match the parsed reminder,
										// which has none, so the comparisons below work in whole
										// seconds.
										now_setting.set(Calendar.MILLISECOND, 0);
										SimpleDateFormat sdfk = new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss");
										try {
											Date date = sdfk.parse(tk_date_time);
											past_setted.setTime(date);
										} catch (ParseException e) {
											e.printStackTrace();
										}
										int past_month = past_setted
												.get(Calendar.MONTH);
										int past_day_of_month = past_setted
												.get(Calendar.DAY_OF_MONTH);
										int past_day_of_week = past_setted
												.get(Calendar.DAY_OF_WEEK);
										// Ordinal of the weekday within the month: days 1 to 7
										// give 1 and days 8 to 14 give 2. For example, a Tuesday
										// on the 10th is the second Tuesday.
										int past_week_of_month = past_setted
												.get(Calendar.DAY_OF_WEEK_IN_MONTH);
										// HOUR runs 0 to 11, so every time test also compares
										// AM_PM; together they act as a 24-hour hour.
										int past_hour = past_setted
												.get(Calendar.HOUR);
										int past_min = past_setted
												.get(Calendar.MINUTE);
										int past_sec = past_setted
												.get(Calendar.SECOND);
										int past_am_pm = past_setted
												.get(Calendar.AM_PM);

										int now_month = now_setting
												.get(Calendar.MONTH);
										int now_day_of_month = now_setting
												.get(Calendar.DAY_OF_MONTH);
										int now_day_of_week = now_setting
												.get(Calendar.DAY_OF_WEEK);
										int now_week_of_month = now_setting
												.get(Calendar.DAY_OF_WEEK_IN_MONTH);
										int now_hour = now_setting
												.get(Calendar.HOUR);
										int now_min = now_setting
												.get(Calendar.MINUTE);
										int now_sec = now_setting
												.get(Calendar.SECOND);
										int now_am_pm = now_setting
												.get(Calendar.AM_PM);

										// Strictly before: the reminder's own second is left to
										// the exact-due count above, so repeats start at the next
										// match.
										if (past_setted.getTimeInMillis() < now_setting
												.getTimeInMillis()) {

											// Position 2 matches every day at the reminder's hour,
											// minute and second. A position outside 2 to 8 never
											// adds the task.
											if (repeat_pos == 2) {
												if ((past_hour == now_hour)
														&& (past_min == now_min)
														&& (past_sec == now_sec)
														&& (past_am_pm == now_am_pm)) {
													Log.e("SAME",
															"-------------2------------- DAILY");
													RecurringData
															.add(tk_id);
												}
											} else if (repeat_pos == 3) {
												// This repeats Monday to Friday only.
												if ((now_day_of_week != Calendar.SUNDAY)
														&& (now_day_of_week != Calendar.SATURDAY)) {
													if ((past_hour == now_hour)
															&& (past_min == now_min)
															&& (past_sec == now_sec)
															&& (past_am_pm == now_am_pm)) {
														Log.e("SAME",
																"---------------3----------- WEEKLY M_F");
														RecurringData
																.add(tk_id);
													}
												}
											} else if (repeat_pos == 4) {
												// Matches on the reminder's weekday each week, at
												// the same time of day.
												if ((past_day_of_week == now_day_of_week)
														&& (past_hour == now_hour)
														&& (past_min == now_min)
														&& (past_sec == now_sec)
														&& (past_am_pm == now_am_pm)) {
													Log.e("SAME",
															"--------------4------------ WEEKLY DAY");
													RecurringData
															.add(tk_id);
												}
											} else if (repeat_pos == 5) {
												// For example, a reminder on the second Tuesday
												// repeats on the second Tuesday of every later month
												// at the same time.
												if ((past_week_of_month == now_week_of_month)
														&& past_day_of_week == now_day_of_week
														&& (past_hour == now_hour)
														&& (past_min == now_min)
														&& (past_sec == now_sec)
														&& (past_am_pm == now_am_pm)) {
													Log.e("SAME",
															"-------------5------------- montly w _ D");
													RecurringData
															.add(tk_id);
												}
											} else if (repeat_pos == 6) {
												// Same day number each month; a reminder on day 31
												// matches only in months that have a 31st.
												if ((past_day_of_month == now_day_of_month)
														&& (past_hour == now_hour)
														&& (past_min == now_min)
														&& (past_sec == now_sec)
														&& (past_am_pm == now_am_pm)) {
													Log.e("SAME",
															"--------------6------------ monthly on day");
													RecurringData
															.add(tk_id);
												}
											} else if (repeat_pos == 7) {
												// Same month and day each year, at the same time of
												// day.
												if ((past_month == now_month)
														&& past_day_of_month == now_day_of_month
														&& (past_hour == now_hour)
														&& (past_min == now_min)
														&& (past_sec == now_sec)
														&& (past_am_pm == now_am_pm)) {
													Log.e("SAME",
															"------------7-------------- yearly on month on day");
													RecurringData
															.add(tk_id);
												}
											} else if (repeat_pos == 8) {
												// The interval and weekday columns of the repeat row
												// are read only for position 8.
												int R_days_repeat = cgtK
														.getInt(cgtK
																.getColumnIndex("days_repeat"));
												int R_weeks_repeat = cgtK
														.getInt(cgtK
																.getColumnIndex("weeks_repeat"));
												int R_week_sun = cgtK.getInt(cgtK
														.getColumnIndex("week_sun"));
												int R_week_mon = cgtK.getInt(cgtK
														.getColumnIndex("week_mon"));
												int R_week_tue = cgtK.getInt(cgtK
														.getColumnIndex("week_tue"));
												int R_week_wed = cgtK.getInt(cgtK
														.getColumnIndex("week_wed"));
												int R_week_thu = cgtK.getInt(cgtK
														.getColumnIndex("week_thu"));
												int R_week_fri = cgtK.getInt(cgtK
														.getColumnIndex("week_fri"));
												int R_week_sat = cgtK.getInt(cgtK
														.getColumnIndex("week_sat"));
												int R_months_repeat = cgtK
														.getInt(cgtK
																.getColumnIndex("months_repeat"));
												int R_month_day = cgtK.getInt(cgtK
														.getColumnIndex("month_day"));
												int R_month_week = cgtK
														.getInt(cgtK
																.getColumnIndex("month_week"));
												// Joda counts whole units elapsed from the reminder
												// to now, truncated; for example, 13 days elapsed
												// give days 13 and weeks 1.
												int days = Days
														.daysBetween(
																new DateTime(
																		past_setted
																				.getTime()),
																new DateTime(
																		now_setting
																				.getTime()))
														.getDays();
												int weeks = Weeks
														.weeksBetween(
																new DateTime(
																		past_setted
																				.getTime()),
																new DateTime(
																		now_setting
																				.getTime()))
														.getWeeks();
												int months = Months
														.monthsBetween(
																new DateTime(
																		past_setted
																				.getTime()),
																new DateTime(
																		now_setting
																				.getTime()))
														.getMonths();

												// Repeat 8D .. 8M...8W
												if (R_days_repeat != 0) {
													// ... repeat for days
													if ((days % R_days_repeat) == 0) {
														// For example, with R 3 and a reminder three days
														// back at 09:00:00, days is 3, 3 % 3 is 0, and the
														// task matches at 09:00:00. Intervals go by
														// precedence: days_repeat first, weeks only when it
														// is 0, months only when both are 0.
														if ((past_hour == now_hour)
																&& (past_min == now_min)
																&& (past_sec == now_sec)
																&& (past_am_pm == now_am_pm)) {
															Log.e("SAME",
																	"------------8 D-------------- "
																			+ R_days_repeat
																			+ " days");
															RecurringData
																	.add(tk_id);
														}
													}
												} else if (R_weeks_repeat != 0) {
													// weeks counts whole weeks since the reminder. Take
													// weeks_repeat 2, a Monday reminder and flags for
													// Monday and Wednesday: that Wednesday matches
													// (weeks 0), the next Wednesday does not (weeks 1),
													// and the Monday after that does (weeks 2).
													if ((weeks % R_weeks_repeat) == 0) {
														// Only today's weekday can pass its test, so the id
														// is added at most once.
														boolean weekdayMatched = false;
														// sun
														if ((R_week_sun != 0)
																&& (now_day_of_week == Calendar.SUNDAY)) {
															if ((past_hour == now_hour)
																	&& (past_min == now_min)
																	&& (past_sec == now_sec)
																	&& (past_am_pm == now_am_pm)) {
																Log.e("SAME",
																		"------------8 W Sun-------------- "
																				+ R_week_sun
																				+ " weeks");
																weekdayMatched = true;
															}
														}
														// mon
														if ((R_week_mon != 0)
																&& (now_day_of_week == Calendar.MONDAY)) {
															if ((past_hour == now_hour)
																	&& (past_min == now_min)
																	&& (past_sec == now_sec)
																	&& (past_am_pm == now_am_pm)) {
																Log.e("SAME",
																		"------------8 W Mon-------------- "
																				+ R_week_sun
																				+ " weeks");
																weekdayMatched = true;
															}
														}
														// tue
														if ((R_week_tue != 0)
																&& (now_day_of_week == Calendar.TUESDAY)) {
															if ((past_hour == now_hour)
																	&& (past_min == now_min)
																	&& (past_sec == now_sec)
																	&& (past_am_pm == now_am_pm)) {
																Log.e("SAME",
																		"------------8 W Tue-------------- "
																				+ R_week_sun
																				+ " weeks");
																weekdayMatched = true;
															}
														}

														// wed
														if ((R_week_wed != 0)
																&& (now_day_of_week == Calendar.WEDNESDAY)) {
															if ((past_hour == now_hour)
																	&& (past_min == now_min)
																	&& (past_sec == now_sec)
																	&& (past_am_pm == now_am_pm)) {
																Log.e("SAME",
																		"------------8 W Wed-------------- "
																				+ R_week_sun
																				+ " weeks");
																weekdayMatched = true;
															}
														}

														// thu
														if ((R_week_thu != 0)
																&& (now_day_of_week == Calendar.THURSDAY)) {
															if ((past_hour == now_hour)
																	&& (past_min == now_min)
																	&& (past_sec == now_sec)
																	&& (past_am_pm == now_am_pm)) {
																Log.e("SAME",
																		"------------8 W Thu-------------- "
																				+ R_week_sun
																				+ " weeks");
																weekdayMatched = true;
															}
														}
														// fri
														if ((R_week_fri != 0)
																&& (now_day_of_week == Calendar.FRIDAY)) {
															if ((past_hour == now_hour)
																	&& (past_min == now_min)
																	&& (past_sec == now_sec)
																	&& (past_am_pm == now_am_pm)) {
																Log.e("SAME",
																		"------------8 W Fri-------------- "
																				+ R_week_sun
																				+ " weeks");
																weekdayMatched = true;
															}
														}
														// sat
														if ((R_week_sat != 0)
																&& (now_day_of_week == Calendar.SATURDAY)) {
															if ((past_hour == now_hour)
																	&& (past_min == now_min)
																	&& (past_sec == now_sec)
																	&& (past_am_pm == now_am_pm)) {
																Log.e("SAME",
																		"------------8 W Sat-------------- "
																				+ R_week_sun
																				+ " weeks");
																weekdayMatched = true;
															}
														}
														if (weekdayMatched) {
															RecurringData
																	.add(tk_id);
														}
													}
												} else if (R_months_repeat != 0) {
													// If month_day is set, the day number is compared.
													// Otherwise, if month_week is set, the weekday and
													// its ordinal in the month are compared. With both
													// 0, the task never matches.
													if ((months % R_months_repeat) == 0) {
														if (R_month_day != 0) {
															if ((past_day_of_month == now_day_of_month)
																	&& (past_hour == now_hour)
																	&& (past_min == now_min)
																	&& (past_sec == now_sec)
																	&& (past_am_pm == now_am_pm)) {

																Log.e("SAME",
																		"------------8 M-------------- "
																				+ R_months_repeat
																				+ " "
																				+ "| day "
																				+ past_day_of_month
																				+ " of month");
																RecurringData
																		.add(tk_id);
															}
														} else if (R_month_week != 0) {
															if ((past_week_of_month == now_week_of_month)
																	&& past_day_of_week == now_day_of_week
																	&& (past_hour == now_hour)
																	&& (past_min == now_min)
																	&& (past_sec == now_sec)
																	&& (past_am_pm == now_am_pm)) {
																Log.e("SAME",
																		"------------8 M-------------- "
																				+ R_months_repeat
																				+ " "
																				+ "| week "
																				+ past_day_of_month
																				+ " of month");
																RecurringData
																		.add(tk_id);
															}
														}
													}
												}

											}

										}
										System.out.println();
									} while (cgtK.moveToNext());
								}
							}
							cgtK.close();
							// One notification covers every id collected this pass; clearing
							// afterwards keeps ids from carrying into the next second.
							if (RecurringData.size() > 0)
								Show_recurring_task_event(RecurringData);
							RecurringData.clear();
						}
					} else
						notificationManager.cancel(NFT);
					try {
						// One check at the start of each second, so no second is skipped; the loop
						// ends at the first check after started turns false.
						Thread.sleep(1000 - System.currentTimeMillis() % 1000);
					} catch (InterruptedException e) {
						Log.e(DEBUG_TAG, "Interrupted", e);
					}
				}
			}
		});
		clockThread.run();
	}

	/**
	 * Posts the recurring notice under NFT. Sound, vibration and lights follow the same three
	 * preferences as Show_current_task_event, and a tap opens RecurringRemainderActivity with the
	 * ids.
	 */
	private void Show_recurring_task_event(List<String> Data) {
		Notification notification = new Notification(
				R.drawable.notity_icon_16, getString(R.string.app_name),
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// An empty value means no sound; otherwise it is parsed as a URI and played on the
		// notification stream.
		String ringtone = preferences.getString(
				"notification_sound_preference", "");
		if (ringtone.length() > 0) {
			notification.sound = Uri.parse(ringtone);
			notification.audioStreamType = AudioManager.STREAM_NOTIFICATION;
		}
		boolean useVibrator = preferences.getBoolean(
				"notification_vibration_checkbox_preference", false);
		if (useVibrator) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		// "off", the default, leaves the lights off. Any other value must be a color string that
		// Color.parseColor accepts, such as #FF0000, and the LED then blinks 300 ms on and 1000 ms
		// off.
		String current_led_listValue = preferences.getString(
				"notification_led_checkbox_preference", "off");
		if (!current_led_listValue.equals("off")) {
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.ledARGB = Color.parseColor(current_led_listValue);
			notification.ledOnMS = 300;
			notification.ledOffMS = 1000;
		}

		// RemoteViews
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notify_clear);
		contentView.setTextViewText(R.id.notification_title, "Recurring GoTasks");
		String mgs = "You have ";
		// Example: three ids read "You have 3 recurring dues to complete, Touch to see all
		// recurring dues."
		if (Data.size() == 1) {
			mgs += "a recurring due";
		} else
			mgs += Data.size() + " recurring dues";
		mgs += " to complete, Touch to see all recurring dues.";
		contentView.setTextViewText(R.id.notification_text, mgs);
		notification.contentView = contentView;

		Intent notificationIntent = new Intent(RemainderService.this,
				RecurringRemainderActivity.class);
		// The ids are handed to RecurringRemainderActivity as the "data" extra, as a copy: the
		// clock clears Data right after this.
		notificationIntent.putExtra("data", new ArrayList<String>(Data));
		// FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this call's extras, so
		// a tap shows the latest ids rather than those of an earlier notice.
		PendingIntent contentIntent = PendingIntent.getActivity(
				RemainderService.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.contentIntent = contentIntent;
		notificationManager.notify(NFT, notification);
	}

	/**
	 * Whole days from d1 to d2, truncated toward zero: 36 hours give 1, and d2 before d1 gives a
	 * negative count. Only elapsed milliseconds count, not calendar days.
	 */
	public int daysBetween(Date d1, Date d2) {
		return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
	}

	/**
	 * Posts the due notice under NFT with the number of tasks due this second; a tap opens
	 * RemainderActivity.
	 */
	protected void Show_current_task_event(int cnt) {
		Notification notification = new Notification(
				R.drawable.notity_icon_16, getString(R.string.app_name),
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		String ringtone = preferences.getString(
				"notification_sound_preference", "");
		if (ringtone.length() > 0) {
			notification.sound = Uri.parse(ringtone);
			notification.audioStreamType = AudioManager.STREAM_NOTIFICATION;
		}
		boolean useVibrator = preferences.getBoolean(
				"notification_vibration_checkbox_preference", false);
		if (useVibrator) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		String current_led_listValue = preferences.getString(
				"notification_led_checkbox_preference", "off");
		if (!current_led_listValue.equals("off")) {
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.ledARGB = Color.parseColor(current_led_listValue);
			notification.ledOnMS = 300;
			notification.ledOffMS = 1000;
		}

		// RemoteViews
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notify_clear);
		contentView.setTextViewText(R.id.notification_title, "GoTasks");
		String mgs = "You have ";
		// Example: cnt 2 reads "You have 2 dues to complete, Touch to see all dues."
		if (cnt == 1) {
			mgs += "a due";
		} else
			mgs += cnt + " dues";
		mgs += " to complete, Touch to see all dues.";
		contentView.setTextViewText(R.id.notification_text, mgs);
		notification.contentView = contentView;

		Intent notificationIntent  = new Intent(this, RemainderActivity.class);
		// Flags 0 return an existing matching PendingIntent unchanged; this intent carries no
		// extras, so the reused one opens the same screen.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification.contentIntent = contentIntent;
		notificationManager.notify(NFT, notification);
	}
}
