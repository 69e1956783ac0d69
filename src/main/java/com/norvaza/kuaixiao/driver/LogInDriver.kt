/*
 * Handles the "login" call by mapping the arguments onto LoginParams, passing them to
 * KXServerNetMaintainer, answering success and then possibly prompting about disabled
 * notifications.
 */
package com.norvaza.kuaixiao.driver

import androidx.appcompat.app.AppCompatActivity
import com.norvaza.kuaixiao.net.KXServerNetMaintainer
import com.norvaza.kuaixiao.push.NotificationUtil
import com.zalderia.blueprint.IPageContext
import com.zalderia.blueprint.capture.driver.base.AbsDriver
import com.zalderia.blueprint.capture.driver.base.DriverCallback
import com.zalderia.blueprint.net.message.model.LoginParams
import com.zalderia.blueprint.util.JsonUtil
import com.zalderia.blueprint.util.MyPreferences
import org.json.JSONObject

class LogInDriver: AbsDriver() {
    override fun exec(context: IPageContext, args: JSONObject, callback: DriverCallback) {
        try{
            // An exception from parsing the arguments or from onLogin skips onSuccess and is
            // reported through onFailed.
            val loginParams = JsonUtil.toBean(args, LoginParams::class.java)
            KXServerNetMaintainer.getInstance().onLogin(loginParams)
            callback.onSuccess(JSONObject())
            // The prompt runs only when the stored preference says the notification alert is
            // closed, and the page context must be an AppCompatActivity for the cast.
            if(MyPreferences.isAlertNotificationClosed()){
                NotificationUtil.promptIfDisabled(context.context() as AppCompatActivity)
            }
        }catch (e: Exception){
            e.printStackTrace()
            callback.onFailed("登录失败")
        }
    }

    override fun getSign(): String {
        return "login"
    }
}
