/*
 * Records a video through the system camera app and reports its URL, size and optional thumbnail
 * through a DriverCallback. exec stores the callback and limits, and prepares a fresh .mp4
 * location under a new guid. It then asks for camera and audio permission on the UI thread, and
 * startVideoCapture launches the capture intent only once both are granted. The host must pass the
 * activity result to onActivityResult, which matches request code 11013, builds the result from
 * the stored videoUri, and clears the callback and uri.
 */
package com.zalderia.blueprint.capture.driver.impl

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.zalderia.blueprint.IPageContext
import com.zalderia.blueprint.capture.driver.base.AbsDriver
import com.zalderia.blueprint.capture.driver.base.DriverCallback
import com.zalderia.blueprint.framework.R
import com.zalderia.blueprint.storage.GuidController
import com.zalderia.blueprint.util.FileUtil
import com.zalderia.blueprint.util.JsonUtil
import com.zalderia.blueprint.util.LantuFileLocationConfig
import com.zalderia.blueprint.util.VideoUtil
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import org.json.JSONObject

/**
 * 录制视频的驱动
 */
@Deprecated("see ChooseVideoDriver")
class RecordVideoDriver : AbsDriver() {

    /** 录制视频文件的Uri  */
    private var videoUri: Uri? = null
    /** 录制回调 */
    private var callback: DriverCallback? = null
    /** 视频录制时长 */
    private var durationLimit: Int = 0
    /** 缩略图大小 */
    private var thumbnailSize: Int = 0
    /** 视频输出路径 */
    private var outputPath: String? = null

    /**
     * Fails at once with a null message when the page context has no Activity, before any state is
     * stored. durationLimit defaults to 0 and thumbnailSize to 400 when they are missing from
     * args.
     */
    override fun exec(context: IPageContext, args: JSONObject, callback: DriverCallback) {
        // 相机app回复时，需要Activity对象
        val activity = context.context()
        if (activity !is Activity) {
            callback.onFailed(null)
            return
        }
        this.callback = callback
        durationLimit = args.optInt("durationLimit")
        thumbnailSize = args.optInt("thumbnailSize", 400)
        // 录像文件地址和文件名
        val guid = GuidController.newGuid()
        val file = LantuFileLocationConfig.newInstance().getFile(guid, "$guid.mp4")
        if (file.exists()) {
            file.delete()
        }
        videoUri = Uri.fromFile(file)
        outputPath = file.absolutePath
        val compatActivity = context as AppCompatActivity
        // The driver itself is passed so that the static permission result can start capture or
        // fail the stored callback.
        compatActivity.runOnUiThread { requestPermissions(compatActivity, context, this) }
    }

    /**
     * 开启视频录制
     */
    private fun startVideoCapture(activity: Activity) {
        val captureIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // A limit of 0 or less adds no extra.
        if (durationLimit > 0) {
            captureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, durationLimit)
        }
        // 指定视频输出路径
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputPath)
        // 11013 must match the code checked in onActivityResult, or the result is never handled
        // here.
        activity.startActivityForResult(captureIntent, 11013)
    }

    /**
     * Returns true only for 11013 while a callback is pending; otherwise it returns false so the
     * host can offer the result elsewhere.
     */
    override fun onActivityResult(context: IPageContext, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val res: Boolean
        when (requestCode) {
            11013 -> if (callback != null) {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // 录制视频成功，封装结果对象返回
                        val obj = JSONObject()
                        JsonUtil.putOptValue(obj, "url", FileUtil.fileUrl2HttpUrl(videoUri.toString()))
                        JsonUtil.putOptValue(obj, "size", FileUtil.getLengthByUrlString(videoUri.toString()))
                        // 生成视频缩略图
                        val thumbnailUrl = VideoUtil.createThumbnailFromPath(videoUri!!.path, thumbnailSize)
                        // The thumbnailUrl key is added only when VideoUtil returns a path;
                        // without one the result still succeeds.
                        if (thumbnailUrl != null) {
                            JsonUtil.putOptValue(obj, "thumbnailUrl", FileUtil.fileUrl2HttpUrl(thumbnailUrl))
                        }
                        callback!!.onSuccess(obj)
                    }
                    Activity.RESULT_CANCELED -> // 失败或取消
                        callback!!.onCanceled()
                }
                // Clearing the callback and uri ends this request, so a repeated 11013 result
                // returns false.
                callback = null
                videoUri = null
                res = true
            } else {
                res = false
            }
            else -> res = false
        }
        return res
    }

    override fun getSign(): String {
        return "recordVideo"
    }

    companion object {

        /**
         * CAMERA and RECORD_AUDIO are requested together. A rationale shows the video reason text,
         * and the final outcome goes to onPermissionResult.
         */
        fun requestPermissions(activity: AppCompatActivity, context: IPageContext, driver: RecordVideoDriver) {
            PermissionX.init(activity).permissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .onExplainRequestReason { scope, list -> showPermissionRationale(context, scope, list) }
                .request { allGranted, grantedList, deniedList ->
                    onPermissionResult(driver, activity, context, allGranted, grantedList, deniedList)
                }
        }

        private fun showPermissionRationale(context: IPageContext, scope: ExplainScope, list: List<String>) {
            val compatActivity = context as AppCompatActivity
            scope.showRequestReasonDialog(
                list,
                compatActivity.getString(R.string.permission_reason_content_video),
                compatActivity.getString(R.string.permission_reason_ok),
                compatActivity.getString(R.string.permission_reason_cancel)
            )
        }

        private fun onPermissionResult(
            driver: RecordVideoDriver,
            activity: AppCompatActivity,
            context: IPageContext,
            allGranted: Boolean,
            grantedList: List<String>,
            deniedList: List<String>
        ) {
            // Both CAMERA and RECORD_AUDIO must be granted. On denial a toast is shown and the
            // stored callback fails with a null message.
            if (allGranted) {
                driver.startVideoCapture(activity)
            } else {
                Toast.makeText(context as Context, R.string.permission_reason_reject_toast, Toast.LENGTH_LONG).show()
                driver.callback?.onFailed(null)
                driver.callback = null
            }
        }
    }
}
