/*
 * Supplies an ISQLiteDatabase2 view of an opened database.
 */
package com.zalderia.blueprint.storage.wrapper;

public interface ISqliteDatabaseOpenHelper {

	public ISQLiteDatabase2 getDatabase();
	
}
