/*
 * Runs one SELECT, INSERT, UPDATE or DELETE, described by a JSON request from a page, against the
 * AppDB kept for the current user and app. exec checks the page context, builds a quoted table
 * name from either collectionName or a tableName mapped to a model id, and takes the where clause
 * from "command" or "whereClause". It then dispatches on operateType. For selects, selectData
 * builds the column list, group-by, order-by and limit from JSON, passing names through
 * ExpressionFactory first. The result goes to the callback, and after a write an
 * AppDataChangeAction tagged with the user id is posted on RxBus after onSuccess.
 */
package com.zalderia.blueprint.framework.driver;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.apppackage.model.AppDataModelInfo;
import com.zalderia.blueprint.buz.ControllerHolder;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.database.AppDBUtil;
import com.zalderia.blueprint.database.AppDataChangeAction;
import com.zalderia.blueprint.datamanager.AppDB;
import com.zalderia.blueprint.framework.core.ExpressionFactory;
import com.zalderia.blueprint.storage.DBUtil;
import com.zalderia.blueprint.storage.SqlWhere;
import com.zalderia.blueprint.util.AppID;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.JsonUtil;
import com.zalderia.blueprint.util.RxBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据库操作驱动调取驱动
 */
public class DatabaseDriver extends AbsDriver {

    /**
     * exec upper-cases operateType and passes it to valueOf, so any other value, including an
     * empty string, throws IllegalArgumentException, which exec catches and reports through
     * onFailed.
     */
    public enum OperateType {
        SELECT, INSERT, UPDATE, DELETE;
    }

    @Override
    public String getSign() {
        return "data";
    }

    @Override
    public void exec(final IPageContext context, final JSONObject paramJsonObject, final DriverCallback callback) {

        // A null context or a non-Activity context fails with a null message before any JSON is
        // read.
        if (context == null || !(context.context() instanceof Activity)) {
            callback.onFailed(null);
            return;
        }
        if (!hasUserIdAndAppId(context)) {
            callback.onFailed("未登录或没有应用信息!");
            return;
        }
        String appidWithDomainServer = context.getAppIdObj().getServerID();
        JSONObject jsonObj = paramJsonObject;
        String collectionName = jsonObj.optString("collectionName");
        // A non-empty collectionName wins over tableName and is joined to the server id with
        // joinWithStar, while the tableName path joins the app id with domain server and a model
        // id using joinWithAmp.
        if (!TextUtils.isEmpty(collectionName)) {
            collectionName = AppDBUtil.joinWithStar(appidWithDomainServer, collectionName);
        } else {
            String modeName = jsonObj.optString("tableName");
            context.getUserUniId();
            if (AppID.isInValid(context.getAppIdObj())) {
                callback.onFailed("缺少appIdWithDomainServer!");
                return;
            }
            String repalceModelId = modeName;
            // Takes the id of the first model whose name equals tableName, for example tableName
            // "orders" with a model named "orders" and id "m1" gives "m1". If no model matches,
            // the tableName itself is used as the id.
            for (AppDataModelInfo.ModelInfo modelInfo : context.getAppResManager().getDataModelInfo().getModels()) {
                if (TextUtils.equals(modelInfo.getModelName(), modeName)) {
                    repalceModelId = modelInfo.getModelId();
                    break;
                }
            }
            collectionName = AppDBUtil.joinWithAmp(context.getAppIdObj().getAppIdWithDomainServer(), repalceModelId);
        }
        // Only the query uses the quoted name; the change event below is built from the unquoted
        // collectionName.
        final String table = AppDBUtil.wrapInQuotes(collectionName);
        String operateType = jsonObj.optString("operateType", "");
        JSONObject operateDatas = jsonObj.optJSONObject("operateDatas");
        JSONObject whereClause;
        String command = jsonObj.optString("command");
        // A non-empty command replaces whereClause entirely, and command text that is not valid
        // JSON fails here, before the database is opened.
        if (TextUtils.isEmpty(command)) {
            whereClause = jsonObj.optJSONObject("whereClause");
        } else {
            whereClause = null;
            try {
                whereClause = new JSONObject(command);
            } catch (JSONException e) {
                ExceptionHandler.getInstance().handle(e);
                callback.onFailed(e.getMessage());
                return;
            }
        }
        JSONArray columns = jsonObj.optJSONArray("columns");
        // These use JsonUtil.optString with a null default, so absent keys reach the query as null
        // rather than as empty strings.
        String groupBy = JsonUtil.optString(jsonObj, "groupBy", null);
        String having = JsonUtil.optString(jsonObj, "having", null);
        String orderBy = JsonUtil.optString(jsonObj, "orderBy", null);
        String limit = JsonUtil.optString(jsonObj, "limit", null);
        JSONArray calcColumns = jsonObj.optJSONArray("calcColumns");
        JSONArray groupColumns = jsonObj.optJSONArray("groupColumns");
        JSONArray sortColumns = jsonObj.optJSONArray("sortColumns");
        // An offset of 0, the default, adds no offset to the limit.
        int offset = jsonObj.optInt("offset", 0);

        try {
            // The database is looked up by user id and server app id, so each user and app pair
            // has its own store.
            AppDB db = ControllerHolder.getOrCreate(context.getUserUniId(), appidWithDomainServer).getDb();
            JSONArray data = null;
            boolean isDataChanged = false;
            // Locale.US keeps upper-casing independent of the device locale, so "select" always
            // becomes "SELECT".
            switch (OperateType.valueOf(operateType.toUpperCase(Locale.US))) {
                case INSERT:
                    db.insertIntoTable(table, operateDatas);
                    isDataChanged = true;
                    break;
                case SELECT:
                    data = selectData(context, db, table, columns, whereClause, groupBy, having, orderBy, limit, calcColumns, groupColumns, sortColumns, offset);
                    break;
                case UPDATE:
                    updateData(db, table, operateDatas, whereClause);
                    isDataChanged = true;
                    break;
                case DELETE:
                    deleteData(db, table, whereClause);
                    isDataChanged = true;
                    break;
            }
            final JSONObject ret = new JSONObject();
            // Only SELECT sets data, so writes succeed with an empty JSON object.
            if (data != null) {
                ret.putOpt("data", data);
            }
            callback.onSuccess(ret);
            if (isDataChanged) {
                // pages hear of changes made by their own user only
                AppDataChangeAction change = AppDataChangeAction.newInstance(collectionName);
                change.setUserUniId(context.getUserUniId());
                RxBus.getInstance().post(change);
            }
        } catch (Exception e) {
            // Unknown operate types, database errors and errors in the steps above all end here
            // and go to onFailed with the exception message.
            ExceptionHandler.getInstance().handle(e);
            callback.onFailed(e.getMessage());
        }
    }

