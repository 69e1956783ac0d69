/*
 * Forwards every ISQLiteDatabase2 call to delegate and also acts as a change source. After each
 * insert, update or delete it hands the operation code, table and result to its own
 * SQLiteDataBaseProvider, which posts the change to observers of that table. Reads, raw SQL,
 * compiled statements and transaction calls pass straight through with no notification.
 */
package com.zalderia.blueprint.storage.wrapper;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteStatement;

public class SQLiteDataBaseDecorator2 implements ISQLiteDatabase2, ISQLiteDataBaseProvider {
	
	/**
	 * Has no default and must be assigned before any database call, or every method fails with a
	 * NullPointerException.
	 */
	public ISQLiteDatabase2 delegate;
	public ISQLiteDataBaseProvider provider;
	
	/**
	 * Each decorator gets its own provider, so observers registered with one decorator's provider
	 * hear only its writes.
	 */
	public SQLiteDataBaseDecorator2() {
		provider = new SQLiteDataBaseProvider();
	}

	@Override
	public void beginTransaction() {
		delegate.beginTransaction();
	}

	@Override
	public void execSQL(String sql) throws SQLException {
		delegate.execSQL(sql);
	}

	@Override
	public SQLiteStatement compileStatement(String sql) throws android.database.SQLException {
		return delegate.compileStatement(sql);
	}

	@Override
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		int result = delegate.update(table, values, whereClause, whereArgs);
		// Update counts are never negative, so even a zero-row update sends code 2 with the count
		// as data.
		if (result >= 0) {
			provider.notifyChange(2, table, result);
		}
		return result;
	}

	@Override
	public void setTransactionSuccessful() {
		delegate.setTransactionSuccessful();
	}

	@Override
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return delegate.rawQuery(sql, selectionArgs);
	}

    /**
     * Lets callers send their own notices, e.g. after execSQL, which sends none.
     */
    @Override
    public void notifyChange(int operation, String table, Object data) {
        provider.notifyChange(operation, table, data);
    }

	@Override
	public long insert(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
		long result = delegate.insert(table, nullColumnHack, values, conflictAlgorithm);
		// insertWithOnConflict returns -1 when the row is not inserted, so only a successful
		// insert sends code 0 with the new row id.
		if (result >= 0) {
			provider.notifyChange(0, table, result);
		}
		return result;
	}

	@Override
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return delegate.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	@Override
	public void endTransaction() {
		delegate.endTransaction();
	}

	@Override
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return delegate.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	@Override
	public int delete(String table, String whereClause, String[] whereArgs) {
		// Sent as soon as the delegate returns, even inside a transaction not yet ended; code 1
		// carries the deleted row count.
		int result = delegate.delete(table, whereClause, whereArgs);
		if (result >= 0) {
			provider.notifyChange(1, table, result);
		}
		return result;
	}

}
