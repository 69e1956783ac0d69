/*
 * Adjusts an activity's system status bar: its background colour from a hex string, and whether
 * its icons are drawn dark. Both methods are static and return without effect on platform versions
 * too old for the feature, so callers need no version check.
 */
package com.zalderia.blueprint.framework.ui.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.OsVersionUtils;

import java.lang.reflect.Method;

/**
 * Usage example:
 * StatusBarUtil.setStatusBarColor(this, "#f2f3f5");
 */
public class StatusBarUtil {


    /**
     * Change the status bar colour.
     * Only available for API level >= 21
     */
    public static void setStatusBarColor(Activity context, String hexString) {
        // Status bar colouring needs API 21 or higher.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        if(hexString == null || hexString.isEmpty()) {
            return;
        }
        Window window = context.getWindow();
        // Translucent status must be cleared and system bar backgrounds drawn, or the colour set
        // below would not show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        try {
            // called through reflection so that older SDKs without the method still load this class
            Method m = window.getClass().getMethod("setStatusBarColor", int.class);
            m.invoke(window, Color.parseColor(hexString));
        } catch (IllegalArgumentException ex) {
            // Color.parseColor throws IllegalArgumentException for input it cannot read, such as
            // "#12". This case is caught before the broader handler so the log names the bad
            // input.
            LogUtil.warnTagged("BLUEPRINT_UI", "Invalid hexString argument, use f.i. '#999999'");
        } catch (Exception e) {
            LogUtil.warnTagged("BLUEPRINT_UI", "Method window.setStatusBarColor not found for SDK level " + Build.VERSION.SDK_INT);
        }
    }

    /**
     * Allows to set status bar icons dark
     */
    public static void setLightStatusBar(Activity activity, boolean isDraw) {
        // Light status bar icons need API 23; on older versions nothing changes.
        if(OsVersionUtils.isAtLeastMarshmallow()) {
            View view = activity.getWindow().getDecorView();
            int flags = view.getSystemUiVisibility();
            // Only the light-status-bar bit is toggled; all other system UI flags already set on
            // the decor view are kept.
            if (isDraw)
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            else
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(flags);
        }
    }
}