    /**
     * @param groupColumns 分组字段
     * @param sortColumns 排序字段
     * @param calcColumns 计算字段
     * @param offset      分页起始位置
     */
    public static JSONArray selectData(
            IPageContext context,
            AppDB db, String table, JSONArray columns,
            JSONObject whereObj, String groupBy, String having,
            String orderBy, String limit,
            JSONArray calcColumns, JSONArray groupColumns, JSONArray sortColumns, int offset) throws Exception {
        // The cursor is closed in finally, whether the query succeeds or throws.
        Cursor c = null;
        try {
            SqlWhere where = DBUtil.toSqlWhere(whereObj);
            List<String> columnsList = new ArrayList<String>();
            if (columns != null) {
                for (int i = 0; i < columns.length(); i++) {
                    // Each column name is resolved as an expression first. Names that resolve to
                    // empty are dropped, and the rest are bracket-wrapped.
                    String s = resolveValue(context, columns.optString(i));
                    if (!TextUtils.isEmpty(s))
                        columnsList.add(AppDBUtil.wrapInBrackets(s));
                }
            }
            // Aggregate columns are appended after the plain columns.
            if (calcColumns != null && calcColumns.length() > 0) {
                columnsList.addAll(buildSelectColumns(context, calcColumns));
            }
            // Group columns are added to the select list and also joined with commas into groupBy.
            // Any groupBy string is then ignored, and groupBy becomes null if every entry resolves
            // to empty.
            if (groupColumns != null && groupColumns.length() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < groupColumns.length(); i++) {
                    String s = resolveValue(context, groupColumns.optString(i));
                    if (!TextUtils.isEmpty(s)) {
                        s = AppDBUtil.wrapInBrackets(s);
                        columnsList.add(s);
                        sb.append(s);
                        sb.append(",");
                    }
                }
                if (sb.length() > 0) {
                    // Removes the trailing comma left by the loop.
                    sb.deleteCharAt(sb.length() - 1);
                    groupBy = sb.toString();
                } else {
                    groupBy = null;
                }
            } else if (!TextUtils.isEmpty(groupBy)) {
                // Without groupColumns, bracketed expression tokens inside the groupBy string are
                // resolved in place.
                groupBy = resolveExpressions(context, groupBy);
            }
            // sortColumns, when present, replace the orderBy string. Otherwise tokens in orderBy
            // are resolved, and a null or empty orderBy becomes null.
            if (sortColumns != null && sortColumns.length() > 0) {
                orderBy = buildOrderBy(context, sortColumns);
            } else {
                orderBy = resolveExpressions(context, orderBy);
            }
            // A limit of "0" is treated as no limit.
            if ("0".equals(limit)) limit = null;
            if (offset != 0) {
                // A non-zero offset turns limit into "offset,count" form. Offset 20 with limit
                // "10" gives "20,10", and offset 20 with no limit gives "20,-1".
                limit = Integer.toString(offset) + "," + (TextUtils.isEmpty(limit) ? "-1" : limit);
            }
            c = db.queryTable(table, columnsList.toArray(new String[0]),
                    where.sql, where.args, groupBy, having,
                    orderBy, limit);
            return DBUtil.cursorToJsonArray(c);
        } finally {
            DBUtil.closeCursor(c);
        }
    }

    /**
     * Each entry needs non-empty type, column and nickName after resolving. For example
     * {type:"SUM", column:"price", nickName:"total"} becomes "SUM(price) as total" with both names
     * bracket-wrapped. Entries that are not objects, or that lack a field, are skipped. A null
     * array gives an empty list.
     */
    public static List<String> buildSelectColumns(IPageContext context, JSONArray calcColumn) {
        List<String> list = new ArrayList<String>();
        if (calcColumn == null) {
            return list;
        }
        for (int i = 0; i < calcColumn.length(); i++) {
            JSONObject object = calcColumn.optJSONObject(i);
            if (object == null)
                continue;
            String calcType = JsonUtil.optString(object, "type", null);
            String column = JsonUtil.optString(object, "column", null);
            String newColumn = JsonUtil.optString(object, "nickName", null);
            column = resolveValue(context, column);
            newColumn = resolveValue(context, newColumn);
            if (!TextUtils.isEmpty(calcType) && !TextUtils.isEmpty(column) && !TextUtils.isEmpty(newColumn)) {
                list.add(String.format("%1$s(%2$s) as %3$s", calcType,
                        AppDBUtil.wrapInBrackets(column), AppDBUtil.wrapInBrackets(newColumn)));
            }
        }
        return list;
    }

    /**
     * A type of "DESC" in any case sorts descending, and anything else, including a missing type,
     * sorts ascending. For example [{column:"age",type:"desc"},{column:"name"}] gives
     * bracket-wrapped age DESC, then name ASC.
     */
    public static String buildOrderBy(IPageContext context, JSONArray sortColumns) {
        if (sortColumns == null || sortColumns.length() <= 0) {
            return null;
        }
        String s = null;
        StringBuilder sb = new StringBuilder();
        int length = sortColumns.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = sortColumns.optJSONObject(i);
            if (object == null)
                continue;
            String column = object.optString("column");
            String type = object.optString("type");
            if (!TextUtils.isEmpty(column)) {
                column = resolveValue(context, column);
                sb.append(AppDBUtil.wrapInBrackets(column));
            }
            if ("DESC".equalsIgnoreCase(type)) {
                sb.append(" DESC,");
            } else {
                sb.append(" ASC,");
            }
        }
        // Drops the trailing comma. If no entry was a JSON object, nothing was appended and null
        // is returned.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            s = sb.toString();
        }
        return s;
    }

    /**
     * Returns true when updateJson reports a non-negative row count, though exec ignores the
     * result.
     */
    public final boolean updateData(AppDB db, String tableName, JSONObject data, JSONObject whereObj)
            throws JSONException {
        DBUtil.putAllJson(data, new ContentValues());
        SqlWhere where = DBUtil.toSqlWhere(whereObj);
        int rows = db.updateJson(tableName, data, where.sql, where.args);
        return rows >= 0;
    }

    /**
     * Returns the row count from deleteFromTable, which exec also ignores.
     */
    public final int deleteData(AppDB db, String tableName, JSONObject whereClause)
            throws JSONException {
        SqlWhere where = DBUtil.toSqlWhere(whereClause);
        return db.deleteFromTable(tableName, where.sql, where.args);
    }

    /**
     * A null input gives null. Otherwise the result is the ExpressionFactory value's toString, or
     * null when the factory resolves to null.
     */
    public static String resolveValue(IPageContext context, Object obj) {
        if (obj != null) {
            Object value = ExpressionFactory.getInstance().resolve(context, obj);
            return value != null ? value.toString() : null;
        }
        return null;
    }

    public static String resolveExpressions(IPageContext context, String gpBy) {
        if (TextUtils.isEmpty(gpBy)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Matches bracketed tokens made of lowercase letters and a dollar sign, followed by any
        // characters up to the first closing bracket, newlines included. For example "[page$field]
        // DESC" yields one token covering offsets 0 to 12.
        Matcher matcher = Pattern.compile("(\\[[a-z]+\\$[\\S\\s]*?\\])").matcher(gpBy);
        List<MatchInfo> list = new ArrayList<MatchInfo>();
        while (matcher.find()) {
            list.add(new MatchInfo(matcher.group(1), matcher.start(), matcher.end()));
        }
        int foundSize = list.size();
        // A string with no tokens is returned unchanged.
        if (foundSize <= 0) {
            return gpBy;
        }
        sb.append(gpBy);
        // 从后往前替换，保证前面匹配项的位置不受影响
        for (int i = foundSize - 1; i >= 0; i--) {
            MatchInfo info = list.get(i);
            String value = resolveValue(context, info.expression);
            sb.replace(info.start, info.end, value);
        }
        return sb.toString();
    }

    /**
     * Records one matched token and where it sits in the original string, with start inclusive and
     * end exclusive as Matcher reports them, so it can be replaced later.
     */
    public static class MatchInfo {
        public String expression;
        public int start;
        public int end;

        public MatchInfo(String expression, int start, int end) {
            this.expression = expression;
            this.start = start;
            this.end = end;
        }
    }
}
