/*
 * Serves the "downloadFile" driver call, which takes a resourceId argument and answers with an
 * HTTP-style URI for a local copy of that resource. If a stored file already exists, with
 * thumbnails considered, it answers at once. Otherwise it starts a download through
 * FileDownUploader and answers from that download's listener events.
 */
package com.zalderia.blueprint.framework.driver

import android.text.TextUtils
import com.zalderia.blueprint.IPageContext
import com.zalderia.blueprint.capture.driver.base.AbsDriver
import com.zalderia.blueprint.capture.driver.base.DriverCallback
import com.zalderia.blueprint.remoteresource.download.FileDownUploader
import com.zalderia.blueprint.remoteresource.download.StateListener
import com.zalderia.blueprint.remoteresource.model.ResourceInfo
import com.zalderia.blueprint.util.ExceptionHandler
import com.zalderia.blueprint.util.FileUtil
import com.zalderia.blueprint.util.LantuFileLocationConfig
import org.json.JSONException
import org.json.JSONObject

class DownloadFileDriver : AbsDriver() {

    /**
     * Starts the download under the page's user id and server id. The listener answers the
     * callback at most through start, error or pause events.
     */
    fun downloadResource(context: IPageContext, callback: DriverCallback, resourceId: String) {
        FileDownUploader.getInstance().downloadResource(
            context.userUniId,
            context.appIdObj.serverID,
            resourceId,
            null,
            object : StateListener {
                override fun onDownloadStart(resId: String?, filePath: String?) {
                    // TextUtils.equals treats two nulls as equal, and a null and a non-null id as
                    // different, so events for any other resource id are ignored.
                    if (TextUtils.equals(resId, resourceId)) {
                        try {
                            val data = JSONObject()
                            // Success is reported as soon as the download starts, using the file
                            // path that event supplies.
                            data.put("file", FileUtil.path2HttpUri(filePath))
                            callback.onSuccess(data)
                        } catch (e: JSONException) {
                            ExceptionHandler.getInstance().handleException(e)
                            callback.onFailed("操作失败!")
                        }

                    }
                }

                override fun onError(resId: String, e: Exception) {
                    if (TextUtils.equals(resId, resourceId))
                        callback.onFailed("操作失败!")
                }

                // A pause is reported as a failure with the cancel message. onCancel,
                // onResourceReady and onSuccess never call the callback.
                override fun onPaused(resId: String) {
                    if (TextUtils.equals(resId, resourceId))
                        callback.onFailed("操作取消!")
                }

                override fun onCancel(resId: String) {}

                override fun onResourceReady(resId: String, resource: ResourceInfo) {}

                override fun onSuccess(resId: String) {}
            })

    }

    override fun getSign(): String {
        return F_DOWNLOAD_FILE
    }

    override fun exec(context: IPageContext, args: JSONObject, callback: DriverCallback) {
        // optString gives an empty string when the key is absent, so a missing resourceId fails
        // the same way as an empty one.
        val resourceId = args.optString("resourceId")
        if (TextUtils.isEmpty(resourceId)) {
            callback.onFailed("资源Id为空!")
            return
        }

        val path =
            LantuFileLocationConfig.newInstance().getExistResourceConsiderThumbnail(resourceId)
        // A null path means no stored copy was found, and only then is a download started.
        if (null != path) {
            val filePath = JSONObject()
            filePath.put("file", FileUtil.path2HttpUri(path))
            callback.onSuccess(filePath)
        } else {
            downloadResource(context, callback, resourceId)
        }

    }

    companion object {
        private val F_DOWNLOAD_FILE = "downloadFile"
    }
}
