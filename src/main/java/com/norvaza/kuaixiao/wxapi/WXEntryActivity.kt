/*
 * Receives callbacks from the WeChat Open SDK. onCreate and onNewIntent pass the launching intent
 * to the IWXAPI, which calls back onReq or onResp on this activity. onResp turns a login (type 1)
 * or payment (type 5) response into a JSONObject and hands it to the matching driver's
 * deliverResult. Both callbacks then open MainActivity with no transition animation and finish
 * this activity. api must be set in onCreate before onNewIntent can use it.
 */
package com.norvaza.kuaixiao.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import blueprint.capturewx.WXSender
import com.norvaza.kuaixiao.MainActivity
import com.norvaza.kuaixiao.driver.KXWXOauthCodeDriver
import com.norvaza.kuaixiao.driver.WeixinPayDriver
import com.zalderia.blueprint.util.JsonUtil
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.json.JSONObject

abstract class WXEntryActivity : Activity(), IWXAPIEventHandler {

    lateinit var api: IWXAPI
    lateinit var handler: MyHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if createApi returns null, so onCreate stops before handler is assigned or
        // the intent is handled.
        this.api = WXSender.createApi(this)!!
        this.handler = MyHandler(this)
        try {
            val intent = intent
            api.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Storing the new intent makes later getIntent calls return it rather than the one the
        // activity was first created with.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    override fun onReq(req: BaseReq) {
        // Zero animations on both sides of the switch keep this pass-through activity from showing
        // a visible transition.
        overridePendingTransition(0, 0)
        startActivity(Intent(this, MainActivity::class.java))
        overridePendingTransition(0, 0)
        finish()
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    override fun onResp(resp: BaseResp) {
        Log.d("BLUEPRINT", "wx.onResp  errCode:  ${resp.errCode} , errStr = ${resp.errStr}")
        // Any response type other than 1 or 5 delivers nothing and goes straight to the return to
        // MainActivity below.
        when (resp.type) {
            //登陆
            1 -> {
                resp as SendAuth.Resp
                val result = JSONObject()
                // The errCode goes out under "stateCode" and the SDK state string under
                // "stateDesc", next to the auth code.
                JsonUtil.putOptValue(result, "stateCode", resp.errCode)
                JsonUtil.putOptValue(result, "stateDesc", resp.state)
                JsonUtil.putOptValue(result, "code", resp.code)
                KXWXOauthCodeDriver.deliverResult(result)
            }
            //支付
            5 -> {
                resp as PayResp
                val result = JSONObject()
                JsonUtil.putOptValue(result, "errCode", resp.errCode)
                JsonUtil.putOptValue(result, "errStr", resp.errStr)
                JsonUtil.putOptValue(result, "returnKey", resp.returnKey)
                JsonUtil.putOptValue(result, "extData", resp.extData)
                WeixinPayDriver.deliverResult(result)
            }
        }
        overridePendingTransition(0, 0)
        startActivity(Intent(this, MainActivity::class.java))
        overridePendingTransition(0, 0)
        finish()
    }

    companion object
}
