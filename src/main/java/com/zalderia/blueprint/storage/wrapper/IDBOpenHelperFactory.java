/*
 * Schema creation and upgrade callbacks, given the wrapped database interface.
 */
package com.zalderia.blueprint.storage.wrapper;

public interface IDBOpenHelperFactory {

	public void onCreate(ISQLiteDatabase2 db) throws SQLException;

	public void onUpgrade(ISQLiteDatabase2 db, int oldVersion, int newVersion) throws SQLException;
}
