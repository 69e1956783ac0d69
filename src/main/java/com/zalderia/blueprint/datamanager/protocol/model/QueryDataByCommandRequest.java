/*
 * Request bean with operation code 3104 that describes a command run against a named collection.
 * The column lists are kept as raw JSONArrays whose element format this class does not define, and
 * they stay null when never assigned.
 */
package com.zalderia.blueprint.datamanager.protocol.model;

import com.zalderia.blueprint.net.message.core.protocol.SessionNetRequest;
import com.zalderia.blueprint.util.WithoutProguard;

import org.json.JSONArray;

@WithoutProguard
public class QueryDataByCommandRequest extends SessionNetRequest {
    /**
     * command and collectionName are plain strings, and nothing in this class checks them before
     * the request is sent.
     */
    private String command;
    private String collectionName;
    private JSONArray columns;
    private JSONArray groupColumns;
    private JSONArray calcColumns;
    private JSONArray sortColumns;
    /**
     * limit and offset are plain ints, so an unset value is 0 and cannot be told apart from an
     * explicit 0; limitId is a separate string.
     */
    private int limit;
    private String limitId;
    private int offset;

    @Override
    public int operationCode() {
        return 3104;
    }

    public JSONArray getCalcColumns() {
        return calcColumns;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public JSONArray getColumns() {
        return columns;
    }

    public String getCommand() {
        return command;
    }

    public JSONArray getGroupColumns() {
        return groupColumns;
    }

    public int getLimit() {
        return limit;
    }

    public String getLimitId() {
        return limitId;
    }

    public int getOffset() {
        return offset;
    }

    public JSONArray getSortColumns() {
        return sortColumns;
    }

    public void setCalcColumns(JSONArray calcColumns) {
        this.calcColumns = calcColumns;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public void setColumns(JSONArray columns) {
        this.columns = columns;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setGroupColumns(JSONArray groupColumns) {
        this.groupColumns = groupColumns;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setLimitId(String limitId) {
        this.limitId = limitId;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSortColumns(JSONArray sortColumns) {
        this.sortColumns = sortColumns;
    }
}
