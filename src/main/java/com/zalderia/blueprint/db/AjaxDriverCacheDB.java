/*
 * Keeps cached AJAX driver requests in one SQLite table on whatever database the constructor is
 * given. The constructor creates the table if needed. insert appends one row per request, and
 * getAll reads every row back in id order as AjaxDriverCache objects carrying their row id. delete
 * removes a row by that id.
 */
package com.zalderia.blueprint.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalderia.blueprint.storage.DBUtil;
import com.zalderia.blueprint.storage.wrapper.ISQLiteDatabase2;
import com.zalderia.blueprint.syncmanager.AjaxDriverCache;

import java.util.ArrayList;
import java.util.List;

/**
 * AjaxDriver缓存数据库
 */
public class AjaxDriverCacheDB {

    public static final String TABLE = "_ajaxDriverCache";

    public ISQLiteDatabase2 database;

    /**
     * Creates the cache table in the given (per-user) database when it is not there yet.
     */
    public AjaxDriverCacheDB(ISQLiteDatabase2 database) {
        this.database = database;
        // IF NOT EXISTS makes building a second instance on the same database harmless.
        // AUTOINCREMENT keeps ids from being reused, so ORDER BY id gives insertion order.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, url TEXT, "
                + "data TEXT, mobileData INTEGER, time INTEGER, cookie TEXT, contentType TEXT)");
    }

    public boolean insert(AjaxDriverCache cache) {
        ContentValues cv = new ContentValues();
        cv.put("type", cache.getType());
        cv.put("url", cache.getUrl());
        cv.put("data", cache.getData());
        cv.put("mobileData", cache.getMobileData());
        cv.put("time", cache.getTime());
        cv.put("cookie", cache.getCookie());
        cv.put("contentType", cache.getContentType());
        // A result of -1 from the insert means the row was not written, which is reported as
        // false.
        return database.insert(TABLE, null, cv, SQLiteDatabase.CONFLICT_NONE) != -1;
    }

    /**
     * All cached requests, oldest first.
     */
    public List<AjaxDriverCache> getAll() {
        List<AjaxDriverCache> result = new ArrayList<AjaxDriverCache>();
        Cursor c = database.rawQuery("SELECT id, type, url, data, mobileData, time, cookie, contentType FROM " + TABLE + " ORDER BY id", null);
        try {
            while (c.moveToNext()) {
                // Column indexes follow the SELECT list: 0 id, 1 type, 2 url, 3 data, 4
                // mobileData, 5 time, 6 cookie, 7 contentType. Reordering the SELECT means
                // reordering these reads.
                AjaxDriverCache cache = new AjaxDriverCache(c.getString(1), c.getString(2), c.getString(3), c.getInt(4),
                        c.getLong(5), c.getString(6), c.getString(7));
                cache.setId(c.getLong(0));
                result.add(cache);
            }
        } finally {
            // Closing in finally keeps the cursor from leaking when reading a row throws.
            DBUtil.closeCursor(c);
        }
        return result;
    }

    public int delete(long id) {
        // Returns the number of rows removed: 1 for an existing id, 0 when no row matched.
        return database.delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }
}
