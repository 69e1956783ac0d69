/*
 * getValue and setValue do all the work. getString, putString, put and the long accessors only
 * delegate to them, and every value is stored as text, so a long written with putLong is read back
 * by parsing it.
 */
package com.zalderia.blueprint.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalderia.blueprint.storage.wrapper.ISQLiteDatabase2;

/**
 * Key/value settings kept in the _setting (key, value) table of the given database. Every getter
 * and setter below reads and writes the same rows.
 */
public class SettingDBWrapper {

	public static final String TABLE = "_setting";

	public ISQLiteDatabase2 database;

	public SettingDBWrapper(ISQLiteDatabase2 database) {
		this.database = database;
	}

	/**
	 * Returns defValue when the key has no row.
	 */
	public String getValue(String key, String defValue) {
		Cursor c = database.query(TABLE, new String[]{"value"}, "key = ?", new String[]{key}, null, null, null);
		try {
			// A row whose value column is null returns null here, not defValue; defValue only
			// covers a missing row.
			return c.moveToFirst() ? c.getString(0) : defValue;
		} finally {
			DBUtil.closeCursor(c);
		}
	}

	/**
	 * Inserts or replaces the row of key.
	 */
	public void setValue(String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put("key", key);
		cv.put("value", value);
		// Replacement relies on key being the primary key of _setting, which is how
		// AppDbOpenHelper creates it.
		database.insert(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void remove(String key) {
		database.delete(TABLE, "key = ?", new String[]{key});
	}

	public String getString(String key, String defValue) {
		return getValue(key, defValue);
	}

	public void putString(String key, String value) {
		setValue(key, value);
	}

	public void put(String key, String value) {
		setValue(key, value);
	}

	/**
	 * Returns defValue when the key has no row or its value is not a number.
	 */
	public long getLong(String key, long defValue) {
		String value = getValue(key, null);
		if (value == null) {
			return defValue;
		}
		try {
			// Example: "42" gives 42, while "4.2" or " 42" fail to parse and give defValue.
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public void putLong(String key, long value) {
		setValue(key, String.valueOf(value));
	}

}
