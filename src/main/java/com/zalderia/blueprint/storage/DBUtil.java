/*
 * Converts between SQLite rows and org.json values and provides small schema helpers. On the write
 * side, insertJson and updateJson read the table's columns, keep only JSON keys that name a
 * column, and convert each value by type in putValue. Nested JSON objects and arrays are stored as
 * UTF-8 blobs. On the read side, cursorToJson turns a row into a JSONObject, skipping _id and
 * parsing blobs back into JSON; cursorToJsonArray and queryToJsonArray collect many rows. The rest
 * lists, drops or deletes tables and database files.
 */
package com.zalderia.blueprint.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.zalderia.blueprint.storage.wrapper.ISQLiteDatabase2;
import com.zalderia.blueprint.storage.wrapper.SQLException;
import com.zalderia.blueprint.util.CollectionUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.IoUtils;
import com.zalderia.blueprint.util.LogUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBUtil {
	/**
	 * Columns left out of cursorToJson output; isIdColumn matches them by exact, case-sensitive
	 * name.
	 */
	public static final String[] idColumns = { "_id" };

	public static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	public static long insertJson(ISQLiteDatabase2 db, String tableName, JSONObject json, int conflictAlgorithm) throws SQLException {
		ContentValues contentValues = new ContentValues();

		// A table with no columns, such as one that does not exist, yields an empty list, so the
		// call returns 0 without writing.
		List<String> columnNames = getTableColumns(db, tableName);
		if (CollectionUtil.isEmpty(columnNames)) {
			return 0;
		}

		fillValuesForColumns(json, contentValues, columnNames);

		return db.insert(tableName, null, contentValues, conflictAlgorithm);
	}

	public static int updateJson(ISQLiteDatabase2 db, String tableName, JSONObject json, String whereClause, String[] whereArgs) {
		ContentValues contentValues = new ContentValues();

		List<String> columnNames = getTableColumns(db, tableName);
		if (CollectionUtil.isEmpty(columnNames)) {
			return 0;
		}

		fillValuesForColumns(json, contentValues, columnNames);

		return db.update(tableName, contentValues, whereClause, whereArgs);
	}

	public static Object decodeJsonBlob(byte[] blob) throws JSONException, UnsupportedEncodingException {
		if (blob == null || blob.length == 0) {
			return null;
		}
		// Only the first character decides the type: "[1,2]" gives a JSONArray, {"a":1} gives a
		// JSONObject, and "abc" gives null, so cursorToJson leaves that column out. Malformed JSON
		// after a bracket throws JSONException.
		String str = new String(blob, "utf-8");
		char firstChar = str.charAt(0);
		if (firstChar == '[') {
			return new JSONArray(str);
		} else if (firstChar == '{') {
			return new JSONObject(str);
		}
		return null;
	}

	public static JSONObject cursorToJson(Cursor cursor) throws JSONException, UnsupportedEncodingException {
		JSONObject result = new JSONObject();

		int columnCount = cursor.getColumnCount();

		for (int i = 0; i < columnCount; i++) {
			String columnName = cursor.getColumnName(i);
			if (isIdColumn(columnName)) {
				continue;
			}
			int type = cursor.getType(i);

			// NULL columns match no case, so they are left out of the row object, just like _id.
			switch (type) {
			case Cursor.FIELD_TYPE_BLOB:
				Object obj = decodeJsonBlob(cursor.getBlob(i));
				if (obj != null) {
					result.put(columnName, obj);
				}
				break;
			case Cursor.FIELD_TYPE_FLOAT:
				result.put(columnName, cursor.getDouble(i));
				break;
			case Cursor.FIELD_TYPE_INTEGER:
				result.put(columnName, cursor.getLong(i));
				break;
			case Cursor.FIELD_TYPE_STRING:
				result.put(columnName, cursor.getString(i));
				break;
			}
		}

		return result;
	}

	public static JSONArray cursorToJsonArray(Cursor cursor) throws UnsupportedEncodingException, JSONException {
		JSONArray result = new JSONArray();

		// Reading starts from the cursor's current position, so rows already passed are not
		// included; the cursor is not closed here.
		while (cursor.moveToNext()) {
			JSONObject json = cursorToJson(cursor);
			if (json != null) {
				result.put(json);
			}
		}

		return result;
	}

	public static void fillValuesForColumns(JSONObject json, ContentValues contentValues, List<String> columnNames) {
		if (json == null || contentValues == null) {
			return;
		}

		Iterator<String> keys = json.keys();

		// A null column list keeps no keys at all. Example: keys name and extra checked against
		// columns _id and name store only [name].
		Set<String> columnNamesSet = columnNames == null ? new HashSet<String>() : new HashSet<String>(columnNames);
		while (keys.hasNext()) {
			String key = keys.next();

			if (!columnNamesSet.contains(key)) {
				continue;
			}

			try {
				putValue(key, json.get(key), contentValues);
			} catch (JSONException e) {
				ExceptionHandler.getInstance().handleException(e);
			}
		}
	}

	public static void dropAllTables(ISQLiteDatabase2 db) {
		List<String> tables = getUserTableNames(db);

		for (String tableName : tables) {
			db.execSQL(String.format("DROP TABLE '%1$s' ", tableName));
		}
	}

	public static boolean deleteDatabaseFiles(File dbFile) {
		if (dbFile == null) {
			return false;
		}

		// From API level 16 the platform call removes the database and its companion files; on
		// older levels they are deleted by hand below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return SQLiteDatabase.deleteDatabase(dbFile);
		} else {
			List<File> filesToDelete = new LinkedList<File>();

			filesToDelete.add(dbFile);
			filesToDelete.add(new File(dbFile.getPath() + "-journal"));
			filesToDelete.add(new File(dbFile.getPath() + "-shm"));
			filesToDelete.add(new File(dbFile.getPath() + "-wal"));

			File dir = dbFile.getParentFile();

			if (dir != null) {
				// Also collects every file in the same directory whose name starts with the
				// database file name followed by -mj.
				final String prefix = dbFile.getName() + "-mj";
				File[] files = dir.listFiles(new FileFilter() {

					@Override
					public boolean accept(File pathname) {
						return pathname.getName().startsWith(prefix);
					}
				});

				if (files != null) {
					Collections.addAll(filesToDelete, files);
				}
			}

			for (File file : filesToDelete) {
				// Files that do not exist are skipped. The first file that exists but cannot be
				// deleted ends the loop with false, and later files stay in place.
				if (file.exists() && !file.delete()) {
					return false;
				}
			}

			return true;
		}
	}

	public static void putValue(String key, Object obj, ContentValues contentValues) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		// Keys are wrapped in square brackets, SQLite's identifier quoting, so a key such as order
		// becomes the column [order].
		String realKey = "[" + key + "]";
		if (obj == null) {
			// A null value is stored as SQL NULL and matches none of the type checks below.
			contentValues.putNull(realKey);
		}
		if (obj instanceof Long) {
			contentValues.put(realKey, (Long) obj);
		} else if (obj instanceof Float) {
			contentValues.put(realKey, (Float) obj);
		} else if (obj instanceof Double) {
			contentValues.put(realKey, (Double) obj);
		} else if (obj instanceof Integer) {
			contentValues.put(realKey, (Integer) obj);
		} else if (obj instanceof BigInteger) {
			contentValues.put(realKey, ((BigInteger) obj).longValue());
		} else if (obj instanceof BigDecimal) {
			contentValues.put(realKey, ((BigDecimal) obj).doubleValue());
		} else if (obj instanceof Boolean) {
			contentValues.put(realKey, (Boolean) obj);
		} else if (obj instanceof String) {
			contentValues.put(realKey, (String) obj);
		} else if (obj instanceof JSONObject || obj instanceof JSONArray) {
			try {
				contentValues.put(realKey, toUtf8Bytes(obj));
			} catch (UnsupportedEncodingException e) {
				ExceptionHandler.getInstance().handleException(e);
			}
		}
	}

	public static byte[] toUtf8Bytes(Object obj) throws UnsupportedEncodingException {
		return obj.toString().getBytes("utf-8");
	}

	/**
	 * Unlike fillValuesForColumns, every key is copied with no column check, so keys the table
	 * lacks also reach the ContentValues.
	 */
	public static void putAllJson(JSONObject json, ContentValues contentValues) {
		if (json == null || contentValues == null) {
			return;
		}

		Iterator<String> keys = json.keys();

		while (keys.hasNext()) {
			String key = keys.next();
			try {
				putValue(key, json.get(key), contentValues);
			} catch (JSONException e) {
				ExceptionHandler.getInstance().handleException(e);
			}
		}
	}

	public static boolean isIdColumn(String columnName) {
		for (String idColumn : idColumns) {
			if (idColumn.equals(columnName)) {
				return true;
			}
		}

		return false;
	}

	public static SqlWhere toSqlWhere(JSONObject condition) throws JSONException {
		return SqlWhere.parse(condition);
	}

	public static List<String> getTableColumns(ISQLiteDatabase2 db, String tableName) {
		List<String> result = new ArrayList<String>();
		String sql = "PRAGMA table_info(" + tableName + ")";
		Cursor c = db.rawQuery(sql, null);
		try {
			if (c.moveToFirst()) {
				// 第1列为列名
				do {
					String columnName = c.getString(1);
					result.add(columnName);
				} while (c.moveToNext());
			}
		} finally {
			IoUtils.closeCursor(c);
		}
		return result;
	}

	public static boolean tableExists(ISQLiteDatabase2 db, String tableName) {
		Cursor c = null;
		try {
			// Returns true when sqlite_master has at least one entry with this name; type is not
			// filtered, so an index or view with that name also counts.
			c = db.query("sqlite_master", new String[]{"name"}, " name = ? ", new String[]{tableName}, null, null, null);
			return c.moveToNext();
		} catch (Exception ex) {
			throw new com.zalderia.blueprint.storage.wrapper.SQLException();
		} finally {
			closeCursor(c);
		}
	}

	public static Set<String> systemTables = new HashSet<String>();
	static {
		systemTables.add("sqlite_master");
		systemTables.add("android_metadata");
	}

	public static List<String> getUserTableNames(ISQLiteDatabase2 db) {
		List<String> result = new ArrayList<String>();
		Cursor c = null;
		try {
			// Only entries of type table are read, so indexes, views and triggers are left out.
			// sqlite_sequence is excluded by the query, and sqlite_master and android_metadata are
			// excluded by systemTables.
			c = db.query(
					"sqlite_master",
					new String[]{"name"},
					" type = ? and name not in ( 'sqlite_sequence','android_metadata' )",
					new String[]{"table"},
					null,
					null,
					null);
			while (c.moveToNext()) {
				String tableName = c.getString(0);
				if (!systemTables.contains(tableName)) {
					result.add(tableName);
				}
			}
		} catch (Exception e) {
			throw new com.zalderia.blueprint.storage.wrapper.SQLException();
		} finally {
			closeCursor(c);
		}
		return result;
	}

	public static JSONArray queryToJsonArray(ISQLiteDatabase2 db, String sql, String[] selectionArgs) {
		JSONArray result = new JSONArray();
		Cursor cursor = null;

		try {
			// Any failure while querying or converting is logged and swallowed, and the rows read
			// so far are returned, so an error yields a partial or empty array.
			cursor = db.rawQuery(sql, selectionArgs);

			while (cursor.moveToNext()) {
				JSONObject item = cursorToJson(cursor);
				result.put(item);
			}
		} catch (Exception e) {
			LogUtil.warnTaggedWithThrowable("BLUEPRINT", "rawQueryArray", e);
		} finally {
			closeCursor(cursor);
		}

		return result;
	}
}
