/*
 * The constructor resolves the user's database path, creates its parent folders and hands the path
 * to LantuDBNormalOpenHelper, with this object as the creation and upgrade callbacks. getDatabase
 * then returns that helper's database. onCreate and onUpgrade run the same table statements, so a
 * version change only creates tables that are missing.
 */
package com.zalderia.blueprint.syncmanager;

import com.zalderia.blueprint.storage.wrapper.IDBOpenHelperFactory;
import com.zalderia.blueprint.storage.wrapper.ISQLiteDatabase2;
import com.zalderia.blueprint.storage.wrapper.ISqliteDatabaseOpenHelper;
import com.zalderia.blueprint.storage.wrapper.LantuDBNormalOpenHelper;
import com.zalderia.blueprint.storage.wrapper.SQLException;
import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;

import java.io.File;

/**
 * Open helper of one user's app database (plain SQLite, file from
 * LantuFileLocationConfig.getLocationOfAppDB). Creates the "_" tables the SDK keeps there; the
 * model tables ("modelId&appId") are created per app by AppInitDB. Columns are in the order of
 * each row class's Schema, since their EasyIO readers read cursors by position.
 */
public class AppDbOpenHelper implements ISqliteDatabaseOpenHelper, IDBOpenHelperFactory {

    /**
     * The schema version handed to LantuDBNormalOpenHelper along with the path.
     */
    public static final int DB_VERSION = 1;

    public LantuDBNormalOpenHelper helper;

    public AppDbOpenHelper(String userId) {
        String path = LantuFileLocationConfig.newInstance().getLocationOfAppDB(userId);
        // The folder has to exist before the file can be created. The boolean result of mkdirs is
        // ignored, and mkdirs also returns false when the folders already exist.
        new File(path).getParentFile().mkdirs();
        helper = new LantuDBNormalOpenHelper(ContextUtil.getContext(), this, path, DB_VERSION);
    }

    @Override
    public ISQLiteDatabase2 getDatabase() {
        return helper.getDatabase();
    }

    /**
     * Every statement uses IF NOT EXISTS, so running this on a file that already has the tables
     * changes nothing. Rows must respect these limits: _AppInfo allows one row per
     * appIdWithDomainServer, _TaskInfo one per taskId, and _ChildTaskInfo one per combination of
     * taskId, taskClass and orderNo. The other tables allow one row per primary key: _guid, appId,
     * tableName or key. A plain insert of a duplicate fails, while a replace-style insert, as
     * SettingDBWrapper uses, swaps the row.
     */
    @Override
    public void onCreate(ISQLiteDatabase2 db) throws SQLException {
        // AppInfo.Schema.columnNames
        db.execSQL("CREATE TABLE IF NOT EXISTS _AppInfo (pid INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, type INTEGER, "
                + "resourceId TEXT, appId TEXT, name TEXT, appDesc TEXT, icon TEXT, version INTEGER, startPage TEXT, "
                + "validUrls TEXT, errorReport TEXT, dependencyAppInfo TEXT, indirectDependencyAppInfo TEXT, "
                + "createTime INTEGER, updateTime INTEGER, domain TEXT, filePath TEXT, appPackagePath TEXT, "
                + "fileVersion INTEGER, minSdkVersion TEXT, appIdWithDomain TEXT, top INTEGER, topTime INTEGER, "
                + "hasSync INTEGER, appSettings TEXT, hasSyncAppSettings INTEGER, userRoleTags TEXT, isHidden INTEGER, "
                + "localization TEXT, serverId TEXT, appIdWithDomainServer TEXT UNIQUE, nativeScriptConfig TEXT, "
                + "nativeScript TEXT, nativeScriptStatus TEXT, appPublishInfo TEXT, verifyStatus INTEGER);");
        // TaskInfo.Schema.columns
        db.execSQL("CREATE TABLE IF NOT EXISTS _TaskInfo (pid INTEGER PRIMARY KEY AUTOINCREMENT, appId TEXT, "
                + "taskId TEXT UNIQUE, immediately INTEGER, overtime INTEGER, result TEXT, rollbackResult TEXT, "
                + "isFinish INTEGER, createTime INTEGER, finishTime INTEGER);");
        // ChildTaskInfo.Schema.columnNames; a child is identified as ChildTaskInfoDB.update does
        db.execSQL("CREATE TABLE IF NOT EXISTS _ChildTaskInfo (pid INTEGER PRIMARY KEY AUTOINCREMENT, appId TEXT, "
                + "taskId TEXT, childTaskId TEXT, taskType INTEGER, data TEXT, isFinish INTEGER, "
                + "createTime INTEGER, finishTime INTEGER, orderNo INTEGER, taskClass INTEGER, "
                + "UNIQUE (taskId, taskClass, orderNo));");
        // DataModelStore.Schema.columnNames
        db.execSQL("CREATE TABLE IF NOT EXISTS _dataModelStore (_guid TEXT PRIMARY KEY, _dataGuid TEXT, _appId TEXT, "
                + "_createTime INTEGER, _data BLOB, _behavior BLOB, _state INTEGER, _offset INTEGER, "
                + "_uploadProgress TEXT, _noCache INTEGER, _serverId TEXT);");
        // AppDBVersionSchema.Schema.columns
        db.execSQL("CREATE TABLE IF NOT EXISTS _appDbVersion (appId TEXT PRIMARY KEY, version INTEGER, models TEXT);");
        // DownSyncControl.Schema.columns
        db.execSQL("CREATE TABLE IF NOT EXISTS _downSyncControl (tableName TEXT PRIMARY KEY, pLogId INTEGER, "
                + "parentTableName TEXT);");
        // SettingDBWrapper
        db.execSQL("CREATE TABLE IF NOT EXISTS _setting (key TEXT PRIMARY KEY, value TEXT);");
    }

    @Override
    public void onUpgrade(ISQLiteDatabase2 db, int oldVersion, int newVersion) throws SQLException {
        // Re-running onCreate adds missing tables, but an existing table keeps its old columns, so
        // a column added to a statement above does not reach existing files this way.
        onCreate(db);
    }
}
