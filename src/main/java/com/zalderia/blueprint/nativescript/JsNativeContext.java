/*
 * Gives Rhino scripts a host object whose data() call turns a JSON-like request into a select,
 * insert, update or delete on an app table. Its other calls reach the host for messages and user
 * info, or reach the app database directly. Each call finds the table from the user, app and
 * server ids given at construction, runs the operation, and converts the result to Rhino values
 * through RhinoUtil. It hands the same value to an optional script callback through runFunc, which
 * uses the Rhino Context supplied by setContext. Writes made through data() post a change event
 * naming the table, and failures are logged or handled so the script gets null, false or zero
 * instead of an exception.
 */
package com.zalderia.blueprint.nativescript;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zalderia.blueprint.accountmanager.AccountManager;
import com.zalderia.blueprint.appmanager.AppUtil;
import com.zalderia.blueprint.apppackage.ApplicationResManager;
import com.zalderia.blueprint.apppackage.model.AppDataModelInfo;
import com.zalderia.blueprint.buz.ControllerHolder;
import com.zalderia.blueprint.database.AppDBUtil;
import com.zalderia.blueprint.database.AppDataChangeAction;
import com.zalderia.blueprint.datamanager.AppDB;
import com.zalderia.blueprint.framework.core.ExpressionFactory;
import com.zalderia.blueprint.host.Callback;
import com.zalderia.blueprint.host.Hoster;
import com.zalderia.blueprint.host.model.BpAccount;
import com.zalderia.blueprint.host.model.BpUser;
import com.zalderia.blueprint.storage.DBController;
import com.zalderia.blueprint.storage.DBUtil;
import com.zalderia.blueprint.storage.SqlWhere;
import com.zalderia.blueprint.storage.wrapper.ISQLiteDatabase2;
import com.zalderia.blueprint.storage.wrapper.SQLException;
import com.zalderia.blueprint.util.AppID;
import com.zalderia.blueprint.util.CollectionUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.RxBus;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;

@WithoutProguard
public class JsNativeContext extends ScriptableObject {
	
	private static final long serialVersionUID = 438270592527335642L;
	
	public static final String CLASS_NAME = "JsNativeContext";
	
	private static final String DATA = "data";
	
	/**
	 * Keys read from the parameter object given to data(); the "data" key above is not read
	 * anywhere in this class.
	 */
	public static final String OPERATE_TYPE = "operateType";
	
	public static final String OPERATE_DATAS = "operateDatas";
	
	public static final String COLLECTION_NAME = "collectionName";
	
	public static final String TABLE_NAME = "tableName";
	
	/**
	 * The object under this key is ignored whenever a non-empty "command" string is present,
	 * because the command is parsed as the where clause instead.
	 */
	public static final String WHERE_LOR_JSONOBJECT = "whereClause";
	
	public static final String COMMAND = "command";
	
	public static final String COLUMNS = "columns";
	
	public static final String GROUP_BY = "groupBy";
	
	public static final String HAVING = "having";
	
	public static final String ORDER_BY = "orderBy";
	
	public static final String LIMIT = "limit";
	
	public static final String OFFSET = "offset";
	
	/**
	 * These three arrays describe columns as structured entries; when present, the group and sort
	 * arrays replace the plain groupBy and orderBy strings.
	 */
	public static final String CALC_COLUMNS = "calcColumns";
	public static final String GROUP_COLUMNS = "groupColumns";
	public static final String SORT_COLUMNS = "sortColumns";
	
	/**
	 * Matched against operateType after upper-casing with Locale.US, so "select" and "Select" both
	 * pick SELECT; an empty or unknown value makes valueOf throw, and data() then returns null.
	 */
	public enum OperateType {
		SELECT,
		INSERT,
		UPDATE,
		DELETE
	}
	
	/**
	 * The three ids are set only by the script constructor; with the no-argument constructor they
	 * stay null.
	 */
	private String userId;
	
	private String appId;
	
	private String serverId;
	
	/**
	 * Rhino Context passed to every callback call in runFunc; it is null until setContext is
	 * called.
	 */
	private Context context;
	
	/**
	 * Rhino needs a public no-argument constructor to build the prototype object for this class.
	 */
	public JsNativeContext() {
	}
	
