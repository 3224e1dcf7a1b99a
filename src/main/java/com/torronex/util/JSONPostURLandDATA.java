/*
 * Posts a JSON body over HTTPS to a fixed URL on a background thread and parses the reply as a
 * JSONObject. Failures never escape. Instead the result becomes a one-field object whose status
 * text tells a connection failure from an unparseable reply. onPostExecute does nothing, so the
 * result is reached only through get() or an override.
 */
package com.torronex.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONPostURLandDATA extends AsyncTask<String, Void, JSONObject> {

	/**
	 * Must be an https URL: for http, the cast to HttpsURLConnection throws ClassCastException,
	 * which the last catch turns into the connection-error status.
	 */
	String url;
	/**
	 * Sent via toString(), so a JSONObject or a ready JSON string both work.
	 */
	Object JSONdata;

	public JSONPostURLandDATA(String url, Object jSONdata) {
		this.url = url;
		JSONdata = jSONdata;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONObject doInBackground(String... args) {

		JSONObject jObjOut = null;

		HttpsURLConnection conn = null;

		try {
			URL url1 = new URL(url);
			conn = (HttpsURLConnection) url1.openConnection();
			conn.setInstanceFollowRedirects(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setUseCaches(false);

			conn.setDoInput(true);
			conn.setDoOutput(true);

			DataOutputStream writer = new DataOutputStream(
					conn.getOutputStream());
			// The body goes as UTF-8, the encoding of JSON, so every character arrives intact.
			writer.write(JSONdata.toString().getBytes("UTF-8"));

			writer.flush();
			writer.close();

			// For a 4xx or 5xx status this throws IOException, so a server error reply becomes the
			// connection-error status, not its body.
			InputStream is = conn.getInputStream();
			// Lines are concatenated without separators, using the platform default charset.
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));

			String line;
			StringBuffer response = new StringBuffer();
			while ((line = rd.readLine()) != null) {
				response.append(line);
			}

			rd.close();

			// A reply that is not a JSON object, such as an array or an empty body, throws
			// JSONException and yields the "Error in getting data" status.
			jObjOut = new JSONObject(response.toString());
		} catch (MalformedURLException e) {
			e.printStackTrace();
			try {
				jObjOut = new JSONObject("{\"status\":\"Error in http connection\"}");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
			try {
				jObjOut = new JSONObject("{\"status\":\"Error in http connection\"}");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				jObjOut = new JSONObject("{\"status\":\"Error in getting data\"}");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				jObjOut = new JSONObject("{\"status\":\"Error in http connection\"}");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} finally {
			// Runs on every path, including after the error statuses are built.
			if (conn != null) {
				conn.disconnect();
			}
		}

		return jObjOut;

	}

	@Override
	protected void onPostExecute(JSONObject json) {
	}
}
