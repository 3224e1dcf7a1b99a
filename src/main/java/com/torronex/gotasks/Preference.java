/*
 * Settings screen that loads the preference XML, shows summaries for its list preferences, and
 * records the state of five checkboxes plus the week-start, LED and theme lists. onCreate saves
 * the starting values into the pre_ fields and wires the change listeners. onBackPressed, also
 * reached from the action bar, reads the same controls into the new_ fields. If everything matches
 * it just finishes; otherwise it writes the "ini" flag and restarts Main. Picking a theme sets
 * Utils.THEME and recreates this screen, and toggling the reminder checkbox starts or stops the
 * hourly reminder alarm.
 */
package com.torronex.gotasks;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torronex.util.Utils;

@SuppressWarnings("deprecation")
public class Preference extends SherlockPreferenceActivity {

	ListPreference theme_list;
	RingtonePreference RingTone;
	ListPreference week_start_list;
	ListPreference led_list;
	ListPreference remainder_list;

	/**
	 * Created once in onCreate and only committed later by savePreferences, which is why the
	 * CommitPrefEdits lint warning is suppressed on onCreate.
	 */
	SharedPreferences.Editor editor;

	CheckBoxPreference confrimation_checkbox;
	CheckBoxPreference signature_checkbox;
	CheckBoxPreference notification_checkbox;
	CheckBoxPreference vibration_checkbox;
	CheckBoxPreference remainder_checkbox;

	/**
	 * Each pre_/new_ pair holds one setting as it was in onCreate and as it is in onBackPressed.
	 * Checkboxes are stored as the strings "checked" or "not checked" so every pair compares with
	 * equals.
	 */
	String pre_ask, new_ask;
	String pre_sign, new_sign;
	String pre_remi, new_remi;
	String pre_not, new_not;
	String pre_vib, new_vib;
	String pre_thems, new_thems;
	String pre_week, new_week;
	String pre_led, new_led;

	@SuppressLint("CommitPrefEdits")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate so the style in Utils.THEME, set by the theme listener
		// just before it recreates this screen, applies to every view built here.
		setTheme(Utils.THEME);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		editor = prefs.edit();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		theme_list = (ListPreference) findPreference("theme_list_preference");
		week_start_list = (ListPreference) findPreference("week_list_preference");
		led_list = (ListPreference) findPreference("notification_led_checkbox_preference");
		signature_checkbox = (CheckBoxPreference) findPreference("signature_checkbox_preference");
		confrimation_checkbox = (CheckBoxPreference) findPreference("delete_confrimation_checkbox_preference");
		remainder_checkbox = (CheckBoxPreference) findPreference("parent_remainder_notification_checkbox_preference");
		notification_checkbox = (CheckBoxPreference) findPreference("parent_notification_checkbox_preference");
		vibration_checkbox = (CheckBoxPreference) findPreference("notification_vibration_checkbox_preference");

		// Starting state of the five checkboxes; onBackPressed builds the same strings from the
		// same controls and compares them pair by pair.
		if (confrimation_checkbox.isChecked()) {
			pre_ask = "checked";
		} else
			pre_ask = "not checked";
		if (signature_checkbox.isChecked()) {
			pre_sign = "checked";
		} else
			pre_sign = "not checked";
		if (remainder_checkbox.isChecked()) {
			pre_remi = "checked";
		} else
			pre_remi = "not checked";
		if (notification_checkbox.isChecked()) {
			pre_not = "checked";
		} else
			pre_not = "not checked";
		if (vibration_checkbox.isChecked()) {
			pre_vib = "checked";
		} else
			pre_vib = "not checked";

		// onBackPressed compares the theme against Main.theme_name, not pre_thems, so this is the
		// baseline for detecting a theme change. It is taken only when Main has none: the screen
		// reopened by a theme change must keep the theme Main still shows.
		if (Main.theme_name == null)
			Main.theme_name = theme_list.getValue();

		Log.v("pre_ask", "" + pre_ask);
		Log.v("pre_sign", "" + pre_sign);
		Log.v("pre_remi", "" + pre_remi);
		Log.v("pre_not", "" + pre_not);
		Log.v("pre_vib", "" + pre_vib);

