/*
 * Receives change notices for tables named by getWatchedTables.
 */
package com.zalderia.blueprint.storage.wrapper;

import java.util.List;

public interface ISQLiteDataBaseObserver {

	public List<String> getWatchedTables();

	public void onDataChanged(int type, String table, Object data);

}