	/**
	 * Runs for `new JsNativeContext(userId, appId, serverId)` in script, under the name returned
	 * by getClassName.
	 */
	@JSConstructor
	public JsNativeContext(String userId, String appId, String serverId) {
		this.userId = userId;
		this.appId = appId;
		this.serverId = serverId;
	}
	
	@JSFunction
	public void log(String message) {
		LogUtil.debugTagged("BLUEPRINT_JS", "JS:" + message);
	}
	
	/**
	 * Returns the converted result and also passes it to the callback, which runs even on failure;
	 * in that case it is called with no arguments.
	 */
	@JSFunction
	public Object data(final Object datas, final BaseFunction callback) {
		if (datas == null) {
			return null;
		}
		// Only a null argument stops the call early; any other value is converted to JSON, so a
		// script passing a plain object with no keys still reaches the operation step.
		JSONObject param = JsonUtil.toJsonObjectFrom(datas);
		AppID appId = AppID.fromStringAndServer(this.appId, this.serverId);
		String collectionName = param.optString(COLLECTION_NAME);
		String tableName = null;
		// With no collection name, the table name is treated as a model name and mapped to its
		// model id; if no model matches, the raw name is used as the hash, so scripts may pass
		// either form.
		if (TextUtils.isEmpty(collectionName)) {
			String originTableName = param.optString(TABLE_NAME);
			ApplicationResManager applicationResManager = AppUtil.getLatestResManager(userId, appId.getAppIdWithDomainServer());
			// Without a resource manager for the app the model list cannot be read, so the call
			// returns null and the callback is not run.
			if (applicationResManager == null) {
				return null;
			}
			String tableNameHash = originTableName;
			List<AppDataModelInfo.ModelInfo> modelList = applicationResManager.getDataModelInfo().getModels();
			for (AppDataModelInfo.ModelInfo modelInfo : modelList) {
				if (TextUtils.equals(modelInfo.getModelName(), originTableName)) {
					tableNameHash = modelInfo.getModelId();
					break;
				}
			}
			tableName = AppDBUtil.joinWithAmp(appId.getAppIdWithDomainServer(), tableNameHash);
		} else {
			tableName = AppDBUtil.joinWithStar(serverId, collectionName);
		}
		// The quoted name is used in SQL, while the unquoted tableName is what the change event
		// carries.
		String dbTableName = AppDBUtil.wrapInQuotes(tableName);
		
		String operateType = param.optString(OPERATE_TYPE, "");
		JSONObject operateDatas = param.optJSONObject(OPERATE_DATAS);
		String command = param.optString(COMMAND);
		JSONObject whereClause = null;
		// A command string wins over the where object; if it is not valid JSON the error is
		// handled and whereClause stays null.
		if (TextUtils.isEmpty(command)) {
			whereClause = param.optJSONObject(WHERE_LOR_JSONOBJECT);
		} else {
			try {
				whereClause = new JSONObject(command);
			} catch (JSONException e) {
				ExceptionHandler.getInstance().handle(e);
			}
		}
		JSONArray columns = param.optJSONArray(COLUMNS);
		String groupBy = JsonUtil.optString(param, GROUP_BY, null);
		String having = JsonUtil.optString(param, HAVING, null);
		String orderBy = JsonUtil.optString(param, ORDER_BY, null);
		
		String limit = JsonUtil.optString(param, LIMIT, null);
		
		JSONArray calcColumns = param.optJSONArray(CALC_COLUMNS);
		JSONArray groupColumns = param.optJSONArray(GROUP_COLUMNS);
		JSONArray sortColumns = param.optJSONArray(SORT_COLUMNS);
		
		// Offset defaults to 0, which leaves the limit untouched in query().
		int offset = param.optInt(OFFSET, 0);
		
		Object result = null;
		boolean isChange = false;
		try {
			// Everything from getting the database to running the operation shares one catch, so
			// any failure leaves result null and isChange false.
			AppDB appDB = ControllerHolder.getOrCreate(userId, serverId).getDb();
			switch (OperateType.valueOf(operateType.toUpperCase(Locale.US))) {
			case SELECT:
				result = RhinoUtil.toNativeArray(query(appDB, dbTableName, columns, whereClause, groupBy, having, orderBy, limit, calcColumns, groupColumns, sortColumns, offset));
				break;
			case INSERT:
				// INSERT reports success as a boolean: any row id of 0 or more gives true.
				result = (appDB.insertIntoTable(dbTableName, operateDatas) >= 0);
				// isChange is set only after the write returns, so an operation that throws posts
				// no change event.
				isChange = true;
				break;
			case UPDATE:
				result = update(appDB, dbTableName, operateDatas, whereClause);
				isChange = true;
				break;
			case DELETE:
				result = delete(appDB, dbTableName, whereClause);
				isChange = true;
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
		if (isChange) {
			try {
				// Listeners get the unquoted table name; a failure to post is handled here so the
				// callback still runs.
				RxBus.getInstance().post(AppDataChangeAction.newInstance(tableName));
			} catch (Exception e) {
				ExceptionHandler.getInstance().handle(e);
			}
		}
		runFunc(callback, result);
		return result;
	}
	
	/**
	 * Strings are sent as they are and other values are serialized to JSON first; the callback
	 * runs only when the host answers, and the return value is the host's boolean, false for a
	 * null message or an error.
	 */
	@JSFunction
	public Object sendLocalMessage(final Object message, final BaseFunction callback) {
		boolean result = false;
		try {
			if (message != null) {
				String messageString = null;
				if (message instanceof String) {
					messageString = (String) message;
				} else {
					messageString = JsonUtil.toJsonString(message);
				}
				result = Hoster.getHost().execFunc(
						1, messageString,
						new Callback() {
							public void onCallback(final Object responseObj) {
								runFunc(callback, responseObj);
							}
						});
			}
		} catch (Exception e) {
			LogUtil.errorTaggedWithThrowable("BLUEPRINT_JS", "sendLocalMessage", e);
		}
		return result;
	}
	
	/**
	 * Same flow as sendLocalMessage with a different host function code: strings pass through,
	 * others become JSON, and the host response reaches the callback through runFunc.
	 */
	@JSFunction
	public Object sendPushNotification(final Object message, final BaseFunction callback) {
		boolean result = false;
		try {
			if (message != null) {
				String messageString = null;
				if (message instanceof String) {
					messageString = (String) message;
				} else {
					messageString = JsonUtil.toJsonString(message);
				}
				result = Hoster.getHost().execFunc(
						2, messageString,
						new Callback() {
							public void onCallback(final Object responseObj) {
								runFunc(callback, responseObj);
							}
						});
			}
		} catch (Exception e) {
			LogUtil.errorTaggedWithThrowable("BLUEPRINT_JS", "sendPushNotification", e);
		}
		return result;
	}
	
	/**
	 * null or undefined looks up this context's own user, a string looks up that user, and an
	 * array looks up every listed id, each element cast to String; any other type, an empty list
	 * result or an error leaves the result null.
	 */
	@JSFunction
	public Object getUserInfo(final Object userId, final BaseFunction callback) {
		Object result = null;
		try {
			// The account always belongs to this context's user, even when another user's info is
			// requested.
			BpAccount account = AccountManager.getInstance().getAccount(this.userId);
			if (userId == null || userId instanceof Undefined) {
				BpUser bpUser = Hoster.getHost().getUserInfo(account, this.userId);
				result = RhinoUtil.toNativeObject(bpUser.toJsonObject());
			} else if (userId instanceof String) {
				BpUser bpUser = Hoster.getHost().getUserInfo(account, (String)userId);
				result = RhinoUtil.toNativeObject(bpUser.toJsonObject());
			} else if (userId instanceof NativeArray) {
				List<String> userIdList = new ArrayList<String>();
				NativeArray tmp1 = (NativeArray) (userId);
				for (int i = 0; i < tmp1.size(); i++) {
					userIdList.add((String)tmp1.get(i));
				}
				List<BpUser> bpUsers = Hoster.getHost().getUserInfo(account, userIdList);
				if (!CollectionUtil.isEmpty(bpUsers)) {
					List<Object> resultList = new ArrayList<Object>();
					for (BpUser user : bpUsers) {
						resultList.add(RhinoUtil.toNativeObject(user.toJsonObject()));
					}
					result = new NativeArray(resultList.toArray());
				}
			}
		} catch (Exception e) {
			LogUtil.errorTaggedWithThrowable("BLUEPRINT_JS", "getUserInfo", e);
		}
		runFunc(callback, result);
		return result;
	}
	
	/**
	 * Records one expression found by transExp2String: its text and its start and end offsets in
	 * the input string.
	 */
	public static class MatchInfo {
		public String text;
		public int start;
		public int end;
		
		public MatchInfo(String text, int start, int end) {
			this.text = text;
			this.start = start;
			this.end = end;
		}
	}
	
	@Override
	public String getClassName() {
		return CLASS_NAME;
	}
	
	@JSGetter
	public String getUserId() {
		return userId;
	}
	
	@JSGetter
	public String getAppId() {
		return appId;
	}
	
	@JSGetter
	public String getServerId() {
		return serverId;
	}
	
	/**
	 * Returns true whenever the delete count is 0 or more, so a where clause that matches no rows
	 * still reports true.
	 */
	private boolean delete(AppDB appDB, String tableName, JSONObject whereClause) throws JSONException {
		SqlWhere sqlWhere = DBUtil.toSqlWhere(whereClause);
		int count = appDB.deleteFromTable(tableName, sqlWhere.sql, sqlWhere.args);
		return count >= 0;
	}
	
	/**
	 * The update goes through updateJson with the raw JSON; the ContentValues filled above is not
	 * passed on. True for any count of 0 or more.
	 */
	private boolean update(AppDB appDB, String tableName, JSONObject operateDatas, JSONObject whereClause) throws JSONException {
		ContentValues contentValues = new ContentValues();
		DBUtil.putAllJson(operateDatas, contentValues);
		SqlWhere sqlWhere = DBUtil.toSqlWhere(whereClause);
		int count = appDB.updateJson(tableName, operateDatas, sqlWhere.sql, sqlWhere.args);
		return count >= 0;
	}
	
	/**
	 * Builds the select list in this order: plain columns, computed columns, then group columns.
	 * It returns the rows as a JSONArray, or null on any error, and always closes the cursor.
	 */
	private JSONArray query(AppDB appDB, String tableName, JSONArray columns, JSONObject whereClause, String groupBy, String having, String orderBy, String limit,
			JSONArray calcColumns, JSONArray groupColumns, JSONArray sortColumns, int offset) {
		Cursor cursor = null;
		JSONArray result = null;
		try {
			SqlWhere sqlWhere = DBUtil.toSqlWhere(whereClause);
			List<String> columnList = new ArrayList<String>();
			if (columns != null) {
				for (int index = 0; index < columns.length(); index++) {
					// Each column name may be an expression that getValue resolves; names that
					// resolve to empty are dropped.
					String column = getValue(columns.optString(index));
					if (!TextUtils.isEmpty(column)) {
						column = AppDBUtil.wrapInBrackets(column);
						columnList.add(column);
					}
				}
			}
			if (calcColumns != null && calcColumns.length() > 0) {
				List<String> tmpList = buildCalcColumnStringList(calcColumns);
				columnList.addAll(tmpList);
			}
			
			StringBuilder sb = new StringBuilder();
			boolean handledGroup = false;
			// Group columns are also added to the select list so grouped values appear in each
			// row; e.g. ["a","b"] gives groupBy equal to the two bracket-wrapped names joined by a
			// comma.
			if (groupColumns != null && groupColumns.length() > 0) {
				handledGroup = true;
				for (int index = 0; index < groupColumns.length(); index++) {
					String groupColumn = getValue(groupColumns.optString(index));
					if (!TextUtils.isEmpty(groupColumn)) {
						groupColumn = AppDBUtil.wrapInBrackets(groupColumn);
						columnList.add(groupColumn);
						sb.append(groupColumn).append(",");
					}
				}
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
					groupBy = sb.toString();
				} else {
					// If every group entry resolved to empty, grouping is turned off entirely
					// rather than falling back to the plain groupBy string.
					groupBy = null;
				}
			}
			
			if (!handledGroup && !TextUtils.isEmpty(groupBy)) {
				groupBy = transExp2String(groupBy);
			}
			
			String sortColumnsStr = null;
			if (sortColumns != null && sortColumns.length() > 0) {
				sortColumnsStr = buildOrderBy(sortColumns);
				orderBy = sortColumnsStr;
			} else {
				// A null or empty orderBy stays null through transExp2String.
				orderBy = transExp2String(orderBy);
			}
			
			// SQLite's "offset,count" form is built here: offset 20 with limit "10" gives "20,10",
			// and offset 20 with no limit gives "20,-1", which means no row cap.
			if (offset != 0) {
				limit = Integer.toString(offset) + "," + (TextUtils.isEmpty(limit) ? "-1" : limit);
			}
			// A limit of "0" with no offset is read as no limit; with an offset the string is
			// already "n,0" and does not match here.
			if ("0".equals(limit)) {
				limit = null;
			}
			
			cursor = appDB.queryTable(tableName, columnList.toArray(new String[0]), sqlWhere.sql, sqlWhere.args, groupBy, having, orderBy, limit);
			result = DBUtil.cursorToJsonArray(cursor);
		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		} finally {
			DBUtil.closeCursor(cursor);
		}
		return result;
	}
	
	/**
	 * Entries missing type, column or nickName are skipped. For example type "sum", column "price"
	 * and nickName "total" give "sum(" plus the wrapped price, then ") as " plus the wrapped
	 * total.
	 */
	private List<String> buildCalcColumnStringList(JSONArray calcColumns) {
		List<String> columnList = new ArrayList<String>();
		if (calcColumns != null) {
			for (int index = 0; index < calcColumns.length(); index++) {
				JSONObject obj = calcColumns.optJSONObject(index);
				if (obj != null) {
					String type = JsonUtil.optString(obj, "type", null);
					String column = getValue(JsonUtil.optString(obj, "column", null));
					String nickName = getValue(JsonUtil.optString(obj, "nickName", null));
					if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(column) && !TextUtils.isEmpty(nickName)) {
						String str = String.format("%1$s(%2$s) as %3$s", type, AppDBUtil.wrapInBrackets(column), AppDBUtil.wrapInBrackets(nickName));
						columnList.add(str);
					}
				}
			}
		}
		return columnList;
	}
	
