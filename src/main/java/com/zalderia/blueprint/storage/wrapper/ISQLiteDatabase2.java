/*
 * Defines one database contract that the plain Android wrapper and the SQLCipher wrapper both
 * implement. Callers use it for deletes, inserts with a conflict algorithm, queries, raw SQL and
 * transactions without knowing which engine is underneath. compileStatement returns SQLCipher's
 * statement type, which the plain wrapper cannot produce.
 */
package com.zalderia.blueprint.storage.wrapper;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteStatement;

public interface ISQLiteDatabase2 {

	public int delete(String table, String whereClause, String[] whereArgs);

	public long insert(String table, String nullColumnHack, ContentValues values,
			int conflictAlgorithm);

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit);

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy);

	public void execSQL(String sql) throws SQLException;
	
	public Cursor rawQuery(String sql, String[] selectionArgs);
	
	public void beginTransaction();
	
	public void endTransaction();
	
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs);
	
	public void setTransactionSuccessful();
	
	public SQLiteStatement compileStatement(String sql) throws android.database.SQLException;
	
}
