/*
 * Adapts Android's built-in SQLiteDatabase to ISQLiteDatabase2, mostly one call per method.
 * LantuDBNormalOpenHelper builds one of these around each database it hands to the factory or
 * returns from getDatabase. Transactions follow Android's rules: beginTransaction must be paired
 * with endTransaction, and work commits only if setTransactionSuccessful ran in between.
 */
package com.zalderia.blueprint.storage.wrapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.sqlcipher.database.SQLiteStatement;

public final class SQLiteWrapperOfNormal implements ISQLiteDatabase2 {

	/**
	 * Public and reassignable; it must be non-null before any call.
	 */
	public SQLiteDatabase database;
	
	public SQLiteWrapperOfNormal(SQLiteDatabase database) {
		this.database = database;
	}
	
	@Override
	public void beginTransaction() {
		this.database.beginTransaction();
	}

	@Override
	public void execSQL(String sql) throws SQLException {
		try {
			// Platform SQL errors are rewrapped in the wrapper's checked SQLException, so schema
			// callbacks see one exception type.
			database.execSQL(sql);
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
	}

	@Override
	public SQLiteStatement compileStatement(String sql) throws android.database.SQLException {
		// Android's compileStatement returns the platform statement type, not the SQLCipher one
		// this signature needs, so every call throws.
		throw new RuntimeException("not support!!!");
	}

	@Override
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return database.update(table, values, whereClause, whereArgs);
	}

	@Override
	public void setTransactionSuccessful() {
		this.database.setTransactionSuccessful();
	}

	@Override
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return this.database.rawQuery(sql, selectionArgs);
	}

	@Override
	public long insert(String table, String nullColumnHack, ContentValues values,
			int conflictAlgorithm) {
		// Android returns the new row id, or -1 when the row is not inserted; the decorator
		// notifies only on a non-negative id.
		return database.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
	}

	@Override
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return this.database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	@Override
	public void endTransaction() {
		this.database.endTransaction();
	}

	@Override
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		// With no limit argument, every matching row comes back.
		return this.database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	@Override
	public int delete(String table, String whereClause, String[] whereArgs) {
		// Android deletes every row when whereClause is null and returns the count of rows
		// removed.
		return this.database.delete(table, whereClause, whereArgs);
	}
}
