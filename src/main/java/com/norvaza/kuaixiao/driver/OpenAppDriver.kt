package com.norvaza.kuaixiao.driver

import android.content.ComponentName
import android.content.Intent
import com.zalderia.blueprint.IPageContext
import com.zalderia.blueprint.capture.driver.base.AbsDriver
import com.zalderia.blueprint.capture.driver.base.DriverCallback
import com.zalderia.blueprint.util.JsonUtil
import org.json.JSONObject

class OpenAppDriver: AbsDriver() {
    override fun exec(context: IPageContext, args: JSONObject, callback: DriverCallback) {
        // Any value of "app" other than "store" does nothing and never answers the callback; "store"
        // answers once the sibling app is started, or fails when it is not installed.
        if (args.optString("app") == "store") {
            val intent = Intent()
            val applicationId = context.context().packageName
            // The last segment of this app's package id selects the target flavor, e.g. "a.b.xyz"
            // gives the package suffix ".xyz", while "hjx" gives no suffix.
            val s = applicationId.split(".").last()
            val shopFlavor = if (s == "hjx") "" else ".$s"
            intent.component = ComponentName("com.torvivo.tzg.customer$shopFlavor","com.norvaza.kuaixiao.MainActivity")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("appExtraData", JsonUtil.toJsonString(args))
            try {
                context.context().startActivity(intent)
                callback.onSuccess()
            } catch (e: Exception) {
                // Starting the activity throws when the target app is not installed; the user is
                // shown a message.
                context.toast("请先安装示例应用！")
                callback.onFailed("请先安装示例应用！")
            }
        }
    }

    override fun getSign(): String {
        return "openApp"
    }
}