	/**
	 * Each entry adds its wrapped column and " DESC," or " ASC," (ASC unless type equals DESC in
	 * any case); the trailing comma is removed. Returns null when no entry is an object.
	 */
	private String buildOrderBy(JSONArray sortColumns) {
		if (sortColumns != null && sortColumns.length() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int index = 0, len = sortColumns.length(); index < len; index++) {
				JSONObject obj = sortColumns.optJSONObject(index);
				if (obj != null) {
					String column = obj.optString("column");
					String sort = obj.optString("type");
					if (!TextUtils.isEmpty(column)) {
						column = getValue(column);
						column = AppDBUtil.wrapInBrackets(column);
						sb.append(column);
					}
					if ("DESC".equalsIgnoreCase(sort)) {
						sb.append(" DESC,");
					} else {
						sb.append(" ASC,");
					}
				}
			}
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
				return sb.toString();
			}
		}
		return null;
	}
	
	// Replaces each bracketed expression such as [name$...] with its resolved value.
	private String transExp2String(String exp) {
		if (TextUtils.isEmpty(exp)) {
			return null;
		}
		
		// Matches a '[' followed by lowercase letters, a '$' and the shortest run of any
		// characters up to the next ']'.
		Pattern pattern = Pattern.compile("(\\[[a-z]+\\$[\\S\\s]*?\\])");
		Matcher matcher = pattern.matcher(exp);
		List<MatchInfo> matchList = new ArrayList<MatchInfo>();
		while (matcher.find()) {
			MatchInfo match = new MatchInfo(matcher.group(1), matcher.start(), matcher.end());
			matchList.add(match);
		}
		
		int matchesSize = matchList.size();
		if (matchesSize <= 0) {
			return exp;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(exp);
		// Replacing from the last match backwards keeps the recorded offsets of earlier matches
		// valid even when a replacement changes the string length.
		for (int index = matchesSize - 1; index >= 0; --index) {
			MatchInfo matchInfo = matchList.get(index);
			String value = getValue(matchInfo.text);
			sb.replace(matchInfo.start, matchInfo.end, value);
		}
		
		return sb.toString();
	}
	
	/**
	 * Converts the response into at most one Rhino argument. Strings, numbers, booleans and Rhino
	 * objects pass as they are, a Character becomes a one-letter String, lists and JSONArrays
	 * become NativeArray, and anything else goes through JSON into a NativeObject. Errors are
	 * logged, not thrown.
	 */
	private void runFunc(final BaseFunction callback, Object respMsg) {
		if (callback != null) {
			try {
				Object[] gbArg = {};
				// A null response calls the callback with no arguments at all.
				if (respMsg != null) {
					if (respMsg instanceof String
							|| respMsg instanceof Number
							|| respMsg instanceof Boolean
							|| respMsg instanceof NativeObject
							|| respMsg instanceof NativeArray) {
						gbArg = new Object[] { respMsg };
					} else if (respMsg instanceof Character) {
						char[] cha = {(Character) respMsg};
						gbArg = new Object[] { new String(cha) };
					} else if (respMsg instanceof List<?> || respMsg instanceof JSONArray) {
						NativeArray gbArr = RhinoUtil.toNativeArray(JsonUtil
								.toJsonArrayFrom(respMsg));
						gbArg = new Object[] { gbArr };
					} else {
						Scriptable obj = RhinoUtil
								.toNativeObject(JsonUtil
										.toJsonObjectFrom(respMsg));
						gbArg = new Object[] { obj };
					}
				}
				// The parent scope serves as both scope and this, so the callback runs against the
				// scope this object was placed in.
				Scriptable scope = this.getParentScope();
				callback.call(context, scope, scope, gbArg);
			} catch (final Exception e) {
				LogUtil.errorTaggedWithThrowable("BLUEPRINT_JS", "runFunc", e);
			}
		}
	}
	
	/**
	 * Returns 0 when either id is empty or on error; otherwise it returns the count from
	 * deleteByGuid. It opens the user's app database directly instead of going through
	 * ControllerHolder.
	 */
	public Object deleteDataById(String modelId, String guid) {
		LogUtil.debugTagged("BLUEPRINT_JS", "deleteDataById:" + modelId + ":" + guid);
		
		if (TextUtils.isEmpty(modelId) || TextUtils.isEmpty(guid)) {
			return 0;
		}
		
		int ret = 0;
		try {
			AppID appID = AppID.fromStringAndServer(this.appId, this.serverId);
			ISQLiteDatabase2 db = DBController.getInstance().getAppDatabase(userId);
			AppDB appDb = new AppDB(userId, db);
			ret = appDb.deleteByGuid(appID.getAppIdWithDomainServer(), modelId, guid);
		} catch (Exception e) {
			LogUtil.errorTaggedWithThrowable("BLUEPRINT_JS", "deleteDataById", e);
		}
		return ret;
	}
	
	/**
	 * Reads the model id and row guid from the "_modelId" and "_guid" keys of the given object;
	 * missing keys become empty strings before the delete.
	 */
	public Object deleteData(Object data) {
		LogUtil.debugTagged("BLUEPRINT_JS", "deleteData:" + data.getClass() + ":" + data);
		
		Integer ret = 0;
		try {
			JSONObject dataJson = JsonUtil.toJsonObjectFrom(data);
			String modelId = dataJson.optString("_modelId");
			String guid = dataJson.optString("_guid");
			
			AppID appID = AppID.fromStringAndServer(this.appId, this.serverId);
			
			ISQLiteDatabase2 db = DBController.getInstance().getAppDatabase(userId);
			AppDB appDb = new AppDB(userId, db);
			
			ret = appDb.deleteByGuid(appID.getAppIdWithDomainServer(), modelId, guid);
		} catch (Exception e) {
			LogUtil.errorTaggedWithThrowable("BLUEPRINT_JS", "deleteData", e);
		}
		return ret;
	}
	
	/**
	 * Looks up one row by its _guid column in the model's table and returns only the first row as
	 * a NativeObject, or null when the ids are empty, no row matches or an error occurs.
	 */
	public Object queryById(String modelId, String guid) {
		LogUtil.debugTagged("BLUEPRINT_JS", "queryById:" + modelId + ":" + guid);
		
		if (TextUtils.isEmpty(modelId) || TextUtils.isEmpty(guid)) {
			return null;
		}
		
		NativeObject ret = null;
		Cursor cursor = null;
		try {
			AppID appID = AppID.fromStringAndServer(this.appId, this.serverId);
			ISQLiteDatabase2 db = DBController.getInstance().getAppDatabase(userId);
			AppDB appDb = new AppDB(userId, db);
			
			cursor = appDb.queryModel(appID.getAppIdWithDomainServer(), modelId, null, "_guid=?", new String[]{guid}, null, null, null);
			if (cursor.moveToFirst()) {
				ret = RhinoUtil.rowToNativeObject(cursor);
			}
		} catch (Exception e) {
			LogUtil.errorTaggedWithThrowable("BLUEPRINT_JS", "queryById", e);
		} finally {
			DBUtil.closeCursor(cursor);
		}
		return ret;
	}
	
	/**
	 * Writes the whole object through insertModel, with the model taken from "_modelId", and
	 * returns that call's long result, or 0 on error.
	 */
	public Object updateData(Object data) {
		LogUtil.debugTagged("BLUEPRINT_JS", "updateData:" + data.getClass() + ":" + data);
		
		long ret = 0l;
		try {
			JSONObject dataJson = JsonUtil.toJsonObjectFrom(data);
			String modelId = dataJson.optString("_modelId");
			
			AppID appID = AppID.fromStringAndServer(this.appId, this.serverId);
			
			ISQLiteDatabase2 db = DBController.getInstance().getAppDatabase(userId);
			AppDB appDb = new AppDB(userId, db);
			
			ret = appDb.insertModel(appID.getAppIdWithDomainServer(), modelId, dataJson);
		} catch (Exception e) {
			LogUtil.errorTaggedWithThrowable("BLUEPRINT_JS", "updateData", e);
		}
		return ret;
	}
	
	/**
	 * Runs the statement on the user's app database and always returns null; only SQLException is
	 * caught here.
	 */
	public Object execSql(String sql) {
		LogUtil.debugTagged("BLUEPRINT_JS", "execSql:" + sql);
		
		try {
			ISQLiteDatabase2 db = DBController.getInstance().getAppDatabase(userId);
			db.execSQL(sql);
		} catch (SQLException e) {
			LogUtil.errorTaggedWithThrowable("BLUEPRINT_JS", "execSql", e);
		}
		return null;
	}
	
	/**
	 * Each element of an args array is bound through toString, with null kept as null; any
	 * non-array args means no bindings. Returns all rows as a NativeArray of NativeObjects, or
	 * null on error.
	 */
	public Object queryDBData(String sql, Object args) {
		LogUtil.debugTagged("BLUEPRINT_JS", "queryDBdata:" + sql);
		
		Object result = null;
		Cursor cursor = null;
		try {
			List<String> argList = new ArrayList<String>();
			if (args != null && args instanceof NativeArray) {
				NativeArray nativeArray = (NativeArray) args;
				for (int i = 0, size = (int) nativeArray.size(); i < size; i++) {
					Object o = nativeArray.get(i);
					argList.add((o == null) ? null : o.toString());
				}
			}
			
			cursor = DBController.getInstance().getAppDatabase(userId).rawQuery(sql, argList.toArray(new String[0]));
			List<NativeObject> list = new ArrayList<NativeObject>();
			while (cursor.moveToNext()) {
				list.add(RhinoUtil.rowToNativeObject(cursor));
			}
			result = new NativeArray(list.toArray());
		} catch (Exception e) {
			LogUtil.errorTaggedWithThrowable("BLUEPRINT_JS", "execSql", e);
		} finally {
			DBUtil.closeCursor(cursor);
		}
		
		return result;
	}
	
	// Resolves an [x$...] expression (scripts have no page context); other text is returned as is.
	private String getValue(Object obj) {
		// The null first argument is the missing page context; a null resolution yields null,
		// which callers treat as empty.
		Object value = ExpressionFactory.getInstance().resolve(null, obj);
		return value == null ? null : value.toString();
	}

	/**
	 * Must be called before any call that can trigger a callback, since runFunc passes this
	 * Context to the callback.
	 */
	public void setContext(Context context) {
		this.context = context;
	}
}
