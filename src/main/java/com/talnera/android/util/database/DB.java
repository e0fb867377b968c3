package com.talnera.android.util.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talnera.android.presenter.activity.core.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One table of the app's SQLite database, holding rows of text fields by name. The table and its
 * columns are made as rows bring them.
 */
public class DB {

	public static final int READABLE = 0;
	public static final int WRITABLE = 1;

	private static final String DATABASE_NAME = "talnera.db";

	private final String table;
	private final SQLiteOpenHelper helper;
	private final SQLiteDatabase db;

	public DB(String table) {
		this(table, READABLE);
	}

	public DB(String table, int mode) {
		this.table = table;
		helper = new SQLiteOpenHelper(BaseApplication.getContext(), DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		db = mode == WRITABLE ? helper.getWritableDatabase() : helper.getReadableDatabase();
	}

	/**
	 * Adds one row. With addColumns, a missing table or column is made first; without it, a field
	 * the table lacks fails the insert.
	 */
	public long insert(HashMap<String, String> row, boolean addColumns) {
		if (addColumns) {
			if (!tableExists()) {
				db.execSQL("CREATE TABLE \"" + table + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
			}
			ArrayList<String> columns = columns();
			for (String column : row.keySet()) {
				if (!columns.contains(column)) {
					db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + column + "\" TEXT");
				}
			}
		}
		ContentValues values = new ContentValues();
		for (Map.Entry<String, String> field : row.entrySet()) {
			values.put(field.getKey(), field.getValue());
		}
		return db.insertOrThrow("\"" + table + "\"", null, values);
	}

	/**
	 * Deletes the rows that match the where clause, or all rows when it is null.
	 */
	public int delete(String where) {
		if (!tableExists()) return 0;
		return db.delete("\"" + table + "\"", where, null);
	}

	/**
	 * At most limit rows that match the where clause (all when null), in the given order, each as
	 * a map of its fields; none when the table was never made.
	 */
	public ArrayList<HashMap<String, String>> findAll(String where, String orderBy, int limit) {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		if (!tableExists()) return rows;
		Cursor cursor = db.query("\"" + table + "\"", null, where, null, null, null, orderBy, String.valueOf(limit));
		try {
			while (cursor.moveToNext()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					if (!"_id".equals(cursor.getColumnName(i))) {
						row.put(cursor.getColumnName(i), cursor.getString(i));
					}
				}
				rows.add(row);
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	public void close() {
		helper.close();
	}

	private boolean tableExists() {
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { table });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	private ArrayList<String> columns() {
		ArrayList<String> columns = new ArrayList<String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
		try {
			while (cursor.moveToNext()) {
				columns.add(cursor.getString(cursor.getColumnIndex("name")));
			}
		} finally {
			cursor.close();
		}
		return columns;
	}
}
