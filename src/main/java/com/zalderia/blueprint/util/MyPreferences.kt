/*
 * Keeps a private SharedPreferences file named app_settings, opened once on first use of the
 * object. It offers getters and setters for the privacy agreement flag, the alert notification
 * closed flag and a stored app version.
 */
package com.zalderia.blueprint.util

import android.content.Context
import android.content.SharedPreferences
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

object MyPreferences {

    @JvmField
    val preferences: SharedPreferences = ContextUtil.getContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    @JvmStatic
    fun isPrivacyAgreed(): Boolean = preferences.getBoolean("privacy_agreement", false)

    /**
     * This defaults to true, so the alert counts as closed until a value is written. Privacy
     * defaults to false and the version to 0.
     */
    fun isAlertNotificationClosed(): Boolean = preferences.getBoolean("alert_notification_close", true)

    fun getAppVersion(): Int = preferences.getInt("app_version", 0)

    /**
     * apply updates the in-memory values at once and writes them to disk asynchronously.
     */
    fun setPrivacyAgreed(privacyAgreement: Boolean) {
        preferences.edit().putBoolean("privacy_agreement", privacyAgreement).apply()
    }

    fun setAlertNotificationClosed(closed: Boolean) {
        preferences.edit().putBoolean("alert_notification_close", closed).apply()
    }

    fun setAppVersion(version: Int) {
        preferences.edit().putInt("app_version", version).apply()
    }
}
