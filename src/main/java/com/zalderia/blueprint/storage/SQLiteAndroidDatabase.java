/*
 * executeSqlBatch walks the statements in order and hands each one, with its parameters, to
 * executeSql, which chooses a path from the statement's first word. The transaction state lives in
 * the wrapped database, so a BEGIN stays open across the following statements until a COMMIT, END
 * or ROLLBACK statement ends it.
 */
package com.zalderia.blueprint.storage;

import android.database.Cursor;
import android.util.Base64;

import com.zalderia.blueprint.storage.wrapper.ISQLiteDatabase2;
import com.zalderia.blueprint.util.ExceptionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Runs a batch of raw SQL statements from the page (driver "database") and answers one result per
 * statement, in the form of the Cordova SQLite plugins:
 * {type:"success", result:{rows:[..], rowsAffected, insertId}} or {type:"error", result:{code, message}}.
 * Parameters are bound as strings (rawQuery takes no null binding, so a null parameter makes its
 * statement answer an error); a statement that fails does not stop the batch.
 */
public class SQLiteAndroidDatabase {

	public ISQLiteDatabase2 database;

	public SQLiteAndroidDatabase(ISQLiteDatabase2 database) {
		this.database = database;
	}

	/**
	 * Results line up by index with queries. A null queryParams, or one shorter than queries,
	 * becomes that statement's error entry, because the lookup happens inside the inner try.
	 */
	public JSONArray executeSqlBatch(String[] queries, JSONArray[] queryParams) {
		JSONArray results = new JSONArray();
		for (int i = 0; i < queries.length; i++) {
			JSONObject queryResult = new JSONObject();
			try {
				try {
					JSONObject result = executeSql(queries[i], queryParams[i]);
					queryResult.put("type", "success");
					queryResult.put("result", result);
				} catch (Exception e) {
					JSONObject error = new JSONObject();
					error.put("code", 0);
					// e.getMessage() may be null, and org.json's put then leaves the message key
					// out.
					error.put("message", e.getMessage());
					queryResult.put("type", "error");
					queryResult.put("result", error);
				}
			} catch (JSONException e) {
				ExceptionHandler.getInstance().handle(e);
			}
			// An entry is appended even when building it threw JSONException, so the result keeps
			// one slot per statement.
			results.put(queryResult);
		}
		return results;
	}

	public final JSONObject executeSql(String sql, JSONArray params) throws JSONException {
		// Example: "  insert into t values (?)" gives "INSERT". Locale.US keeps upper-casing
		// independent of locale rules such as the Turkish dotted i. An empty statement gives ""
		// and falls to the read branch.
		String verb = sql.trim().split("\\s+", 2)[0].toUpperCase(Locale.US);
		JSONObject result = new JSONObject();
		if (verb.equals("BEGIN")) {
			database.beginTransaction();
		} else if (verb.equals("COMMIT") || verb.equals("END")) {
			database.setTransactionSuccessful();
			database.endTransaction();
		} else if (verb.equals("ROLLBACK")) {
			// Ending without setTransactionSuccessful leaves the transaction unmarked, and that is
			// how ROLLBACK is carried out.
			database.endTransaction();
		} else if (verb.equals("INSERT") || verb.equals("UPDATE") || verb.equals("DELETE") || verb.equals("REPLACE")) {
			// The write and the changes()/last_insert_rowid() reads share one connection inside
			// the transaction.
			database.beginTransaction();
			// If query throws, setTransactionSuccessful is skipped, the finally still ends the
			// transaction, and executeSqlBatch records the exception as this statement's error.
			try {
				query(sql, params);
				// Example: an UPDATE that matches 3 rows gives rowsAffected 3.
				result.put("rowsAffected", queryLong("SELECT changes()"));
				if (verb.equals("INSERT") || verb.equals("REPLACE")) {
					result.put("insertId", queryLong("SELECT last_insert_rowid()"));
				}
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		} else {
			result.put("rows", query(sql, params));
			result.put("rowsAffected", 0);
		}
		return result;
	}

	/**
	 * Runs the statement through rawQuery (a write is carried out when the cursor is filled) and
	 * returns its rows.
	 */
	public final JSONArray query(String sql, JSONArray params) throws JSONException {
		String[] args = null;
		if (params != null) {
			args = new String[params.length()];
			for (int i = 0; i < args.length; i++) {
				// JSON values are bound as their toString text, so [5, true] binds as "5" and
				// "true".
				args[i] = params.isNull(i) ? null : params.get(i).toString();
			}
		}
		JSONArray rows = new JSONArray();
		Cursor c = database.rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				JSONObject row = new JSONObject();
				// Columns are keyed by name, so when two result columns share a name only the last
				// one's value is kept.
				for (int i = 0; i < c.getColumnCount(); i++) {
					switch (c.getType(i)) {
						case Cursor.FIELD_TYPE_NULL:
							row.put(c.getColumnName(i), JSONObject.NULL);
							break;
						case Cursor.FIELD_TYPE_INTEGER:
							row.put(c.getColumnName(i), c.getLong(i));
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							row.put(c.getColumnName(i), c.getDouble(i));
							break;
						case Cursor.FIELD_TYPE_BLOB:
							// Blobs travel as single-line Base64 text because JSON has no binary
							// type.
							row.put(c.getColumnName(i), Base64.encodeToString(c.getBlob(i), Base64.NO_WRAP));
							break;
						default:
							row.put(c.getColumnName(i), c.getString(i));
							break;
					}
				}
				rows.put(row);
			}
		} finally {
			DBUtil.closeCursor(c);
		}
		return rows;
	}

	public final long queryLong(String sql) {
		Cursor c = database.rawQuery(sql, null);
		try {
			// An empty result yields 0.
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			DBUtil.closeCursor(c);
		}
	}
}
