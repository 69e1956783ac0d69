/*
 * Brings each app's SQLite tables in line with the data-model description shipped in its package.
 * The last applied models and version are kept as one row per app in _appDbVersion;
 * upgradeDatabase loads that row, compares it with the package's models, and inside one
 * transaction creates, recreates or drops tables before rewriting the row. Models flagged for down
 * sync also get a row in _downSyncControl, keyed by an appId-and-modelId name, which is added and
 * removed alongside their tables. The instance methods find the latest resource manager for one or
 * all known apps and pass it to the static upgrade path on the shared database.
 */
package com.zalderia.blueprint.appmanager.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zalderia.blueprint.appmanager.AppUtil;
import com.zalderia.blueprint.apppackage.ApplicationResManager;
import com.zalderia.blueprint.apppackage.model.AppDBVersion;
import com.zalderia.blueprint.apppackage.model.AppDataModelInfo;
import com.zalderia.blueprint.apppackage.model.AppDataModelInfo.ModelInfo;
import com.zalderia.blueprint.apppackage.model.AppDataModelInfo.ModelProperty;
import com.zalderia.blueprint.database.AppDBUtil;
import com.zalderia.blueprint.database.AppInfo;
import com.zalderia.blueprint.database.DownSyncControl;
import com.zalderia.blueprint.storage.wrapper.ISQLiteDatabase2;
import com.zalderia.blueprint.storage.wrapper.SQLException;
import com.zalderia.blueprint.util.CloseUtil;
import com.zalderia.blueprint.util.CollectionUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/***
 * 数据库升级模块 , 根据应用包中的数据模型版本来更新数据库
 */
public class AppInitDB {

    /**
     * Database handed to every static call made by upgradeAllApps and upgradeApp; the same handle
     * also backs appInfoDb.
     */
    public ISQLiteDatabase2 database;

    public String appId;

    /**
     * Lists the installed apps for upgradeAllApps, reading from the same database that gets
     * upgraded.
     */
    public AppInfoDB appInfoDb;

    /**
     * Does no database work; nothing is read or upgraded until upgradeAllApps or upgradeApp is
     * called.
     */
    public AppInitDB(String appId, ISQLiteDatabase2 db) {
        this.database = db;
        this.appId = appId;
        this.appInfoDb = new AppInfoDB(database);
    }

    /**
     * Builds the fixed table used for model type 1: the shared system columns keyed by _guid, plus
     * one data column for the rest of the record. IF NOT EXISTS makes a repeat call with an
     * existing table a no-op.
     */
    public static String createTableSql(String appId, AppDataModelInfo.ModelInfo model) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(
                AppDBUtil.joinAndQuote(appId, model.getModelId()));
        // The columns here must stay in step with the fixed prefix in
        // createTableWithPropertiesSql, which repeats them without the trailing data column.
        sb.append(" ( _guid TEXT PRIMARY KEY  ,  _handle TEXT  ,_creator TEXT ,_creatorUserName TEXT ,_creatorPosition TEXT ,_creatorBranchPath TEXT ,_creatorCompany TEXT ,_creatorDepartment TEXT ,_creatorMobile TEXT ,_creatorTags TEXT ,_creatorHeaderUrl TEXT ,_updateTime INTEGER DEFAULT 0 ,_status INTEGER DEFAULT 0 ,_modelId TEXT ,_modelName TEXT ,_pLogId INTEGER DEFAULT 0 ,_read INTEGER DEFAULT 0 ,_version INTEGER DEFAULT 0 ,_parentId TEXT ,_lastCooperator TEXT ,_lastExecutor TEXT ,_lastResponser TEXT ,_lastSupervisor TEXT ,_lastUpdateUser TEXT ,_message TEXT , data TEXT );");

