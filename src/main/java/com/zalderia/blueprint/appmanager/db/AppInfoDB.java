/*
 * Reads and writes AppInfo rows in the _AppInfo table through the wrapped database, finding rows
 * by appIdWithDomainServer. upsertAppInfo merges a server-supplied record with the stored one
 * inside a single transaction: it inserts when no row exists, and otherwise copies the preserved
 * fields onto the incoming record and rewrites the whole row. The targeted update methods change a
 * few columns and report whether any row changed. The query methods report failures to
 * ExceptionHandler and fall back to null or an empty list.
 */
package com.zalderia.blueprint.appmanager.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalderia.blueprint.database.AppInfo;
import com.zalderia.blueprint.storage.wrapper.ISQLiteDatabase2;
import com.zalderia.blueprint.util.CloseUtil;
import com.zalderia.blueprint.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

public class AppInfoDB {

    public ISQLiteDatabase2 database;

    public AppInfoDB(ISQLiteDatabase2 database) {
        this.database = database;
    }

    /**
     * Copies the fields that upsertAppInfo keeps from the stored row (pin state and time, sync
     * flags, app settings, role tags), so the full-row update that follows does not overwrite
     * them.
     */
    public static void copyLocalFields(AppInfo from, AppInfo to) {
        to.setTop(from.isTop());
        to.setTopTime(from.getTopTime());
        to.setHasSync(from.isHasSync());
        to.setAppSettings(from.getAppSettings());
        to.setHasSyncAppSettings(from.isHasSyncAppSettings());
        to.setUserRoleTags(from.getUserRoleTags());
    }

    public void deleteByServerId(String serverId) {
        database.delete("_AppInfo", "serverId=?", new String[]{serverId});
    }

    public boolean insert(AppInfo appInfo) {
        if (appInfo == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        AppInfo.EasyIO.toContentValues(values, appInfo);
        // With CONFLICT_REPLACE, a row that clashes with an existing one on a unique constraint
        // replaces it; true is returned without checking the insert result.
        database.insert("_AppInfo", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        return true;
    }

    /**
     * upsertAppInfo
     *
     * @param info 服务端更新
     */
    public boolean upsertAppInfo(AppInfo info) {
        if (info == null) {
            // A null record counts as nothing to do and reports success.
            return true;
        }
        boolean result = true;
        database.beginTransaction();
        try {
            // getAppInfo catches its own errors and returns null, so a failed lookup leads to an
            // insert, and CONFLICT_REPLACE resolves any clash with an existing row.
            AppInfo local = getAppInfo(info.getAppIdWithDomainServer());
            if (local == null) {
                insert(info);
            } else {
                // The stored values are copied into the incoming object, not the other way round,
                // so the caller's info is changed and then written in full.
                copyLocalFields(local, info);
                update(info);
            }

            // Reached only when both the lookup and the write threw nothing. Under the Android
            // transaction API, endTransaction without this mark rolls the work back.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            ExceptionHandler.getInstance().handleException(e);
        } finally {
            database.endTransaction();
        }
        return result;
    }

    public AppInfo getAppInfo(String appIdWithDomainServer) {
        Cursor cursor = null;
        AppInfo object = null;
        try {
            // The limit "1" reads at most one row; if ids are duplicated, only the first row
            // returned is used.
            cursor = database.query("_AppInfo", null,
                    "appIdWithDomainServer =?", new String[]{appIdWithDomainServer},
                    null, null, null, "1");
            // With no matching row, object stays null and null is returned.
            if (cursor.moveToNext()) {
                object = new AppInfo();
                AppInfo.EasyIO.fromCursor(cursor, object);
            }
        } catch (Exception e) {
            ExceptionHandler.getInstance().handleException(e);
        } finally {
            CloseUtil.closeQuietly(cursor);
        }
        return object;
    }

    public List<AppInfo> getAllAppInfos() {
        Cursor cursor = null;
        try {
            cursor = database.query("_AppInfo", null, null, null, null, null, null);
            // Returns every row of the table; on any failure the error is reported and an empty
            // list is returned instead.
            return AppInfo.EasyIOArray.parseList(cursor, AppInfo.class);
        } catch (Exception e) {
            ExceptionHandler.getInstance().handleException(e);
        } finally {
            CloseUtil.closeQuietly(cursor);
        }
        return new ArrayList<>();
    }

    public List<AppInfo> getAppInfosByServerId(String serverId) {
        Cursor cursor = null;
        try {
            cursor = database.query("_AppInfo", null, "serverId =?",
                    new String[]{serverId}, null, null, null);
            return AppInfo.EasyIOArray.parseList(cursor, AppInfo.class);
        } catch (Exception e) {
            ExceptionHandler.getInstance().handleException(e);
        } finally {
            CloseUtil.closeQuietly(cursor);
        }
        return new ArrayList<>();
    }

    /*
     * 全量更新一条数据
     *
     */
    public boolean update(AppInfo object) {
        if (object == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        AppInfo.EasyIO.toContentValues(values, object);
        // Rewrites every mapped column of the matching row. The result is true only when at least
        // one row changed, so a missing row gives false rather than an insert.
        return database.update("_AppInfo", values, "appIdWithDomainServer =?",
                new String[]{object.getAppIdWithDomainServer()}) > 0;
    }

    public boolean updateAppSettings(String appIdWithDomainServer, String appSettings) {
        if (appIdWithDomainServer == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("appSettings", appSettings);
        // Marks the settings as synced in the same write as the new value.
        values.put("hasSyncAppSettings", 1);
        return database.update("_AppInfo", values, "appIdWithDomainServer =?",
                new String[]{appIdWithDomainServer}) > 0;
    }

    public void markAllSynced() {
        ContentValues values = new ContentValues();
        values.put("hasSync", 1);
        // There is no where clause, so every row in the table gets hasSync = 1.
        database.update("_AppInfo", values, null, null);
    }

    /**
     * 更新NativeScript
     */

    public boolean updateNativeScript(String appIdWithDomainServer, int version, String nativeScriptConfig, String NativeScript) {
        // The version must be positive, and the row must match both id and version. For example,
        // version 3 against a row stored at version 2 changes nothing and returns false.
        if (appIdWithDomainServer == null || version <= 0) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("nativeScriptConfig", nativeScriptConfig);
        values.put("nativeScript", NativeScript);
        return database.update("_AppInfo", values, "appIdWithDomainServer =? AND version =? ",
                new String[]{appIdWithDomainServer, Integer.toString(version)}) > 0;
    }


    /**
     * 更新NativeScriptStatus
     */
    public boolean updateNativeScriptStatus(String appIdWithDomainServer, String nativeScriptStatus){
        if (appIdWithDomainServer == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("nativeScriptStatus", nativeScriptStatus);

        return database.update("_AppInfo", values, "appIdWithDomainServer =?",
                new String[]{appIdWithDomainServer}) > 0;
    }

    public boolean updateTop(String appIdWithDomainServer, boolean top, long topTime) {
        if (appIdWithDomainServer == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("top", top);
        // The pin flag and its time are written together, so a row never gets one without the
        // other from this call.
        values.put("topTime", topTime);
        return database.update("_AppInfo", values, "appIdWithDomainServer =?",
                new String[]{appIdWithDomainServer}) > 0;
    }

    public boolean updateUserRoleTags(String appIdWithDomainServer, String userRoleTags) {
        if (appIdWithDomainServer == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("userRoleTags", userRoleTags);

        return database.update("_AppInfo", values, "appIdWithDomainServer =?",
                new String[]{appIdWithDomainServer}) > 0;
    }

}
