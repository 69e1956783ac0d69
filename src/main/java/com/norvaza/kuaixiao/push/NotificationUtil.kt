/*
 * Manages the app's three notification channels and checks whether notifications are usable. On
 * API 26 and later, createAllChannels registers each CHANNELS entry with high importance,
 * vibration and its own raw sound. promptIfDisabled checks the global switch first and then each
 * channel, and shows NotificationDisabledFragment if any of them is off. openSettings sends the
 * user to the system notification screen.
 */
package com.norvaza.kuaixiao.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import com.norvaza.kuaixiao.R

object NotificationUtil {
    /**
     * findChannel uses builderId to map a number to a channel. The system channel id is used when
     * creating and checking channels and when opening settings.
     */
    val CHANNELS = arrayOf(
        ChannelInfo(1, "1001", "默认", "默认", R.raw.defaultsound),
        ChannelInfo(2, "1002", "新订单", "新订单", R.raw.neworder),
        ChannelInfo(3, "1003", "新客户", "新客户", R.raw.newcustomer)
    )

    /**
     * 是否需要提示用户打开通知或开启通道
     */
    fun promptIfDisabled(context: AppCompatActivity) {
        // Returns early unless the activity is at least STARTED, so the dialog is only added to a
        // visible activity.
        if (!context.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        if (!areNotificationsEnabled(context)) {//总通知是否启用
            NotificationDisabledFragment.show4(context)
        } else if (supportsChannels()) {
            // Every channel is checked, and a single disabled channel is enough to show the
            // prompt.
            val channelsDisabled = CHANNELS.map { isChannelDisabled(context, it.id) }
            if (channelsDisabled.contains(true)) {
                NotificationDisabledFragment.show4(context)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun isChannelDisabled(context: Context, channelId: String): Boolean {
        // A channel that has not been created yet counts as enabled. Otherwise the channel is
        // disabled if its importance is below DEFAULT (for example LOW) or if it has no sound.
        val channel = NotificationManagerCompat.from(context).getNotificationChannel(channelId) ?: return false
        return (channel.importance < NotificationManager.IMPORTANCE_DEFAULT) || (channel.sound == null)
    }

    fun areNotificationsEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    fun supportsChannels(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    fun createChannel(context: Context, channel: ChannelInfo) {
        val notificationManager = context
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (supportsChannels()) {
            // Existing channels are left unchanged. Editing a ChannelInfo's name, description or
            // sound here does not change a channel already on the device.
            if (notificationManager.getNotificationChannel(channel.id) != null) {
                return//如果通道已存在则退出
            }
            val notificationChannel = NotificationChannel(
                channel.id, channel.name,
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationChannel.description = channel.desc
            val attributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()
            notificationChannel.setSound(getChannelSoundUri(context, channel), attributes)
            notificationChannel.enableVibration(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    fun findChannel(builderId: Int): ChannelInfo {
        // Throws NoSuchElementException when no channel has the given builderId, for example 4.
        return CHANNELS.first { it.builderId == builderId }
    }

    fun getChannelSoundUri(context: Context, channel: ChannelInfo): Uri {
        return Uri.parse("android.resource://${context.packageName}/${channel.sound}")
    }

    /**
     * 打开通知设置，并直接跳转到通道
     */
    fun openSettings(context: Context, channelId: String? = null) {
        val intent = Intent().apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (supportsChannels()) {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.applicationInfo.packageName)
            if (channelId != null) {
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
            }
            context.startActivity(intent)
        } else {
            // Below API 26 the action and extra are written as literal strings because the
            // Settings constants do not exist there. The channel id is ignored on these versions.
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.applicationInfo.packageName)
            context.startActivity(intent)
        }
    }

    fun createAllChannels(context: Context) {
        if (supportsChannels()) {
            CHANNELS.forEach { createChannel(context, it) }
        }
    }
}
