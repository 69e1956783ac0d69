/*
 * Keeps one holder per app key in a static map: getOrCreate adds it on first request, and release
 * removes it and marks it closed. The database accessors build a new AppDB from the key on every
 * call and do not depend on dbName or the closed flag.
 */
package com.zalderia.blueprint.buz;

import com.zalderia.blueprint.datamanager.AppDB;
import com.zalderia.blueprint.db.AjaxDriverCacheDB;

import java.util.HashMap;
import java.util.Map;

public class ControllerHolder {
    public String appKey;
    public String dbName;
    public boolean closed;
    public static Map<String, ControllerHolder> holders = new HashMap<String, ControllerHolder>();
    
    public ControllerHolder(String appKey, String dbName) {
        this.appKey = appKey;
        this.dbName = dbName;
    }
    
    public synchronized void close() {
        this.closed = true;
    }
    
    public boolean isClosed() {
        return closed;
    }
    
    /**
     * Keyed by appKey alone, so a later call with another dbName returns the first holder, which
     * keeps its original dbName.
     */
    public static synchronized ControllerHolder getOrCreate(String appKey, String dbName) {
        ControllerHolder ch = holders.get(appKey);
        if (ch == null) {
            ch = new ControllerHolder(appKey, dbName);
            holders.put(appKey, ch);
        }
        return ch;
    }
    
    public static synchronized void release(String appKey) {
        ControllerHolder ch = holders.remove(appKey);
        if (ch != null) {
            ch.close();
        }
    }
    
    public AppDB getDb() {
        return AppDB.create(appKey);
    }

    public AjaxDriverCacheDB getAjaxDriverCacheDB() {
        return new AjaxDriverCacheDB(getDb().getDatabase());
    }
    
}
