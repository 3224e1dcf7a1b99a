package com.torronex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.torronex.gotasks.R;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/*
 * The class for handling sqlite data's
 */

public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "GoTasksHPSoft.db";
	SQLiteDatabase db;
	protected Context context;

	/** Initializes a new instance of DatabaseHelper class. */
	public DatabaseHelper(Context context, int version) {
		// The callers pass the app's versionCode, but the schema has one version, 1, so an app
		// update keeps the stored tables.
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
	}

	@SuppressLint("ShowToast")
	@Override
	public void onCreate(SQLiteDatabase db) {

		try {
			// The schema lives in a raw XML resource. The text of each <statement> element is
			// executed in document order. On failure a toast shows the error, and statements
			// already executed stay applied.
			InputStream raw = context.getResources().openRawResource(R.raw.sql);
			NodeList statements = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(raw, null)
					.getElementsByTagName("statement");
			for (int i = 0; i < statements.getLength(); i++) {
				String s = statements.item(i).getChildNodes().item(0).getNodeValue();
				db.execSQL(s);
			}
		} catch (Throwable t) {
			Toast.makeText(context, t.toString(), 50000).show();
		}
	}

	/**
	 * On upgrade of the db
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


		// A schema version change drops all six tables and rebuilds them, so all locally stored
		// data is lost.
		db.execSQL("DROP TABLE IF EXISTS gotasks_tasks");

		db.execSQL("DROP TABLE IF EXISTS processtask_data");

		db.execSQL("DROP TABLE IF EXISTS old_new_id");

		db.execSQL("DROP TABLE IF EXISTS random_google_ids");

		db.execSQL("DROP TABLE IF EXISTS notifications_tasks");
		
		db.execSQL("DROP TABLE IF EXISTS gotasks_tasks_repeat");

		onCreate(db);
	}


}
