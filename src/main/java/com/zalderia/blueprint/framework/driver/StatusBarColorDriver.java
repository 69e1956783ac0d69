/*
 * Changes the status bar text style and background color of the calling page's Activity, doing the
 * work on the UI thread.
 */
package com.zalderia.blueprint.framework.driver;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.framework.ui.util.StatusBarUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.ThreadUtil;

import org.json.JSONObject;

public class StatusBarColorDriver extends AbsDriver {

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void exec(IPageContext context, final JSONObject params, final DriverCallback callback) {
        // The page context object itself must be an Activity because it is cast directly;
        // otherwise the call fails with a null message.
        if (context == null || (!(context instanceof Activity))) {
            callback.onFailed(null);
            return;
        }
        final Activity activity = (Activity) context;
        // Window changes belong on the Android UI thread, so both steps and the callback run
        // inside this Runnable.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each key is applied only when present, so either setting can change alone.
                    // For example, textColor 5 passes false to setLightStatusBar.
                    if (params.has("textColor")) {
                        int textColor = params.optInt("textColor"); // black is 0
                        // if set to black,just set it to light.
                        StatusBarUtil.setLightStatusBar(activity, textColor == 0);
                    }
                    if (params.has("backgroundColorString")) {
                        String bgColor = params.optString("backgroundColorString");
                        StatusBarUtil.setStatusBarColor(activity, bgColor);
                    }

                    callback.onSuccess();
                } catch (Exception e) {
                    ExceptionHandler.getInstance().handle(e);
                    callback.onFailed(e.getMessage());
                }
            }
        }
        );
    }

    @Override
    public String getSign() {
        return "setStatusBar";
    }
}
