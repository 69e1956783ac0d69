/*
 * Collects what changed in application data: several int flags and a list of changed-table
 * strings. newInstance and addTable append to the list and set dataChanged to 1. filterByApp then
 * narrows the list to one application's entries and sets dataChanged to 0 if nothing is left. The
 * getters hand out the list and map themselves, so changes callers make through them land in this
 * object.
 */
package com.zalderia.blueprint.database;

import com.zalderia.blueprint.util.CollectionUtil;
import com.zalderia.blueprint.util.WithoutProguard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 应用数据改变的辅助类。
 */
@WithoutProguard
public class AppDataChangeAction {

    /**
     * Set to 1 by every addTable call and back to 0 only by filterByApp when its result is empty.
     * setTableList leaves it alone.
     */
    private int dataChanged;

    private int appInfoChanged;

    /**
     * Final, so it is always this same map; getChangeInfo returns the map itself, not a copy.
     */
    @Deprecated
    private final Map<String, Set<String>> changeInfo = new HashMap<>();

    /**
     * 应用全局设置是否改变
     */
    private int appSettingChanged;

    /**
     * 原始表修改tx
     */
    private List<String> tableList;

    /**
     * 该条数据修改人id
     */
    private String userUniId;

    /**
     * 用户角色tag是否改变
     */
    private int roleTagsChanged;

    /**
     * The result has dataChanged 1 and a one-element list; the other int flags stay 0 and
     * userUniId stays null.
     */
    public static AppDataChangeAction newInstance(String tablename) {
        AppDataChangeAction action = new AppDataChangeAction();
        action.setDataChanged(1);
        action.addTable(tablename);
        return action;

    }

    /**
     * Creates the list on first use. Duplicate and null entries are kept. dataChanged becomes 1
     * even if filterByApp had cleared it before.
     */
    public void addTable(String tableDataTx) {
        if (tableList == null) {
            tableList = new ArrayList<>();
        }
        tableList.add(tableDataTx);
        setDataChanged(1);
    }

    /**
     * 根据appId 对 tx 数据进行过滤，当前过滤结果赋值给 tableList
     * @param appId 根据 appId 对 tableList 当中的值进行过滤
     */
    public void filterByApp(String appId) {
        // Assigns a new filtered list instead of removing entries in place, so a list passed
        // earlier to setTableList is left intact. This only ever lowers dataChanged: a non-empty
        // result keeps whatever value it had.
        tableList = getModelIds(appId);
        if (tableList.isEmpty()) {
            setDataChanged(0);
        }
    }

    public int getAppInfoChanged() {
        return appInfoChanged;
    }

    public int getAppSettingChanged() {
        return appSettingChanged;
    }

    public Map<String, Set<String>> getChangeInfo() {
        return changeInfo;
    }

    public int getDataChanged() {
        return dataChanged;
    }

    /**
     * Matches by suffix, not equality. With entries "t_app1", "t_myapp1" and "t_app2", appId
     * "app1" returns the first two. Null entries are skipped, and a null list gives an empty
     * result. appId must be non-null whenever the list has a non-null entry, or endsWith throws
     * NullPointerException.
     */
    public List<String> getModelIds(String appId) {
        List<String> result = new ArrayList<>();
        if (tableList != null) {
            for (int i = 0; i < tableList.size(); i++) {
                String tableName = tableList.get(i);
                if (tableName != null && tableName.endsWith(appId)) {
                    result.add(tableName);
                }
            }
        }
        return result;
    }

    public int getRoleTagsChanged() {
        return roleTagsChanged;
    }

    public List<String> getTableList() {
        return tableList;
    }

    public String getUserUniId() {
        return userUniId;
    }

    /**
     * Looks only at tableList; none of the int flags play a part in the answer.
     */
    public boolean isEmpty() {
        return CollectionUtil.isEmpty(tableList);
    }

    public void setAppInfoChanged(int appInfoChanged) {
        this.appInfoChanged = appInfoChanged;
    }

    public void setAppSettingChanged(int appSettingChanged) {
        this.appSettingChanged = appSettingChanged;
    }

    public void setDataChanged(int dataChanged) {
        this.dataChanged = dataChanged;
    }

    public void setRoleTagsChanged(int roleTagsChanged) {
        this.roleTagsChanged = roleTagsChanged;
    }

    /**
     * Stores the caller's list as is, so later addTable calls append to that same list.
     * dataChanged is not touched.
     */
    public void setTableList(List<String> tableList) {
        this.tableList = tableList;
    }

    public void setUserUniId(String userUniId) {
        this.userUniId = userUniId;
    }

}
