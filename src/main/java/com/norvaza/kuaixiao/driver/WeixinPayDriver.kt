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
    /**
     * Holds only the latest caller. A new exec replaces any earlier callback that has not yet
     * received a result.
     */
    var pendingCallback: DriverCallback? = null

    /**
     * Delivers at most once. The callback is cleared after use, so a later result with no new exec
     * is dropped.
     */
    fun deliverResult(json: JSONObject) {
        pendingCallback?.onSuccess(json)
        pendingCallback = null
    }

    override fun exec(context: IPageContext, args: JSONObject?, callback: DriverCallback?) {
        // The JSONObject is re-serialized to text so kotlinx.serialization can map its keys onto
        // WeixinPayArgs; args that do not decode (an unknown key, a number for a string) are bad too.
        val payArgs = args?.let { runCatching { Json.decodeFromString<WeixinPayArgs>(it.toString()) }.getOrNull() }
        if (payArgs == null) {
            callback?.onFailed("参数错误")
            return
        }
        WXSender.registerApp(context.context())
        // The SDK refuses a request with a missing field (PayReq.checkArgs), or with no WeChat to take it.
        if (!WXSender.sendPay(
            payArgs.partnerId,
            payArgs.prepayId,
            payArgs.nonceStr,
            payArgs.timeStamp,
            payArgs.sign,
            payArgs.packageValue
        )) {
            callback?.onFailed("参数错误")
            return
        }
        pendingCallback = callback
    }

    override fun getSign(): String = "weixinPay"
}
