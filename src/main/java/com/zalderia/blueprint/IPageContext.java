/*
 * Declares what a page context exposes beyond IPage: its domain, its app id as a string and as an
 * AppID object, the Android Context, a settable user id, a version number and a resource manager.
 */
package com.zalderia.blueprint;

import android.content.Context;

import com.zalderia.blueprint.apppackage.ApplicationResManager;
import com.zalderia.blueprint.util.AppID;
import com.zalderia.blueprint.util.ui.IPage;

public interface IPageContext extends IPage {

    String getDomain();

    String getAppId();

    AppID getAppIdObj();

    Context context();

    void setUserUniId(String userId);

    String getUserUniId();

    int getVersion();

    ApplicationResManager getAppResManager();
}