		String currentValue = theme_list.getValue();

		// No theme saved yet: store the second entry value so the summary lookup below gets a
		// valid index. pre_thems is assigned again after the listener is set, so that later
		// assignment is the one that counts.
		if (currentValue == null) {
			/* Get the entries/values lists and use the second one */
			theme_list.setValue((String) theme_list.getEntryValues()[1]);
			currentValue = theme_list.getValue();
			pre_thems = theme_list.getValue();
		}
		updateThemeListSummary(currentValue);

		theme_list.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
				// The index of the chosen value picks the style: 0 is Holo_Theme, 1 is
				// Holo_Theme_Light, 2 is Holo_Theme_Light_DarkActionBar. Any other index leaves
				// Utils.THEME as it was.
				int index = theme_list.findIndexOfValue(newValue.toString());
				if (index == 0) {
					Utils.THEME = R.style.Holo_Theme;
					new_thems = theme_list.getValue();
					Main.theme_name = new_thems;
				} else if (index == 1) {
					Utils.THEME = R.style.Holo_Theme_Light;
					new_thems = theme_list.getValue();
					Main.theme_name = new_thems;
				} else if (index == 2) {
					Utils.THEME = R.style.Holo_Theme_Light_DarkActionBar;
					new_thems = theme_list.getValue();
					Main.theme_name = new_thems;
				}
				// Restarting with this activity's own intent runs onCreate again, whose setTheme
				// call applies the new Utils.THEME. Returning true lets the chosen value be
				// stored.
				finish();
				startActivity(getIntent());
				return true;
			}
		});
		pre_thems = theme_list.getValue();

		String current_week_start_listValue = week_start_list.getValue();
		pre_week = week_start_list.getValue();
		String current_led_listValue = led_list.getValue();
		pre_led = led_list.getValue();
		// An unset week start falls back to the first entry value, and pre_week is taken again so
		// a default written here does not count as a user change.
		if (current_week_start_listValue == null) {
			/* Get the entries/values lists and use the first one */
			week_start_list.setValue((String) week_start_list.getEntryValues()[0]);
			current_week_start_listValue = week_start_list.getValue();
			pre_week = week_start_list.getValue();

		}
		updateWeekListSummary(current_week_start_listValue);
		week_start_list.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {

				updateWeekListSummary(newValue.toString());
				return true;
			}
		});
		RingTone = (RingtonePreference) findPreference("notification_sound_preference");
		RingTone.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {

				// The ringtone preference hands over its new value as a URI string, which is
				// parsed and used to refresh the summary.
				updateRingtoneSummary((RingtonePreference) preference, Uri.parse((String) newValue));
				return true;
			}
		});

		// Same first-entry fallback as the week list, with pre_led taken again for the same
		// reason.
		if (current_led_listValue == null) {
			/* Get the entries/values lists and use the first one */
			led_list.setValue((String) led_list.getEntryValues()[0]);
			current_led_listValue = led_list.getValue();
			pre_led = led_list.getValue();

		}
		updateLEDSummary(current_led_listValue);
		led_list.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {

				updateLEDSummary(newValue.toString());
				return true;
			}
		});

		// A click listener rather than a change listener: the framework toggles the checkbox
		// before calling it, so the listener reads the new state.
		remainder_checkbox.setOnPreferenceClickListener(chkboxListener);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both the home button and item id 0 go through onBackPressed, so the change check and the
		// Main restart run for them too.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case 0:
			onBackPressed();
			break;
		}
		return false;
	}

	/**
	 * Replaces the default back behaviour: super is never called, so what happens on leaving
	 * depends only on the branch below.
	 */
	@Override
	public void onBackPressed() {

		if (confrimation_checkbox.isChecked()) {
			new_ask = "checked";
		} else
			new_ask = "not checked";
		if (signature_checkbox.isChecked()) {
			new_sign = "checked";
		} else
			new_sign = "not checked";
		if (remainder_checkbox.isChecked()) {
			new_remi = "checked";
		} else
			new_remi = "not checked";
		if (notification_checkbox.isChecked()) {
			new_not = "checked";
		} else
			new_not = "not checked";
		if (vibration_checkbox.isChecked()) {
			new_vib = "checked";
		} else
			new_vib = "not checked";

		new_week = week_start_list.getValue();
		new_led = led_list.getValue();
		new_thems = theme_list.getValue();

		Log.v("new_thems--", "" + new_thems);
		Log.v("Main.theme_name--", "" + Main.theme_name);

		Log.v("new_ask", "" + new_ask);
		Log.v("new_sign", "" + new_sign);
		Log.v("new_remi", "" + new_remi);
		Log.v("new_not", "" + new_not);
		Log.v("new_vib", "" + new_vib);

		// The theme is compared with Main.theme_name, not pre_thems. Example: if only vibration is
		// switched off, pre_vib "checked" differs from new_vib "not checked", so the else branch
		// runs.
		if (new_thems.equals(Main.theme_name) && pre_ask.equals(new_ask) && pre_sign.equals(new_sign)
				&& pre_week.equals(new_week) && pre_led.equals(new_led) && pre_remi.equals(new_remi)
				&& pre_not.equals(new_not) && pre_vib.equals(new_vib)) {

			finish();
		} else {
			// Writes "ini" = true before Main starts. If Main is already in the task, CLEAR_TOP
			// removes the activities above it, this screen among them.
			savePreferences("ini", true);
			Intent i = new Intent(Preference.this, Main.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}

	}

	private OnPreferenceClickListener chkboxListener = new OnPreferenceClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public boolean onPreferenceClick(android.preference.Preference preference) {

			CheckBoxPreference chk = (CheckBoxPreference) preference;
			// Checking the box passes false to setStatus, which schedules the alarm; unchecking
			// passes true, which cancels it.
			setStatus(findPreference("parent_remainder_notification_checkbox_preference"), !chk.isChecked());

			return true;
		}
	};

	/**
	 * The value must be one of the list's entry values. Otherwise findIndexOfValue returns -1 and
	 * the entries lookup throws. The summary shows the label at the same index as the value.
	 */
	private void updateThemeListSummary(String newValue) {
		int index = theme_list.findIndexOfValue(newValue);

		CharSequence entry = theme_list.getEntries()[index];
		theme_list.setSummary(entry);
		theme_list.setDefaultValue(entry);
	}

	/**
	 * Same lookup as updateThemeListSummary, with the same rule that the value must be a known
	 * entry value.
	 */
	private void updateWeekListSummary(String newValue) {
		int index = week_start_list.findIndexOfValue(newValue);

		CharSequence entry = week_start_list.getEntries()[index];
		week_start_list.setSummary(entry);
		week_start_list.setDefaultValue(entry);
	}

	private void updateRemainderListSummary(String newValue) {
		int index = remainder_list.findIndexOfValue(newValue);

		CharSequence entry = remainder_list.getEntries()[index];
		remainder_list.setSummary(entry);
		remainder_list.setDefaultValue(entry);
	}

	/**
	 * getRingtone gives null when the URI resolves to no ringtone, and the summary then reads
	 * Silent.
	 */
	private void updateRingtoneSummary(RingtonePreference preference, Uri ringtoneUri) {

		Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);

		if (ringtone != null) {
			preference.setSummary(ringtone.getTitle(this));
		} else {
			preference.setSummary("Silent");
		}
	}

	/**
	 * Same index lookup as the other list summaries, applied to the LED list.
	 */
	private void updateLEDSummary(String newValue) {
		int index = led_list.findIndexOfValue(newValue);

		CharSequence entry = led_list.getEntries()[index];
		led_list.setSummary(entry);
		led_list.setDefaultValue(entry);
	}

	@SuppressWarnings("deprecation")
	private void setStatus(android.preference.Preference pref, boolean stats) {
		if (!stats) {
			RemainderReceiver.ScheduleAlarms(this);
		} else {
			RemainderReceiver.StopScheduleAlarms(this);
		}
	}

	/**
	 * commit writes synchronously, so the flag is stored before onBackPressed starts Main.
	 */
	private void savePreferences(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}
}
