/*
 * Builds a QR bitmap from the "codeValue" argument and saves it as a PNG under a new GUID-named
 * image file. It then passes the file's URI to the callback as "localId". Any run that does not
 * end with a saved, existing file makes one onFailed call, because the failure branch after the
 * try block runs whenever isSuccess is still false.
 */
package com.zalderia.blueprint.capture.driver.impl

import android.graphics.Bitmap
import android.net.Uri
import cn.torrorio.hms.ScanUtil
import com.zalderia.blueprint.IPageContext
import com.zalderia.blueprint.capture.driver.base.AbsDriver
import com.zalderia.blueprint.capture.driver.base.DriverCallback
import com.zalderia.blueprint.storage.GuidController
import com.zalderia.blueprint.util.BitmapUtil
import com.zalderia.blueprint.util.ExceptionHandler
import com.zalderia.blueprint.util.JsonUtil
import com.zalderia.blueprint.util.LantuFileLocationConfig
import com.zalderia.blueprint.util.LogUtil
import org.json.JSONObject
import java.io.File

class CreateQRCodeDriver : AbsDriver() {
    override fun exec(context: IPageContext, args: JSONObject, callback: DriverCallback) {
        // optString returns an empty string when the key is missing, so args of {} skip all the
        // work and fall through to onFailed.
        val codeValue = args.optString("codeValue")
        var isSuccess = false
        var path: File? = null
        var result: JSONObject? = null
        var bitmap: Bitmap? = null
        try {
            if (codeValue.isNotEmpty()) {
                bitmap = ScanUtil.buildQrBitmap(codeValue)

                if (bitmap != null) {
                    val guid: String = GuidController.newGuid()
                    val imagePath: String =
                        LantuFileLocationConfig.newInstance().getImageFile(guid).absolutePath

                    path = BitmapUtil.saveBitmap(bitmap, imagePath, Bitmap.CompressFormat.PNG)
                    val uri: Uri = Uri.fromFile(path)

                    // isSuccess is set only here, so a null bitmap, a file that does not exist
                    // after saving, or any exception thrown on the way all leave it false.
                    if (path.exists()) {
                        isSuccess = true

                        result = JSONObject()
                        JsonUtil.putOptValue(result, "localId", uri)
                        callback.onSuccess(result)
                        LogUtil.debugTagged("BLUEPRINT_JS", "makeCode return :$result")
                    }
                }
            }
        } catch (e: Exception) {
            ExceptionHandler.getInstance().handleException(e)
        }

        if (!isSuccess) {
            callback.onFailed("二维码创建失败")
            LogUtil.debugTagged("BLUEPRINT_JS", "makeCode return : failed ")
        }

    }

    override fun getSign(): String {
        return "makeCode"
    }
}
