/*
 * Reads and updates rows of the _dataModelStore table through an ISQLiteDatabase2 handle. It can
 * look up one row by _guid, list the rows whose _state is 0, and set _state to 1 for a given
 * _guid. Both reads map rows with DataModelStore.EasyIO.fromCursor, pass any exception to
 * ExceptionHandler and hand the cursor to DBUtil.closeCursor in finally. A failed read therefore
 * gives null or a partial list rather than an exception.
 */
package com.zalderia.blueprint.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalderia.blueprint.storage.DBUtil;
import com.zalderia.blueprint.storage.wrapper.ISQLiteDatabase2;
import com.zalderia.blueprint.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

public class DataModelStoreDB {
	public ISQLiteDatabase2 database;
	public DataModelStoreDB(ISQLiteDatabase2 db) {
		this.database = db;
	}
	
	/**
	 * 根据guid查询需要提交的缓存
	 */
	public DataModelStore findByGuid(String guid) {
		DataModelStore dataModelStore = null;
		String selection = "_guid =? ";
		String[] selectionArgs = new String[]{guid};
		Cursor c = null;
		try{
			c = database.query("_dataModelStore", null, selection, selectionArgs, null, null, null, null);
			// Only the first matching row is mapped, so other rows with the same guid are ignored;
			// if no row matches, the method returns null.
			if(c.moveToFirst()){
				dataModelStore = new DataModelStore();
				DataModelStore.EasyIO.fromCursor(c, dataModelStore);
			}
		}catch(Exception e){
			ExceptionHandler.getInstance().handle(e);
		}finally{
			DBUtil.closeCursor(c);
		}
		return dataModelStore;
	}
	
	/**
	 * 获取所有未提交的数据缓存
	 */
	public List<DataModelStore> listPendingStores(){
		List<DataModelStore> mData = new ArrayList<DataModelStore>();
		String selection = "_state =? ";
		// Pending means _state 0; markSynced writes 1, so a row it marks drops out of this list.
		String[] selectionArgs = new String[]{Integer.toString(0)};
		Cursor c =null;
		try{
			c = database.query("_dataModelStore", null, selection, selectionArgs, null, null, null, null);
			while(c.moveToNext()){
				DataModelStore dStore = new DataModelStore();
				DataModelStore.EasyIO.fromCursor(c, dStore);
				mData.add(dStore);
			}
		}catch(Exception e){
			ExceptionHandler.getInstance().handle(e);
		}finally{
			DBUtil.closeCursor(c);
		}
		return mData;
	}
	
	/**
	 * 更改提交状态
	 * @param id
	 */
	public void markSynced(String id) {
		ContentValues values = new ContentValues();
		values.put("_state", 1);
		// There is no try here, so an exception from update reaches the caller.
		database.update("_dataModelStore", values, "_guid = ? ", new String[]{id});		
	}
}
