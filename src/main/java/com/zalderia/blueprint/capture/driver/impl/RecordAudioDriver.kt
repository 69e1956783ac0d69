/*
 * Opens an audio recorder page, optionally seeded with existing recordings, once RECORD_AUDIO is
 * granted, and returns the recorded file URLs with their sizes. exec stores the callback, converts
 * the "urls" argument into the urls field, and posts the permission request to the UI thread. A
 * grant calls startRecording, which passes urls to Capture.captureAudio. The outcome arrives
 * through onActivityResult under request code 11014. The callback field is shared by these steps
 * and cleared after a denial, a start failure or a handled activity result.
 */
package com.zalderia.blueprint.capture.driver.impl

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.zalderia.blueprint.IPageContext
import com.zalderia.blueprint.capture.capture.Capture
import com.zalderia.blueprint.capture.driver.base.AbsDriver
import com.zalderia.blueprint.capture.driver.base.DriverCallback
import com.zalderia.blueprint.framework.R
import com.zalderia.blueprint.util.CollectionUtil
import com.zalderia.blueprint.util.ExceptionHandler
import com.zalderia.blueprint.util.FileUtil
import com.zalderia.blueprint.util.JsonUtil
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import org.json.JSONArray
import org.json.JSONObject

/**
 * 驱动：语音录制
 */
class RecordAudioDriver : AbsDriver() {

    /**
     * Callback of the pending recording; onActivityResult acts only while it is non-null.
     */
    private var callback: DriverCallback? = null
    /**
     * Converted URLs handed to the recorder page; built by exec and read by startRecording.
     */
    private var urls: Array<String?>? = null

    override fun getSign(): String {
        return "openVoiceRecorder"
    }

    override fun exec(context: IPageContext, args: JSONObject, callback: DriverCallback) {
        if (context.context() !is Activity) {
            callback.onFailed(null)
            return
        }
        this.callback = callback
        val urlsJsonArray = args.optJSONArray("urls")
        // Reset so that URLs from an earlier call never carry over when this call has no "urls"
        // array.
        urls = null

        if (urlsJsonArray != null) {
            // The array keeps the JSON length and leaves empty entries null at their index; for
            // example, ["a", ""] gives a two-slot array whose second slot stays null.
            urls = arrayOfNulls(urlsJsonArray.length())
            var i = 0
            val len = urlsJsonArray.length()
            while (i < len) {
                val url = urlsJsonArray.optString(i)
                if (!TextUtils.isEmpty(url)) {
                    urls!![i] = FileUtil.httpUrl2FileUrl(url)
                }
                i++
            }
        }
        (context as AppCompatActivity).runOnUiThread { requestRecordAudioPermission(context, context, this) }
    }

    fun startRecording(activity: Activity){
        try {
            Capture.captureAudio(
                activity,
                getVisualName(),
                urls,
                true
            )
        } catch (e: Exception) {
            // On failure the exception message goes to the callback, which is then cleared so that
            // any later result for 11014 is ignored.
            callback!!.onFailed(e.message)
            ExceptionHandler.getInstance().handleException(e)
            callback = null
        }
    }


    override fun onActivityResult(context: IPageContext, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == 11014 && callback != null) {
            // Only RESULT_OK with non-null data counts as success; every other outcome is reported
            // as onCanceled.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val files = data.getStringArrayExtra("pick_record")
                // The file paths from the "pick_record" extra are converted to http URLs for the
                // "urls" key.
                val urls =
                    FileUtil.fileUrls2HttpUrls(files)
                val urlsArray = JsonUtil.toJsonArrayFrom(urls)
                val jsonObject = JSONObject()
                JsonUtil.putOptValue(jsonObject, "urls", urlsArray)
                // Sizes are read from the original paths in files, not from the converted urls,
                // and only when the converted list is non-empty, so two recorded files give two
                // "sizes" entries.
                val lengthsArray = JSONArray()
                if (!CollectionUtil.isNullOrEmpty(urls)) {
                    for (url in files) {
                        lengthsArray.put(FileUtil.getLengthByUrlString(url))
                    }
                }
                JsonUtil.putOptValue(jsonObject, "sizes", lengthsArray)
                callback!!.onSuccess(jsonObject)
            } else {
                callback!!.onCanceled()
            }
            // Cleared after answering so that each recording request gets exactly one reply.
            callback = null
            return true
        }
        return false
    }


    /**
     * 权限处理
     */
    private companion object {
        /**
         * Requests only RECORD_AUDIO, shows the rationale dialog when PermissionX needs one, and
         * forwards the result to onPermissionResult.
         */
        fun requestRecordAudioPermission(activity: AppCompatActivity, context: IPageContext,driver:RecordAudioDriver) {
            //请求权限介绍：
            PermissionX.init(activity)
                .permissions(Manifest.permission.RECORD_AUDIO)
                .onExplainRequestReason { scope: ExplainScope, deniedList: List<String> ->
                    explainRecordAudioPermission(context, scope, deniedList)
                }.request { allGranted: Boolean, grantedList: List<String?>?, deniedList: List<String?>? ->
                    onPermissionResult(driver, activity, context, allGranted, grantedList, deniedList)

                }
        }

        fun onPermissionResult(
            driver: RecordAudioDriver,
            activity: AppCompatActivity,
            context: IPageContext,
            allGranted: Boolean,
            grantedList: List<String?>?,
            deniedList: List<String?>?
        ) {
            // Recording needs RECORD_AUDIO itself, so allGranted is checked here rather than a
            // non-empty granted list; on denial a toast is shown and the callback fails with a null
            // message.
            if (allGranted) {
                driver.startRecording(activity)
            } else {
                Toast.makeText(
                    context as Context,
                    R.string.permission_reason_reject_toast,
                    Toast.LENGTH_LONG
                )
                    .show()
                // The safe call skips the reply if the callback was already cleared; clearing it
                // afterward stops a later activity result from answering again.
                driver.callback?.onFailed(null)
                driver.callback = null
            }
        }

        fun explainRecordAudioPermission(context: IPageContext, scope: ExplainScope, deniedList: List<String>) {
            val activity : AppCompatActivity= context as AppCompatActivity

            // Shows the record-audio rationale with confirm and cancel labels for the permissions
            // in deniedList.
            scope.showRequestReasonDialog(
                deniedList,
                activity.getString(R.string.permission_reason_content_record_audio),
                activity.getString(R.string.permission_reason_ok),
                activity.getString(R.string.permission_reason_cancel)
            )
        }
    }
}
