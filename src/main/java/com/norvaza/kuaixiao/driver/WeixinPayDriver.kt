/*
 * Starts a Weixin payment from page arguments and later hands the result back to the caller. exec
 * decodes the JSON into WeixinPayArgs, registers the app with WXSender, sends the pay request and
 * then stores the callback. deliverResult passes a result to that stored callback once and clears
 * it, so a repeated delivery is ignored.
 */
package com.norvaza.kuaixiao.driver

import blueprint.capturewx.WXSender
import com.zalderia.blueprint.IPageContext
import com.zalderia.blueprint.capture.driver.base.AbsDriver
import com.zalderia.blueprint.capture.driver.base.DriverCallback
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * 调起微信支付：args 为 `{partnerId, prepayId, nonceStr, timeStamp, packageValue, sign}`；
 * 支付结果通过 [deliverResult] 返回调用方的 callback。
 */
object WeixinPayDriver : AbsDriver() {
    var pendingCallback: DriverCallback? = null

    fun deliverResult(json: JSONObject) {
        pendingCallback?.onSuccess(json)
        pendingCallback = null
    }

    override fun exec(context: IPageContext, args: JSONObject?, callback: DriverCallback?) {
        if (args == null) {
            callback?.onFailed("参数错误")
            return
        }
        val payArgs = Json.decodeFromString<WeixinPayArgs>(args.toString())
        WXSender.registerApp(context.context())
        WXSender.sendPay(
            payArgs.partnerId,
            payArgs.prepayId,
            payArgs.nonceStr,
            payArgs.timeStamp,
            payArgs.sign,
            payArgs.packageValue
        )
        // The callback is kept after sending. A second exec before any result replaces it, so the
        // earlier caller never hears back.
        pendingCallback = callback
    }

    override fun getSign(): String = "weixinPay"
}
