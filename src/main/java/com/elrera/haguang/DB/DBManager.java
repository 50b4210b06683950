/*
 * Holds one SQLite database named haguang.db in the app's private storage.
 */
package com.elrera.haguang.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 打开应用的本地数据库（没有随应用提供的数据）
 */
public class DBManager {
	private static final String DB_NAME = "haguang.db";

	private final Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
	}

	/**
	 * Must run before getDatabase, which returns null until then, and before closeDatabase.
	 */
	public void openDatabase() {
		database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		database.close();
	}
}
