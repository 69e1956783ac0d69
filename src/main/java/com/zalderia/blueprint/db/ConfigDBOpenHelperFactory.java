/*
 * Hands out a lazily created singleton that opens the configuration database through SQLCipher
 * with the host-supplied key and wraps it as ISQLiteDatabase2. If opening throws, getDatabase
 * deletes the database files and opens again, so an unreadable file is replaced by an empty one
 * that onCreate builds. The schema is version 2, with a file-info table and a key/value settings
 * table, and upgrading changes nothing.
 */
package com.zalderia.blueprint.db;

import com.zalderia.blueprint.BpInstance;
import com.zalderia.blueprint.host.Hoster;
import com.zalderia.blueprint.storage.DBUtil;
import com.zalderia.blueprint.storage.wrapper.ISQLiteDatabase2;
import com.zalderia.blueprint.storage.wrapper.ISqliteDatabaseOpenHelper;
import com.zalderia.blueprint.storage.wrapper.SQLiteWrapperOfCipher;
import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.LantuFileLocationConfig;

import java.io.File;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class ConfigDBOpenHelperFactory extends SQLiteOpenHelper implements ISqliteDatabaseOpenHelper{

    /**
     * 单例实例
     */
    public static ConfigDBOpenHelperFactory instance;

    public String configDbName;

    public ConfigDBOpenHelperFactory(){
        // The file name comes from the location config, and the schema version is 2. The same name
        // is kept in configDbName so the file can be found for deletion on recovery.
        super(BpInstance.context(), LantuFileLocationConfig.newInstance().getConfigDB(), null, 2);
        configDbName = LantuFileLocationConfig.newInstance().getConfigDB();
    }

    /**
     * <b>function:</b>获取实例
     * @return ConfigDBOpenHelperFactory
     */
    public static synchronized ConfigDBOpenHelperFactory getInstance() {
        // Because the method is synchronized, two threads cannot create two helpers for the same
        // file.
        if (instance == null) {
            instance = new ConfigDBOpenHelperFactory();
        }
        return instance;
    }

    @Override
    public ISQLiteDatabase2 getDatabase() {

        ISQLiteDatabase2 database = null;
        try {
            // Any SQLException while opening, for example from a file that cannot be read with
            // this key, leads to the delete-and-reopen path below.
            database = new SQLiteWrapperOfCipher(this.getWritableDatabase(Hoster.getHost().getSqliteKey()));
        }catch (SQLException e){
            // 数据库无法打开时删除后重建
            String dbPath = ContextUtil.getContext().getDatabasePath(configDbName).getPath();
            File dbFile = new File(dbPath);
            if(dbFile.exists()) {
                DBUtil.deleteDatabaseFiles(dbFile);
            }
            // The reopen is not wrapped again, so a second failure propagates to the caller. When
            // this path succeeds, all rows stored before it are gone.
            database = new SQLiteWrapperOfCipher(this.getWritableDatabase(Hoster.getHost().getSqliteKey()));
        }

        return database;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // pid is the row key. id has no unique constraint, so several rows may share the same id.
        String sql = "CREATE TABLE IF NOT EXISTS CoreFileInfo ( pid INTEGER PRIMARY KEY AUTOINCREMENT , id INTEGER , " +
                "type INTEGER , version INTEGER , resourceId TEXT , createTime INTEGER , updateTime INTEGER , downloadStatus INTEGER  );";
        sqLiteDatabase.execSQL(sql);
        // key is the primary key, so a second insert with the same key conflicts instead of adding
        // a row.
        sql = "CREATE TABLE if not exists _setting (key TEXT primary key, value TEXT);";
        sqLiteDatabase.execSQL(sql);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Moving from an older version leaves the existing schema untouched.
        return;
    }
}
