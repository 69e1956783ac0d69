/*
 * Shows a count on the launcher icon in one of two ways. One sends the badge broadcast naming this
 * app's launcher activity, which only takes effect on launchers that register a receiver for it.
 * The other stores the count in a notification's number field.
 */
package com.zalderia.blueprint.util;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The count on the app's launcher icon, set either through the launcher's badge broadcast or as
 * the number of a notification (Android 8 and later show it on the icon's badge).
 */
public class BadgeUtil {

    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * Whether an installed launcher listens for the badge broadcast.
     */
    public static boolean canSetBadgeCount() {
        Context context = ContextUtil.getContext();
        // Reads the stored application context, so ContextUtil.init must have run; an empty
        // receiver list means no installed launcher can show the count.
        return !context.getPackageManager().queryBroadcastReceivers(new Intent(ACTION_BADGE_COUNT_UPDATE), 0).isEmpty();
    }

    public static boolean isBadgeSupported() {
        return canSetBadgeCount();
    }

    public static boolean canSetNotificationBadge() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Tells the launcher the count for this app's launcher activity; 0 clears it.
     */
    public static void setBadgeCount(int count, Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launcher activity there is no component to name, so no broadcast is sent.
        ComponentName launcher = launchIntent == null ? null : launchIntent.getComponent();
        if (launcher == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }

    public static void setNotificationBadge(int count, Notification notification) {
        // Only changes the notification object; the count is shown once that notification is
        // posted.
        notification.number = count;
    }
}
