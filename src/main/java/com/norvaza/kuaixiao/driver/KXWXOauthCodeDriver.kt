/*
 * Starts a WeChat SDK authorization request and holds the caller's callback in pendingCallback
 * until deliverResult answers it once with the result JSON and then clears it.
 */
package com.norvaza.kuaixiao.driver

import blueprint.capturewx.WXSender
import com.zalderia.blueprint.IPageContext
import com.zalderia.blueprint.capture.driver.base.AbsDriver
import com.zalderia.blueprint.capture.driver.base.DriverCallback
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.json.JSONObject

/**
 * Keeps the callback of the pending authorization request until its result is delivered.
 */
object KXWXOauthCodeDriver: AbsDriver() {
    var pendingCallback: DriverCallback?= null
    fun deliverResult(json: JSONObject){
        val callback = pendingCallback
        callback?.onSuccess(json)
        pendingCallback = null
    }
    override fun exec(context: IPageContext, args: JSONObject, callback: DriverCallback?) {
        // Only one request can wait here: calling exec again before deliverResult replaces the
        // earlier callback, which then gets no answer from this object.
        pendingCallback = callback
        val activity = context.context()
        WXSender.registerApp(activity)
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_demo_test"
        val api = WXSender.api
        api?.sendReq(req)
    }

    override fun getSign(): String {
        return "wxOauthCode"
    }
}
