/*
 * Forwards each non-empty HMS push token to PushHelper.onTokenReceived, but only while PushHelper
 * reports HMS push as enabled.
 */
package com.torrorio.android.umengpush

import android.util.Log
import com.huawei.hms.push.HmsMessageService

class HmsPushService : HmsMessageService() {
    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        // Any Throwable, such as from PushHelper fields that init has not yet set, is only logged
        // under PUSH.
        try {
            if (token.isNullOrEmpty()) {
                return
            }
            PushHelper.instance.apply {
                if (isHmsPushEnabled) {
                    onTokenReceived(token)
                }
            }
        } catch (t: Throwable) {
            Log.e("PUSH", "onToken", t)
        }

    }
}
