/*
 * Turns a page's request into a status-bar notification: it checks the arguments, makes sure the
 * channel exists, builds the notification and posts it under a new id, then reports success. Every
 * call posts a separate notification.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;

import org.json.JSONObject;

/**
 * 系统通知: shows the page's "title" and "content" as a status-bar notification; tapping it opens
 * the app. The title defaults to the app's name.
 */
public class NotifyDriver extends AbsDriver {

    public static final String CHANNEL_ID = "bp_notify";

    /**
     * Raised before each post, so ids run 1, 2, 3 per driver instance and no notification replaces
     * an earlier one.
     */
    public int notifyId = 0;

    @Override
    public void exec(IPageContext context, JSONObject jobj, DriverCallback callback) {
        // Fails with a null message before any field is looked at.
        if (context == null || jobj == null) {
            callback.onFailed((String) null);
            return;
        }
        String title = jobj.optString("title");
        String content = jobj.optString("content");
        // Only content is required; optString gives an empty string for a missing title, which
        // then falls back to the app label.
        if (TextUtils.isEmpty(content)) {
            callback.onFailed("参数为空！");
            return;
        }
        Context ctx = context.context();
        CharSequence appName = ctx.getApplicationInfo().loadLabel(ctx.getPackageManager());
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android O on; creating one that already exists makes no second one,
        // so repeating it on every call keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(ctx.getApplicationInfo().icon)
                .setContentTitle(TextUtils.isEmpty(title) ? appName : title)
                .setContentText(content)
                .setAutoCancel(true);
        // Null when the package has no launch activity; the notification is then posted with no
        // tap action. FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(ctx, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(++notifyId, builder.build());
        callback.onSuccess();
    }

    @Override
    public String getSign() {
        return "notify";
    }
}
