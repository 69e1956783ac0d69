/*
 * Handles a pushed notify operation. execute parses the JSON payload into a NotifyMessageRequest,
 * showNotification posts a system notification with its title and content, and an empty session
 * response is returned. createChannel runs before every post so that on Android O and later the
 * "yjx" channel named by the builder exists. Tapping the notification opens MainActivity. notifyId
 * is per-instance state that grows with each post, so successive notifications do not replace one
 * another.
 */
package com.norvaza.kuaixiao.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.norvaza.kuaixiao.MainActivity;
import com.norvaza.kuaixiao.R;
import com.zalderia.blueprint.net.message.core.handler.IOperation;
import com.zalderia.blueprint.net.message.core.protocol.NetResponse;
import com.zalderia.blueprint.net.message.core.protocol.SessionNetResponse;
import com.zalderia.blueprint.netnotify.model.NotifyMessageRequest;
import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.JsonUtil;

/**
 * 通用通知
 */
public class NotifyMessageOperation implements IOperation {


    @Override
    public NetResponse execute(String user, String data) {
        NotifyMessageRequest request = JsonUtil.parseBean(data, NotifyMessageRequest.class);
        showNotification(request);
        return SessionNetResponse.newSessionNetResponse();
    }

    /**
     * Incremented before each post, so the first notification uses id 2, the next 3, and so on;
     * with distinct ids each message stays as its own entry.
     */
    public int notifyId = 1;
    public boolean channelCreated = false;

    public final void createChannel() {
        // Channels exist only from Android O; on older versions NotificationCompat ignores the
        // builder's channel id, so there is nothing to create.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        if (channelCreated) return;
        NotificationChannel channel = new NotificationChannel("yjx", "佟掌柜", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("佟掌柜通知");
        NotificationManager notificationManager = ContextUtil.getContext().getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    public final void showNotification(NotifyMessageRequest request) {
        createChannel();
        // The channel id here must match the one created in createChannel. setWhen backdates the
        // timestamp by 1000 * 60 * 60 = 3,600,000 ms, which is one hour.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ContextUtil.getContext(), "yjx")
                .setSmallIcon(R.drawable.bp_logo)
                .setContentTitle(request.getTitle())
                .setContentText(request.getContent())
                .setSubText("这是摘要")
                .setAutoCancel(true)
                .setContentInfo("Info")
                .setNumber(2)
                .setTicker("在状态栏上显示的文本")
                .setPriority(0)
                .setWhen(System.currentTimeMillis() - 1000 * 60 * 60)
                .setOngoing(true)
                .setDefaults(1)
                ;
        Intent intent = new Intent(ContextUtil.getContext(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(ContextUtil.getContext(), 0, intent, 0);
        mBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) ContextUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notifyId++;
        notificationManager.notify(notifyId, mBuilder.build());
    }


}
