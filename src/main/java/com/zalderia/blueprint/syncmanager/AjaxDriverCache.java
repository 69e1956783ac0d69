/*
 * Value holder for one cached request. The constructor sets every field except id, which stays 0
 * until setId is called. Only id can change afterwards, because the other fields have getters
 * alone.
 */
package com.zalderia.blueprint.syncmanager;

import com.zalderia.blueprint.util.WithoutProguard;

/**
 * An ajax request kept for later sending (AjaxDriver, delayCommit), one row of AjaxDriverCacheDB.
 */
@WithoutProguard
public class AjaxDriverCache {
    /**
     * Holds 0 until setId is called; no other code in this class assigns it.
     */
    private long id;
    private String type;
    private String url;
    private String data;
    /**
     * 1: may be sent over any connection; 0: only over Wi-Fi.
     */
    private int mobileData;
    private long time;
    private String cookie;
    private String contentType;

    /**
     * The arguments are stored without checks, so nulls pass straight through to the getters.
     */
    public AjaxDriverCache(String type, String url, String data, int mobileData, long time, String cookie,
                           String contentType) {
        this.type = type;
        this.url = url;
        this.data = data;
        this.mobileData = mobileData;
        this.time = time;
        this.cookie = cookie;
        this.contentType = contentType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getData() {
        return data;
    }

    public int getMobileData() {
        return mobileData;
    }

    public long getTime() {
        return time;
    }

    public String getCookie() {
        return cookie;
    }

    public String getContentType() {
        return contentType;
    }
}
