/*
 * Keeps a weak reference to a WXEntryActivity on a main-looper Handler whose handleMessage ignores
 * every message.
 */
package com.norvaza.kuaixiao.wxapi

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

class MyHandler(wxEntryActivity: WXEntryActivity) : Handler(Looper.getMainLooper()) {
    val activityRef = WeakReference<WXEntryActivity>(wxEntryActivity)

    override fun handleMessage(msg: Message) {
        // No messages are handled.
    }
}
