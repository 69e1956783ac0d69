/*
 * Forwards each ISQLiteDatabase2 call one-to-one to the held SQLCipher database. It is the only
 * wrapper whose compileStatement works, returning the SQLCipher statement type the interface
 * declares. Transaction calls pass straight through, so callers keep the usual pairing:
 * beginTransaction, setTransactionSuccessful to commit, then endTransaction. Results such as
 * insert row ids and affected counts come back unchanged, and SQLiteDataBaseDecorator2 relies on
 * them to decide whether to notify.
 */
package com.zalderia.blueprint.storage.wrapper;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Maps calls onto a SQLCipher database; SQL errors from execSQL are rethrown as the wrapper's
 * SQLException.
 */
public final class SQLiteWrapperOfCipher implements ISQLiteDatabase2 {

	/**
	 * Public and reassignable; later calls go to whatever database it holds, so it must not be
	 * null.
	 */
	public SQLiteDatabase database;
	
	public SQLiteWrapperOfCipher(SQLiteDatabase database) {
		this.database = database;
	}
	
	@Override
	public void beginTransaction() {
		this.database.beginTransaction();
	}

	@Override
	public void execSQL(String sql) throws SQLException {
		try {
			database.execSQL(sql);
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
	}

	@Override
	public SQLiteStatement compileStatement(String sql) throws android.database.SQLException {
		// Callers that need compiled statements must use this wrapper, since the plain one cannot
		// build this type.
		return database.compileStatement(sql);
	}

	@Override
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		// Returns the affected row count, which the decorator passes to observers as the payload.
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
		// The caller's conflictAlgorithm is passed through, so conflicts are resolved by the
		// database with that algorithm.
		return database.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
	}

	@Override
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		// Differs from the seven-argument form only by the row limit clause.
		return this.database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	@Override
	public void endTransaction() {
		this.database.endTransaction();
	}

	@Override
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return this.database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	@Override
	public int delete(String table, String whereClause, String[] whereArgs) {
		// whereClause and whereArgs pair up like SqlWhere's sql and args, with each "?" bound to
		// the argument at the same position.
		return this.database.delete(table, whereClause, whereArgs);
	}
}