        return sb.toString();

    }

    /**
     * Uses the same quoted appId and modelId name as the create statements, so it drops exactly
     * the table they made; IF EXISTS tolerates a table that was never created.
     */
    public static String dropTableSql(String appId, AppDataModelInfo.ModelInfo model) {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE IF EXISTS ").append(
                AppDBUtil.joinAndQuote(appId, model.getModelId()));
        return sb.toString();

    }

    /**
     * Matches on modelId alone with the null-safe TextUtils.equals, so two models with null ids
     * count as the same. Returns the first match, or -1 for a null model or an empty list.
     */
    public static int indexOfModel(List<ModelInfo> models, ModelInfo whichModel) {
        if (CollectionUtil.isEmpty(models) || whichModel == null) {
            return -1;
        }
        for (int i = 0; i < models.size(); i++) {
            if (TextUtils.equals(models.get(i).getModelId(), whichModel.getModelId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据版本信息对应用的数据库做增删改操作
     * 
     * @throws SQLException
     */
    public static void upgradeDatabase(final ISQLiteDatabase2 db, final String appId,
                                       final ApplicationResManager appMgr) throws SQLException {
        // Missing input is ignored silently rather than reported as an SQLException.
        if (db == null || TextUtils.isEmpty(appId) || appMgr == null) {
            return;
        }

        // apk版本信息
        final AppDataModelInfo apkAppDataModelInfo = appMgr.getDataModelInfo();

        try {
            // Every path, including the early returns below, reaches endTransaction in finally, so
            // only the branches that call setTransactionSuccessful commit anything.
            db.beginTransaction();
            final AppDataModelInfo oldAppDataModelInfo = loadModelInfo(db, appId);
            // With no model info in the package the transaction ends uncommitted, and the stored
            // version row stays untouched.
            if (apkAppDataModelInfo == null) {
                return;
            } else if (oldAppDataModelInfo == null) {
                // 新增数据表
                createAllModelTables(db, apkAppDataModelInfo, appId);
                // First install for this app: all tables are created and the version row is
                // written in the same commit.
                db.setTransactionSuccessful();
                return;
            } else if (apkAppDataModelInfo.getVersion() == oldAppDataModelInfo.getVersion()) {
                // 版本号一致,不升级
                return;
            } else {
                final List<ModelInfo> newModels = apkAppDataModelInfo.getModels();
                final List<ModelInfo> oldModels = oldAppDataModelInfo.getModels();

                // Tables are diffed by modelId. For example, old models {A, B} and new models {A,
                // C} keep or recreate A, create C here, and drop B in the second loop.
                for (final ModelInfo newModel : newModels) {
                    final int idx = indexOfModel(oldModels, newModel);
                    if (idx >= 0) {
                        final ModelInfo oldModel = oldModels.get(idx);
                        // A changed model is dropped and recreated empty, so its rows are lost.
                        // Its control row is deleted by dropModelTable and inserted again with 0
                        // by createModelTable.
                        if (isModelChanged(oldModel, newModel)) {
                            dropModelTable(db, appId, oldModel);
                            createModelTable(db, appId, newModel);
                        } else {// 升级下载控制表
                            // An unchanged model keeps its table and its existing control row;
                            // only the parent table name in that row is refreshed.
                            if (newModel.isDownSync()) {
                                updateDownSyncControl(db, newModel, appId);
                            }
                        }
                    } else {
                        // 新增数据表
                        createModelTable(db, appId, newModel);
                    }
                }

                for (final ModelInfo oldModel : oldModels) {
                    if (indexOfModel(newModels, oldModel) < 0) {
                        // 删除旧数据表
                        dropModelTable(db, appId, oldModel);
                    }
                }

                // Written only after every table change succeeds, so a failure part way leaves the
                // old version in place and the next run retries the whole diff.
                saveAppDbVersion(db, apkAppDataModelInfo, appId);// 更新版本表

                db.setTransactionSuccessful();
            }
        } catch (final Exception e) {
            // Any failure, including SQLExceptions from the helpers, is reported and then rethrown
            // as a new SQLException. The finally block then ends the transaction without
            // committing it.
            ExceptionHandler.getInstance().handle(e);
            throw new SQLException("更新数据库失败!");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * 创建表结构
     * 
     * @throws SQLException
     */
    public static void createModelTable(final ISQLiteDatabase2 db, final String appId,
                                        final ModelInfo whichModel) throws SQLException {
        // Type 1 gets the fixed table and type 2 gets the fixed columns plus one column per
        // property. Type 3 returns at once, so it gets neither a table nor a control row. Any
        // other type gets no table but still reaches the down-sync step.
        switch (whichModel.getType()) {
            case 1:
                // 新增表结构
                db.execSQL(createTableSql(appId, whichModel));
                break;
            case 2:
                // 新增自定义表结构
                db.execSQL(createTableWithPropertiesSql(appId, whichModel));
                break;
            case 3:
                return;
            default:
                break;
        }

        // The control row is inserted with replace-on-conflict, so a model recreated after a drop
        // starts again from 0.
        if (whichModel.isDownSync()) {
            // 新增下载控制表
            insertDownSyncControl(db, whichModel, appId);
        }
    }

    /**
     * 删除下载控制表内的记录
     */
    public static boolean removeDownSyncControl(final ISQLiteDatabase2 db, final ModelInfo model,
                                                final String appId) {
        if (model == null) {
            return false;
        }

        // Control rows are keyed by the joinWithAmp form of the name, not the quoted SQL table
        // name, so both forms must be built from the same appId and modelId.
        final int count = db.delete("_downSyncControl", "tableName = ? ",
                new String[] { AppDBUtil.joinWithAmp(appId, model.getModelId()) });

        // Returns false only for a null model; otherwise the outcome comes from the delete count.
        return count >= 0;
    }

    /**
     * 根据不同的模型类型做不同的判断
     * 
     * @throws SQLException
     */
    public static void dropModelTable(final ISQLiteDatabase2 db, final String appId,
                                      final ModelInfo whichModel) throws SQLException {
        // Mirrors createModelTable: types 1 and 2 lose their table. Type 3 returns before the
        // control-row cleanup. Other types skip the drop but still lose their control row.
        switch (whichModel.getType()) {
            case 1:
            case 2:
                db.execSQL(dropTableSql(appId, whichModel));
                break;
            case 3:
                return;
            default:
                break;
        }

        // 删除下载控制表内的记录
        removeDownSyncControl(db, whichModel, appId);
    }

    /**
     * 删除数据表(table是文件型时不会被删除)
     * 
     * @throws SQLException
     */
    public static void dropModelTables(final ISQLiteDatabase2 db, final String appId)
            throws SQLException {
        // Uses its own transaction, so all the app's tables and its version row are removed in one
        // commit or not at all.
        db.beginTransaction();
        try {
            final AppDataModelInfo oldAppDataModelInfo = loadModelInfo(db, appId);

            if (oldAppDataModelInfo != null) {
                final List<ModelInfo> oldModels = oldAppDataModelInfo.getModels();
                if (!CollectionUtil.isEmpty(oldModels)) {
                    for (final ModelInfo oldModel : oldModels) {
                        dropModelTable(db, appId, oldModel);
                        // The version row is removed inside the loop, so it is deleted only when
                        // at least one stored model exists. Once it is gone, a later
                        // upgradeDatabase treats the app as newly installed.
                        db.delete("_appDbVersion", "appId=?", new String[] { appId });
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (final Exception e) {
            ExceptionHandler.getInstance().handle(e);
            throw new SQLException("更新数据库失败!");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 从_appDbVersion表里取出版本信息
     * 
     * @return AppDataModelInfo
     * @throws UnsupportedEncodingException
     *             , JSONException
     */
    public static AppDataModelInfo loadModelInfo(final ISQLiteDatabase2 db, final String appId)
            throws UnsupportedEncodingException, JSONException {
        Cursor cursor = null;
        try {
            // Passing null as the column list returns every column, which
            // AppDBVersionSchema.EasyIO.fromCursor then maps into an AppDBVersion.
            cursor = db.query("_appDbVersion", null, "appId=?", new String[] { appId }, null, null,
                    null, null);

            // Only the first matching row is read; an app with no row yields null, which
            // upgradeDatabase takes to mean a first install.
            if (cursor.moveToFirst()) {
                final AppDBVersion appDBVersion = new AppDBVersion();
                AppDBVersionSchema.EasyIO.fromCursor(cursor, appDBVersion);
                AppDataModelInfo appDataModelInfo = new AppDataModelInfo();
                appDataModelInfo.setModels(appDBVersion.getModels());
                appDataModelInfo.setVersion(appDBVersion.getVersion());

                return appDataModelInfo;
            }
            return null;
        } finally {
            CloseUtil.close(cursor);
        }

    }

    /**
     * 新建表结构
     * 
     * @throws UnsupportedEncodingException
     * @throws SQLException
     */
    public static void createAllModelTables(final ISQLiteDatabase2 db,
                                            final AppDataModelInfo apkAppDataModelInfo,
                                            final String appId) throws UnsupportedEncodingException,
                                                               SQLException {
        final List<ModelInfo> models = apkAppDataModelInfo.getModels();
        for (final ModelInfo newModel : models) {
            createModelTable(db, appId, newModel);
        }

        // 更新类型信息
        saveAppDbVersion(db, apkAppDataModelInfo, appId);
    }

    /**
     * 根据ModelInfo将下载控制信息插入下载控制表
     * 
     * @throws SQLException
     */
    public static void insertDownSyncControl(final ISQLiteDatabase2 db,
                                             final ModelInfo whichModel, final String appId)
            throws SQLException {
        if (whichModel == null) {
            return;
        }

        // The parent name stays null unless a parent model id is set, and then it is built with
        // the same joinWithAmp form so it can be matched against other control rows' tableName.
        final String tableName = AppDBUtil.joinWithAmp(appId, whichModel.getModelId());
        String parentTableName = null;
        if (!TextUtils.isEmpty(whichModel.getParentModelId())) {
            parentTableName = AppDBUtil.joinWithAmp(appId, whichModel.getParentModelId());
        }

        final ContentValues cv = new ContentValues();
        // A new control row always starts from 0, whatever value an earlier row for this table
        // held.
        final DownSyncControl downloadTime = new DownSyncControl(tableName, 0L, parentTableName);
        DownSyncControl.EasyIO.toContentValues(cv, downloadTime);
        // 5: 冲突时替换
        final long ret = db.insert("_downSyncControl", null, cv, 5);
        // A negative insert result is treated as failure. The SQLException makes the caller's
        // transaction end uncommitted.
        if (ret < 0) {
            LogUtil.warn("更新数据库 " + AppDBUtil.joinAndQuote(appId, whichModel.getModelId())
                         + "时,更新DownSyncTable失败!");
            throw new SQLException("更新数据库失败!");
        }
    }

    /**
     * 更新数据库版本
     * 
     * @throws SQLException
     */
    public static void saveAppDbVersion(final ISQLiteDatabase2 db,
                                        final AppDataModelInfo apkAppDataModelInfo,
                                        final String appId) throws SQLException {
        // Stores both the version number and the full model list, so the next upgrade can diff
        // models without the previous package.
        final AppDBVersion appDBVersion = new AppDBVersion(appId,
                apkAppDataModelInfo.getVersion(), apkAppDataModelInfo.getModels());

        final ContentValues cv = new ContentValues();
        AppDBVersionSchema.EasyIO.toContentValues(cv, appDBVersion);

        // 5: 冲突时替换
        long ret = db.insert("_appDbVersion", null, cv, 5);
        // A negative result aborts the upgrade through SQLException, so the tables and the version
        // row are never committed out of step.
        if (ret < 0) {
            LogUtil.warn("更新数据库,更新AppDBVersion失败!");
            throw new SQLException("更新数据库失败!");
        }
    }

    /**
     * 判断数据表结构是否发生变化
     */
    public static boolean isModelChanged(ModelInfo oldModel, ModelInfo newModel) {
        // A missing side counts as unchanged, so the caller keeps the existing table.
        if (oldModel == null || newModel == null) {
            return false;
        } else if (oldModel.getType() != newModel.getType()) {
            return true;
        }

        // Types 1 and 3 have no property-defined columns, so only a type change can alter them.
        // Type 2 and any other type fall through to the property comparison.
        if (oldModel.getType() == 1 || oldModel.getType() == 3) {
            return false;
        } else {
            // Keyed by property name, so a repeated name keeps only its last definition, and the
            // order of properties does not matter.
            final Map<String, ModelProperty> oldProps = new HashMap<String, ModelProperty>();
            final Map<String, ModelProperty> newProps = new HashMap<String, ModelProperty>();

            if (!CollectionUtil.isEmpty(oldModel.getProperties())) {
                for (ModelProperty oldProperty : oldModel.getProperties()) {
                    oldProps.put(oldProperty.getName(), oldProperty);
                }
            }

            if (!CollectionUtil.isEmpty(newModel.getProperties())) {
                for (ModelProperty newProperty : newModel.getProperties()) {
                    newProps.put(newProperty.getName(), newProperty);
                }
            }

            // A different number of distinct names means columns were added or removed.
            if (oldProps.size() != newProps.size()) {
                return true;
            }

            // With equal sizes, a renamed column shows up as a missing key. For example, old {a,
            // b} and new {a, c}: b maps to null in newProps, equals(null) is false, so the model
            // is reported changed.
            for (String oldKey : oldProps.keySet()) {
                if (!oldProps.get(oldKey).equals(newProps.get(oldKey))) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 更新下载控制表
     */
    public static void updateDownSyncControl(final ISQLiteDatabase2 db,
                                             final ModelInfo whichModel, final String appId)
            throws SQLException {
        if (whichModel == null) {
            return;
        }

        // Built exactly as in insertDownSyncControl so that the update's where clause finds the
        // row inserted earlier.
        final String tableName = AppDBUtil.joinWithAmp(appId, whichModel.getModelId());
        String parentTableName = null;
        if (!TextUtils.isEmpty(whichModel.getParentModelId())) {
            parentTableName = AppDBUtil.joinWithAmp(appId, whichModel.getParentModelId());
        }

        final ContentValues cv = new ContentValues();

        // Only the parent column is set, so the other values already stored in the row, such as
        // the one insert started at 0, are kept.
        cv.put("parentTableName", parentTableName);
        final long ret = db.update("_downSyncControl", cv, "tableName = ? ",
                new String[] { tableName });
        // No matching row means the model was down-synced without one, so a fresh row is inserted
        // instead.
        if (ret == 0) {
            insertDownSyncControl(db, whichModel, appId);
        } else if (ret < 0) {
            LogUtil.warn("更新数据库 " + tableName + "时,更新DownSyncTable失败!");
            throw new SQLException("更新数据库失败!");
        }
    }

    /**
     * Builds the table for model type 2 by appending each named property as a bracketed column
     * after the fixed system columns. For example, a property "price" of type 3 adds ", [price]
     * real ".
     */
    public static String createTableWithPropertiesSql(String appId,
                                                      AppDataModelInfo.ModelInfo whichModel) {
        final StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(
                AppDBUtil.joinAndQuote(appId, whichModel.getModelId()));
        // Unlike createTableSql there is no data column; the record's fields live in the property
        // columns.
        sb.append(" ( _guid TEXT PRIMARY KEY  ,  _handle TEXT  ,_creator TEXT ,_creatorUserName TEXT ,_creatorPosition TEXT ,_creatorBranchPath TEXT ,_creatorCompany TEXT ,_creatorDepartment TEXT ,_creatorMobile TEXT ,_creatorTags TEXT ,_creatorHeaderUrl TEXT ,_updateTime INTEGER DEFAULT 0 ,_status INTEGER DEFAULT 0 ,_modelId TEXT ,_modelName TEXT ,_pLogId INTEGER DEFAULT 0 ,_read INTEGER DEFAULT 0 ,_version INTEGER DEFAULT 0 ,_parentId TEXT ,_lastCooperator TEXT ,_lastExecutor TEXT ,_lastResponser TEXT ,_lastSupervisor TEXT ,_lastUpdateUser TEXT ,_message TEXT ");

        for (final ModelProperty property : whichModel.getProperties()) {
            // Properties without a name add no column; isModelChanged still counts them, under an
            // empty or null key.
            if (TextUtils.isEmpty(property.getName())) {
                continue;
            }
            sb.append(", ");
            sb.append("[").append(property.getName()).append("] ");
            sb.append(getSqlType(property.getType())).append(" ");
        }

        sb.append(" );");

        return sb.toString();
    }

    /**
     * Maps property type codes to SQLite column types: 1 text, 2 and 5 integer, 3 real, 4 bool, 6
     * and 7 blob.
     */
    public static String getSqlType(int type) {
        String sqlType = null;
        switch (type) {
            case 1:
                sqlType = "text";
                break;
            case 3:
                sqlType = "real";
                break;
            case 2:
            case 5:
                sqlType = "integer";
                break;
            case 6:
            case 7:
                sqlType = "blob";
                break;
            case 4:
                sqlType = "bool";
                break;
        }

        // Any other code returns null.
        return sqlType;
    }

    /**
     * 升级全部数据表
     */
    public void upgradeAllApps() {
        // Each app is upgraded in its own transaction, so one app's failure does not roll back the
        // others.
        final List<AppInfo> apps = appInfoDb.getAllAppInfos();
        for (AppInfo appInfo : apps) {
            // The instance's appId goes in as the first argument and the listed app's id with
            // domain server as the second; that second id also names the upgraded tables.
            final ApplicationResManager mgr = AppUtil.getLatestResManager(appId, appInfo.getAppIdWithDomainServer());
            if (mgr == null) {
                continue;
            }
            try {
                upgradeDatabase(database, appInfo.getAppIdWithDomainServer(), mgr);
            } catch (final SQLException e) {
                // The failure is reported and the loop moves on to the next app.
                ExceptionHandler.getInstance().handle(e);
            }

        }
    }

    /**
     * 升级某个应用的数据表
     */
    public void upgradeApp(String appId) {
        // The parameter shadows the field: this.appId is the first argument, and the parameter
        // names the app whose tables are upgraded.
        final ApplicationResManager mgr = AppUtil.getLatestResManager(this.appId, appId);
        if (mgr == null) {
            return;
        }
        try {
            upgradeDatabase(database, appId, mgr);
        } catch (final SQLException e) {
            // The failure is reported and not rethrown, so the caller cannot tell whether the
            // upgrade committed.
            ExceptionHandler.getInstance().handle(e);
        }
    }
}
