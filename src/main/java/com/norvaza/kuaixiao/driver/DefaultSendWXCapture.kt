/*
 * Shares a message through WXSender, registering the app with the given context before each share
 * and returning what shareMessage reports.
 */
package com.norvaza.kuaixiao.driver

import android.content.Context
import blueprint.capturewx.WXSender
import com.zalderia.blueprint.capture.capture.ISendWXCapture

class DefaultSendWXCapture : ISendWXCapture {
    override fun sendWX(context:Context,target:Int, msgType: Int, title: String, description: String, thumbPath: String, content: String): Boolean {
        WXSender.registerApp(context)
        return WXSender.shareMessage(target,msgType,title,description,thumbPath,content)
    }
}
