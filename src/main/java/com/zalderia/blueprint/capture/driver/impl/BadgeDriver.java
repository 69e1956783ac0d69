/*
 * Handles the "setAppBadge" sign by setting the launcher badge count from the "badge" parameter,
 * as long as the page runs inside an Activity.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.app.Activity;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.util.BadgeUtil;

import org.json.JSONObject;

public class BadgeDriver extends AbsDriver {
    @Override
    public String getSign() {
        return "setAppBadge";
    }

    @Override
    public void exec(final IPageContext pageContext, JSONObject params, DriverCallback callback) {
        // A null page or a non-Activity context fails with a null message before params is read.
        if(pageContext == null || !(pageContext.context() instanceof Activity)) {
            callback.onFailed(null);
            return;
        }
        // optInt gives 0 when the key is missing or not numeric, so a request without a badge sets
        // the count to 0.
        int badge = params.optInt("badge");

        if(BadgeUtil.isBadgeSupported())
        {
            BadgeUtil.setBadgeCount(badge, pageContext.context());
        }
        // Success is reported whether or not BadgeUtil reports badge support.
        callback.onSuccess();
    }
}
