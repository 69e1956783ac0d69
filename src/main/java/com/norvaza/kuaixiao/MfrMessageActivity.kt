/*
 * Handles a tapped push notification. It reads appExtraData from the message body, passes it to
 * MainActivity, and closes itself without an animation.
 */
package com.norvaza.kuaixiao

import android.content.Intent
import com.zalderia.blueprint.util.JsonUtil
import com.zalderia.blueprint.util.WithoutProguard
import com.umeng.message.UmengNotifyClickActivity

/**
 * This class is only responsible for clicked events on the "Notification" for
 * the SDK.
 * 只负责处理“通知”的点击事件
 */
@WithoutProguard
class MfrMessageActivity : UmengNotifyClickActivity() {
    override fun onMessage(intent: Intent?) {
        super.onMessage(intent)
        var appExtraData: String? = null
        // appExtraData stays null if the body, its JSON or its extra object is missing. An extra
        // object without the key gives an empty string.
        intent?.getStringExtra("body")?.let { body ->
            JsonUtil.parseJsonObjectSilently(body)?.let { messageBody ->
                messageBody.optJSONObject("extra")?.let {
                    appExtraData = it.optString("appExtraData")
                }
            }
        }
        val mainIntent = Intent(this, MainActivity::class.java)
        mainIntent.putExtra("appExtraData", appExtraData)
        startActivity(mainIntent)
        overridePendingTransition(0, 0)
        finish()
    }

}
