/*
 * Handles "updateWebApp" by opening the update dialog and reporting success at once, before the
 * download inside the dialog has finished.
 */
package com.norvaza.kuaixiao.driver

import androidx.appcompat.app.AppCompatActivity
import com.zalderia.blueprint.IPageContext
import com.zalderia.blueprint.capture.driver.base.AbsDriver
import com.zalderia.blueprint.capture.driver.base.DriverCallback
import org.json.JSONObject

class UpdateWebAppDriver: AbsDriver() {
    override fun exec(context: IPageContext?, args: JSONObject?, callback: DriverCallback?) {
        //彈出更新框
        UpdateWebAppFragment.show3(context!!.context() as AppCompatActivity)
        callback?.onSuccess()
    }

    override fun getSign(): String {
        return "updateWebApp"
    }
}
