/*
 * Holds process-wide static settings (tab, theme, shortcut position, flags and action strings) and
 * small helpers: a connectivity check, a theme switch that restarts an activity, and a
 * raw-resource text reader. The static fields are shared mutable state and reset to their initial
 * values when the process restarts.
 */
package com.torronex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.torronex.gotasks.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/*
 * Utils class
 */

public class Utils {
	// Selected Tab position
	public static int Account_Pos = 0;

	// Selected Theme
	public static int THEME = R.style.Holo_Theme_Light;

	// Selected Short cut Position
	public static int SHORT_POSITION = 0;

	public static boolean show_time_alert = false;

	public static int NOTIFICATION_ID_FOREGROUND = 0;

	public static final String RemainderStart = "Gotasks.RemainderStart";
	public static final String RemainderStop = "Gotasks.RemainderStop";

	@SuppressWarnings("deprecation")
	public static boolean connectivity(Context c) {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;
		ConnectivityManager connec = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			NetworkInfo wifi = connec
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = connec
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (wifi.isConnected() || mobile.isConnected()) {
				haveConnectedWifi = true;
				haveConnectedMobile = true;
			} else if (mobile.isConnected()) {
				haveConnectedMobile = true;
			} else if (wifi.isConnected()) {
				haveConnectedWifi = true;
			} else if (!wifi.isConnected() && !mobile.isConnected()) {
				haveConnectedWifi = false;
				haveConnectedMobile = false;
			}
		} catch (NullPointerException e) {
			Log.d("ConStatus", "No Active Connection");
		}
		if (haveConnectedWifi || haveConnectedMobile) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The chosen theme travels to the new instance only through the static field. It is not saved,
	 * so it is lost when the process restarts.
	 */
	public static void changeToTheme(Activity activity, int Theme) {
		Utils.THEME = Theme;
		activity.finish();
		activity.startActivity(new Intent(activity, activity.getClass()));
	}

	/*
	 * Read the text from raw data
	 */
	String readTextFromRawResource(Context cxt, int resourceid,
			boolean preserveLineBreaks) {
		String license = "";

		Resources resources = cxt.getResources();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				resources.openRawResource(resourceid)));

		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = in.readLine()) != null) {
				if (TextUtils.isEmpty(line)) {
					// Preserve paragraph spacing.
					sb.append("\n\n");
				} else {
					sb.append(line);
					if (preserveLineBreaks) {
						sb.append("\n");
					} else {
						sb.append(" ");
					}
				}
			}
			license = sb.toString();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return license;
	}

}
