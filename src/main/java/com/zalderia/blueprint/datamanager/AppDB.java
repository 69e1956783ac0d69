package com.zalderia.blueprint.datamanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalderia.blueprint.apppackage.model.AppDataModelInfo;
import com.zalderia.blueprint.database.AppDBUtil;
import com.zalderia.blueprint.database.AppDataChangeAction;
import com.zalderia.blueprint.database.DataModelStore;
import com.zalderia.blueprint.database.DataModelStoreDB;
import com.zalderia.blueprint.host.Hoster;
import com.zalderia.blueprint.storage.DBController;
import com.zalderia.blueprint.storage.DBUtil;
import com.zalderia.blueprint.storage.wrapper.ISQLiteDatabase2;
import com.zalderia.blueprint.storage.wrapper.SQLException;
import com.zalderia.blueprint.util.CollectionUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.RxBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDB {
	
	public String appId;
	public ISQLiteDatabase2 database;
	
	/**
	 * Opens the per-app database through DBController keyed by appId.
	 */
	public static AppDB create(String appId){
		return new AppDB(appId, DBController.getInstance().getAppDatabase(appId));
	}
	
	public AppDB(String appId, ISQLiteDatabase2 database){
		this.appId = appId;
		this.database = database;
	}
	
	public void beginTransaction() {
		this.getDatabase().beginTransaction();
	}
	
	public void endTransaction(){
		this.getDatabase().endTransaction();
	}
	
	//执行成功 保存数据
	public void setTransactionSuccessful(){
		this.getDatabase().setTransactionSuccessful();
	}
	
	public ISQLiteDatabase2 getDatabase() {
		return this.database;
	}
	
	
	/**
	 * Runs as two separate transactions: marking the store synced commits first, so a later
	 * failure in the delete or cache step leaves the store already marked synced.
	 */
	public void saveDataModelStore(JSONObject temp, DataModelStore dStore) {
		if(dStore == null)
			return;
		
		try{
			beginTransaction();// 整个动作作为一个事务，退出方法时释放
			DataModelStoreDB dmsDB = this.getDataModelStoreDB();
			dmsDB.markSynced(dStore.getGuid());
			setTransactionSuccessful();
		}catch(Exception e){
			LogUtil.warnTaggedWithThrowable("BLUEPRINT", "AppDB", e);
			// The original cause is only logged; callers get a bare SQLException.
			throw new SQLException();
		}finally{
			endTransaction();
		}
		
		try{
			this.beginTransaction();
			// A missing _status counts as 0, so nothing is deleted and the row is cached unless
			// noCache is set.
			int status = temp.optInt("_status", 0);
			//已提交且status返回1时删除本地对应数据，否则按需缓存
			if (dStore.getState() == 1 && status == 1) {
		        String guid = temp.optString("_guid");
		        deleteByGuid(dStore.getAppIdWithDomainServer(), dStore.doGetDataModelId(), guid);
		    }else if(dStore.getNoCache() == 0) {
		        // CONFLICT_REPLACE overwrites an existing row that has the same unique key.
		        insertWithConflict(dStore.getAppIdWithDomainServer(), dStore.doGetDataModelId(), temp, SQLiteDatabase.CONFLICT_REPLACE);
		    }
			this.setTransactionSuccessful();
		}catch(Exception e){
			LogUtil.warnTaggedWithThrowable("BLUEPRINT", "AppDB", e);
			throw new SQLException();
		}finally{
			this.endTransaction();
		}
	}
	
	public DataModelStoreDB getDataModelStoreDB() {
		return new DataModelStoreDB(this.database);
	}
	
	/*	保存返回的数据到数据模型表
	 *  json    返回对象
	 */
	public void saveDataModel(String policyStore, JSONObject json, DataModelStore dStore) throws SQLException {
		if(dStore == null || json == null)
			return;
		
		// A missing _modelId yields an empty string, so the table name is built from policyStore
		// alone.
		String modelId = json.optString("_modelId");
		// Holds the rows deleted or the insert result; it stays 0 when neither branch runs, so no
		// change event is posted.
		long c = 0;
		String providerPackageId = AppDBUtil.joinWithAmp(policyStore, modelId);
		int status = json.optInt("_status", 0);
		
		try {
			beginTransaction();// 整个动作作为一个事务，退出方法时释放
	        //已提交且status返回1时删除本地对应数据，否则按需缓存
			if (dStore.getState() == 1 && status == 1) {
		        String guid = json.optString("_guid");
		        c = deleteByGuid(policyStore, modelId, guid);
		    }else if(dStore.getNoCache() == 0) {
		        c = insertWithConflict(policyStore, modelId, json, SQLiteDatabase.CONFLICT_REPLACE);
		    }

		    setTransactionSuccessful();
		    
		} catch (Exception e) {
			LogUtil.warnTaggedWithThrowable("BLUEPRINT", "AppDB", e);
			throw new SQLException();
		} finally {
			endTransaction(); // 事务提交
		}
		
		//通知数据变更
	    if (c > 0) {
	        RxBus.getInstance().post(AppDataChangeAction.newInstance(providerPackageId));
	    }
	}
	
	public int deleteByGuid(String appId, String modelId, String guid){
		return deleteModelRows(appId, modelId, "_guid = ? ", new String[]{guid} );
	}
	
	public int updateModel(String appId, String modelId, ContentValues values, String where, String[] args){
		// joinAndQuote builds a quoted table name, while tableExists uses the unquoted joinWithAmp
		// form of the same name.
		String providerName = AppDBUtil.joinAndQuote(appId, modelId);
		return this.getDatabase().update(providerName, values, where, args);
	}
	
	public int deleteFromTable(String providerName, String where, String[] args){
		return this.getDatabase().delete(providerName, where, args);
	}
	
	public int deleteModelRows(String appId, String modelId, String where, String[] args){
		String providerName = AppDBUtil.joinAndQuote(appId, modelId);
		return this.getDatabase().delete(providerName, where, args);
	}
	
	//调用方再转为json
	public Cursor queryModel(String appId, String modelId, String[] columns , String where , String[] args, String categort, String orderby, String limit){
		String providerName = AppDBUtil.joinAndQuote(appId, modelId);
		return this.getDatabase().query(providerName, columns, where, args, categort, orderby, limit);
	}
	
	public Cursor queryTable(String tableName, String[] columns , String where , String[] args, String categort, String orderby, String limit, String maxLimit){
		return this.getDatabase().query(tableName, columns, where, args, categort, orderby, limit, maxLimit);
	}
	
	// 查询模型表的列名
	public List<String> getColumnNames(String appId, String modelId){
		String providerName = AppDBUtil.joinAndQuote(appId, modelId);
		return DBUtil.getTableColumns(this.getDatabase(), providerName);
	}
	
	public boolean tableExists(String appId, String model){
		String tableName = AppDBUtil.joinWithAmp(appId, model);
		return DBUtil.tableExists(this.getDatabase(), tableName);
	}
	public long insertModel(String appId, String modelId, JSONObject object) throws SQLException{
		return insertWithConflict(appId, modelId, object, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	public long insertWithConflict(String appId, String modelId, JSONObject object, int conflictAlgorithm) throws SQLException{
		String providerName = AppDBUtil.joinAndQuote(appId, modelId);
		return DBUtil.insertJson(database, providerName, object, conflictAlgorithm);
	}
	
	public long insertIntoTable(String providerName, JSONObject object) throws SQLException{
		return DBUtil.insertJson(database, providerName, object, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	public int updateJson(String tableName,JSONObject json, String where, String[] args) {
		return DBUtil.updateJson(this.getDatabase(),tableName, json, where, args);
    }
	
	/**
	 * 查询未读消息未读数量
	 * @param policyStore 应用的包名
	 * @param modelId 模型id
	 * @return 未读数量
	 * @throws Exception
	 */
	public int countUnread(String policyStore, String modelId) throws Exception{
		String tableName = AppDBUtil.joinAndQuote(policyStore, modelId);
		String selection = "_read=?";
		String[] selectionArgs = new String[]{Integer.toString(0)};//0为未读，1为已读
		Cursor cursor = this.getDatabase().query(tableName, new String[]{"_read"}, selection, selectionArgs, null, null, null);
		try{
			// Counts matching rows; the _read column is only selected to keep the query small.
			return cursor.getCount();
		}finally{
			cursor.close();
		}
	}
	
	/**
	 * 查询缓存中未提交的数据
	 */
	public List<DataModelStore> listStores(){
		return getDataModelStoreDB().listPendingStores();
	}
	
	/**
	 * 查询最新一条记录
	 */
	public JSONObject getLatestRecord(String policyStore, AppDataModelInfo.ModelInfo info) {
		JSONObject result = null;
		if (info == null)
		    return result;
		
	    String providerName = AppDBUtil.joinAndQuote(policyStore, info.getModelId());
	    Cursor cr = null;
	    try {
	        // Limit 1 with _updateTime DESC returns the most recently updated row; null if the
	        // table is empty or the query fails.
	        cr = this.getDatabase().query(providerName, null, null, null, null, null, "_updateTime DESC ", "1");
	
	        if (cr.moveToFirst()) {
	        	result = DBUtil.cursorToJson(cr);
	        }
	    } catch (Exception e) {
	    	LogUtil.warnTaggedWithThrowable("BLUEPRINT", "AppDB", e);
	    } finally {
	        DBUtil.closeCursor(cr);
	    }
	
	    return result;
	}
	
	public JSONArray queryJson(String sql, String[] selectionArgs) {
	    return DBUtil.queryToJsonArray(this.getDatabase(), sql, selectionArgs);
	}
	
	public int rawCount(String sql) throws Exception {
		
	    Cursor cursor = this.getDatabase().rawQuery(sql, null);
	    try {
	        int count = 0;
	        try {
	            // An empty result, or a failure reading the first column, yields 0.
	            if (cursor.moveToFirst()) {
	                count = cursor.getInt(0);
	            }
	        } catch (Exception e) {
	        	LogUtil.warnTaggedWithThrowable("BLUEPRINT", "rawQueryCount", e);
	        }
	
	        return count;
	    } finally {
	        cursor.close();
	    }
	}

	
	/**
	 * 将类型为1或2的模型中的未读消息更新为已读状态
	 */
	public int markRead(String policyStore, String pageId, List<AppDataModelInfo.ModelInfo> result) {
	    String where = "_read=?";
	    String[] whereArgs = new String[] {Integer.toString(0)};
	    ContentValues values = new ContentValues();
	    values.put("_read", 1);
	    int markCount = 0;

	    if (CollectionUtil.isEmpty(result))
	        return markCount;
	    
	    // Only models of type 1 or 2 are marked; a failure on one model is handled and the loop
	    // moves on to the next.
	    for(AppDataModelInfo.ModelInfo modelInfo: result) {
	    	int type = modelInfo.getType();
	    	if(type != 1 &&
	    	   type != 2){
	    		continue;
	    	}
	        
	        try {
	        	// pageId is the app part of the table name here, not policyStore.
	        	markCount += updateModel(pageId,modelInfo.getModelId(),values,where,whereArgs);
	        } catch (Exception e) {
	            ExceptionHandler.getInstance().handle(e);
	        }
	    }
	    
	    // A push-notification refresh is sent only when at least one row changed.
	    if (markCount > 0) {
	        Hoster.notifyPushNotification(appId);
	    }
	    
	    return markCount;
	}
	
}
