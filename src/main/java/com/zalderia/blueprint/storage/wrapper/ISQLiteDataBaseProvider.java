/*
 * Accepts a change notice: operation code, table name and payload.
 */
package com.zalderia.blueprint.storage.wrapper;

public interface ISQLiteDataBaseProvider {

	public void notifyChange(int operation, String table, Object data);
}
