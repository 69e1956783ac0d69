/*
 * Answers the "paymentChannels" call synchronously with a fixed list, without reading its
 * arguments.
 */
package com.norvaza.kuaixiao.driver

import com.zalderia.blueprint.IPageContext
import com.zalderia.blueprint.capture.driver.base.AbsDriver
import com.zalderia.blueprint.capture.driver.base.DriverCallback
import org.json.JSONArray
import org.json.JSONObject

object PaymentChannelsDriver: AbsDriver() {
    override fun exec(context: IPageContext, args: JSONObject?, callback: DriverCallback?) {
        val weixinChannel = JSONObject()
        weixinChannel.put("name","微信支付")
        weixinChannel.put("sign","weixinPay")
        val alipayChannel = JSONObject()
        alipayChannel.put("name","支付宝支付")
        alipayChannel.put("sign","alipay")
        // The reply has the shape {"channels":[{"name":…,"sign":"weixinPay"}]}, where each entry
        // pairs a display name with the sign string pages use to pick a channel.
        val channels = JSONArray()
        channels.put(weixinChannel)
        val jsonObject = JSONObject()
        jsonObject.put("channels",channels)
        // With a null callback, the list is built and then dropped.
        callback?.onSuccess(jsonObject)

    }

    override fun getSign(): String {
        return "paymentChannels"
    }
}
