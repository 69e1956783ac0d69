/*
 * Forwards a page's "message" JSON as a POST body to the server's request endpoint and returns the
 * parsed JSON reply to the page. Transport failures, non-2xx statuses and bodies that are not JSON
 * all come back as a success callback carrying stateCode -1, which reportState builds. A reply to
 * an "/autoLoginByToken" message also refreshes the stored session id and the page's user id.
 * GDChannelMaintainer's heartbeat is restarted after each HTTP response but not after a transport
 * failure.
 */
package com.norvaza.kuaixiao.driver

import com.norvaza.kuaixiao.ServerFlavor
import com.norvaza.kuaixiao.net.KXServerNetMaintainer
import com.zalderia.blueprint.IPageContext
import com.zalderia.blueprint.capture.driver.base.AbsDriver
import com.zalderia.blueprint.capture.driver.base.DriverCallback
import com.zalderia.blueprint.net.message.core.channelv2.buz.GDChannelMaintainer
import com.zalderia.blueprint.util.LogUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

typealias RespCallback = DriverCallback
object SendMessageDriver: AbsDriver() {
    val apiPath = "/dd/lantu/api/request"
    val httpClient = OkHttpClient()
    /**
     * Errors go through onSuccess, not onFailed, so callers tell them apart from real replies by
     * the stateCode field.
     */
    fun reportState(callback: RespCallback, stateCode: Int, stateDesc: String){
        val respObj = JSONObject()
        try {
            respObj.put("stateCode", stateCode)
            respObj.put("stateDesc", stateDesc)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        callback.onSuccess(respObj)
    }
    override fun exec(context: IPageContext, args: JSONObject, callback: DriverCallback) {
        // Without a "message" object, the call returns at once and the callback is never invoked.
        val message = args.optJSONObject("message")?: return
        //这里给的是message json
        val requestBody = message.toString().toRequestBody("application/json".toMediaType())
        val rpcUrl = ServerFlavor.serverUrl + apiPath
        val request = Request.Builder()
            .url(rpcUrl)
            .post(requestBody)
            .build()
        // enqueue runs the request on OkHttp's dispatcher threads, so the callback below is
        // invoked off the main thread.
        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtil.warnTaggedWithThrowable("BLUEPRINT_NET", "sendMessage异常: $requestBody", e)
                reportState(callback,-1,"网络异常")
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    val responseStr = response.body!!.string()
                    LogUtil.warnTagged("BLUEPRINT_NET", "sendMessage成功: $message ===> $responseStr")
                    // A body that is not valid JSON is reported through reportState.
                    val jsonObject = try {
                        JSONObject(responseStr)
                    } catch (e: JSONException) {
                        LogUtil.warnTaggedWithThrowable("BLUEPRINT_NET", "sendMessage异常: $message", e)
                        reportState(callback,-1,"网络异常")
                        GDChannelMaintainer.shared().startHeartbeat()
                        return
                    }
                    callback.onSuccess(jsonObject)
                    // The session id is taken from the server reply, but the user id comes from
                    // the outgoing message; an empty domainUserId leaves the page's user id
                    // unchanged.
                    if (message.optString("_url") == "/autoLoginByToken") {
                        val sessionId = jsonObject.optString("sessionId")
                        KXServerNetMaintainer.getInstance().refreshSessionId(sessionId)
                        val userId = message.optString("domainUserId")
                        if (userId.isNotEmpty()) {
                            context.setUserUniId(userId)
                        }
                    }
                } else {
                    LogUtil.warnTagged("BLUEPRINT_NET", "sendMessage异常: $response.code")
                    reportState(callback,-1,"网络异常")
                }
                // Reached for both successful and failed HTTP statuses; the branch for a body that
                // is not JSON restarts the heartbeat itself because it returns early.
                GDChannelMaintainer.shared().startHeartbeat()
            }
        })
    }

    override fun getSign(): String {
        return "sendMessage"
    }

}
