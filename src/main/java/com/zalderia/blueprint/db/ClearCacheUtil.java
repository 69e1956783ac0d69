/*
 * Holds a shared static lock object and a per-user cache-clearing hook.
 */
package com.zalderia.blueprint.db;

public class ClearCacheUtil {

    public static final Object lock = new Object();

    /**
     * 目前不做任何处理
     */
    public void clearCache(String userId){
    }
}
