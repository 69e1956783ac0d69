/*
 * Shows short toasts through ThreadUtil.runOnUiThread, so callers on any thread may use it. Also
 * converts dp to pixels by the display density; the other names are aliases.
 */
package com.zalderia.blueprint.util;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Toasts (from any thread) and dp conversions.
 */
public class UIUtil {

    public static void showToast(final String text) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ContextUtil.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(int resId) {
        // The string is resolved on the caller's thread before the toast is scheduled.
        showToast(ContextUtil.getContext().getString(resId));
    }

    public static void showToastRes(int resId) {
        showToast(resId);
    }

    public static void toast(String text) {
        showToast(text);
    }

    public static int dpToPx(Context context, float dp) {
        // Adds 0.5 before truncating so the result rounds: 10 dp at density 2.75 gives 27.5 + 0.5
        // = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * The display's rotation from its natural orientation, in degrees (0, 90, 180 or 270).
     */
    public static float getScreenRotation() {
        WindowManager wm = (WindowManager) ContextUtil.getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                // ROTATION_0, and any value not listed, gives 0.
                return 0;
        }
    }
}
