/*
 * Turns Umeng push messages into notifications. getNotification normalises the message's
 * builder_id, and buildNotification picks a channel from it and builds the notification with that
 * channel's sound. applyBadge then sets a badge count taken from the message extras. Badge
 * failures are caught, so a bad extra never stops the notification from being returned.
 */
package com.norvaza.kuaixiao.push;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.norvaza.kuaixiao.R;
import com.zalderia.blueprint.util.BadgeUtil;
import com.zalderia.blueprint.util.LogUtil;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

/**
 * 自定义通知消息的样式和行为
 */

public class KXUPushMessageHandler extends UmengMessageHandler {


    public final Notification buildNotification(Context context, UMessage message) {
        ChannelInfo channelInfo = NotificationUtil.INSTANCE.findChannel(message.builder_id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelInfo.getId())
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.bp_logo)
                .setContentTitle(message.title)
                .setContentText(message.text)

                .setPriority(2)
                .setSound(NotificationUtil.INSTANCE.getChannelSoundUri(context, channelInfo)
                );
        Notification notification = builder.build();
        applyBadge(context, message, notification);
        return notification;

    }

    /**
     * Reads the extra "badge" as an integer, so "5" gives 5. A null map or a missing or empty
     * value returns with no badge. Non-numeric text throws NumberFormatException, which is caught
     * and printed. The app badge count is tried first, and the notification badge is only the
     * fallback.
     */
    public final void applyBadge(Context context, UMessage message, Notification notification) {
        try {
            Map<String, String> extra = message.extra;
            if (extra == null) return;
            String badge = extra.get("badge");
            if (badge == null || badge.isEmpty()) return;
            int badgeValue = Integer.parseInt(badge);
            if (BadgeUtil.canSetBadgeCount()) {
                BadgeUtil.setBadgeCount(badgeValue, context);
            } else if (BadgeUtil.canSetNotificationBadge()) {
                BadgeUtil.setNotificationBadge(badgeValue, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public Notification getNotification(Context context, UMessage message) {
        LogUtil.debugTagged("BLUEPRINT_PUSH", "收到消息:" + message.toString());
        // Ids of zero or below are replaced with 1 before the channel lookup, so a message with
        // builder_id 0 uses channel 1.
        if (message.builder_id <= 0) {
            message.builder_id = 1;
        }
        return buildNotification(context, message);
    }
}
