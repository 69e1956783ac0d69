/*
 * A mutable holder with public fields and no logic; version is stored next to host and appId to
 * tell which download finished.
 */
package com.zalderia.blueprint.appmanager;

import com.zalderia.blueprint.util.WithoutProguard;

/**
 * Event posted on RxBus when a newer version of an app package has been downloaded.
 */
@WithoutProguard
public class AppDownloadAction {
    /**
     * User id the app belongs to.
     */
    public String host;
    /**
     * appIdWithDomainServer of the downloaded app.
     */
    public String appId;
    public int version;
}
