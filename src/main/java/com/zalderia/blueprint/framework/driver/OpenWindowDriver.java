/*
 * Opens a new CordovaAppActivity for the URI given in the params, starting it from the page's own
 * Activity.
 */
package com.zalderia.blueprint.framework.driver;

import android.app.Activity;
import android.content.Intent;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.framework.ui.activity.CordovaAppActivity;
import com.zalderia.blueprint.util.ExceptionHandler;

import org.json.JSONObject;

public class OpenWindowDriver extends AbsDriver {

    @Override
    public void exec(IPageContext context, JSONObject params, DriverCallback callback) {
        // Starting an activity here needs an Activity context, so a missing page or a non-Activity
        // context fails with a null message.
        if (context == null || (!(context.context() instanceof Activity))) {
            callback.onFailed(null);
        } else {
            Intent intent = new Intent();
            intent.setClass(context.context(), CordovaAppActivity.class);
            String uri = params.optString("uri");
            // The params key uri is forwarded under the extra name url, and a missing uri puts an
            // empty string there.
            intent.putExtra("url", uri);
            try {
                if (context.context() instanceof Activity) {
                    ((Activity) context.context()).startActivity(intent);
                }
            } catch (Exception e) {
                // Any exception from startActivity goes to the shared handler before the failure
                // callback fires.
                ExceptionHandler.getInstance().handle(e);
                callback.onFailed("调用失败");
            }
        }
    }

    @Override
    public String getSign() {
        return "bpOpenWindow";
    }

}
