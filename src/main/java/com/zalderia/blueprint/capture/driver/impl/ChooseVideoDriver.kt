/*
 * Lets a page record a video or pick one from the album and get back JSON describing it. exec
 * reads thumbnailSize (default 200), durationLimit (0 means none) and sourceType (default camera
 * and album). A single source starts recording or the album picker directly, and several sources
 * show a dialog to choose one. The video comes back through onActivityResult with request code
 * 11013 or 11023. There an Rx chain on the io scheduler turns each uri into video info, checks its
 * duration, builds a thumbnail, copies the file and returns one JSON object on the main thread.
 * The callback field links exec to that result, to dialog cancellation and to permission denial.
 * Each of these clears it.
 */
package com.zalderia.blueprint.capture.driver.impl

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.zalderia.blueprint.IPageContext
import com.zalderia.blueprint.capture.driver.base.AbsDriver
import com.zalderia.blueprint.capture.driver.base.DriverCallback
import com.zalderia.blueprint.capture.model.VideoFullInfo
import com.zalderia.blueprint.capture.model.VideoInfo
import com.zalderia.blueprint.capture.operator.BuildVideoThumbnailAction
import com.zalderia.blueprint.capture.operator.CopyToLtResAction
import com.zalderia.blueprint.capture.operator.GetVideoInfoAction
import com.zalderia.blueprint.capture.operator.MapToMessageException
import com.zalderia.blueprint.capture.operator.MapToVideoInfo
import com.zalderia.blueprint.capture.operator.ReturnResultToJs
import com.zalderia.blueprint.capture.operator.UriToVideoFullInfoFun
import com.zalderia.blueprint.framework.R
import com.zalderia.blueprint.util.CollectionUtil
import com.zalderia.blueprint.util.ContextUtil
import com.zalderia.blueprint.util.FileUtil
import com.zalderia.blueprint.util.IntentHelper
import com.zalderia.blueprint.util.JsonUtil
import com.zalderia.blueprint.util.LogUtil
import com.zalderia.blueprint.util.MessageException
import com.zalderia.blueprint.util.StringUtil
import com.zalderia.blueprint.util.VideoUtil
import com.permissionx.guolindev.PermissionX
import org.json.JSONException
import org.json.JSONObject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.exceptions.Exceptions
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class ChooseVideoDriver : AbsDriver() {
    /**
     * Holds the pending request's callback from exec until a result, a cancellation or a
     * permission denial uses it and sets it back to null.
     */
    private var callback: DriverCallback? = null
    private var thumbnailSize: Int = 0
    private var durationLimit: Long = 0

    override fun getSign(): String {
        return "chooseVideo"
    }

    override fun exec(context: IPageContext, args: JSONObject, callback: DriverCallback) {
        val pageContext = context.context()
        if (pageContext !is Activity) {
            callback.onFailed(null)
            return
        }
        thumbnailSize = args.optInt("thumbnailSize", 200)
        // A zero or negative value turns off both the camera's duration extra and CheckVideoValid.
        durationLimit = args.optLong("durationLimit", 0)
        var sourceType = JsonUtil.toList(args.optJSONArray("sourceType"))

        if (CollectionUtil.isEmpty(sourceType)) {
            // An empty or missing list becomes both sources, which always leads to the chooser
            // dialog below.
            sourceType = listOf("camera", "album")
        }
        // Example: ["album"] calls pickFromAlbum, ["camera"] calls recordVideo, and any two-entry
        // list shows the dialog without checking the entries.
        if (sourceType.size == 1) {
            val one = sourceType[0]
            if ("camera" == one) {
                recordVideo(pageContext as AppCompatActivity)
            } else if ("album" == one) {
                pickFromAlbum(pageContext as AppCompatActivity)
            } else {
                // An unknown single source fails here and returns before the callback is stored,
                // so no later result is delivered for it.
                callback.onFailed("error source type")
                return
            }
        } else {
            val chooseVideoDialogFragment = ChooseVideoDialogFragment(this)

            chooseVideoDialogFragment.show((pageContext as FragmentActivity)
                .supportFragmentManager, "dialog")
        }
        // Stored after the recording, picker or dialog is started; onActivityResult, onCancel and
        // permission denial all read it from this field.
        this.callback = callback
    }

    /**
     * Returns true only when it handles one of its own request codes, so other handlers can take
     * everything else.
     */
    override fun onActivityResult(context: IPageContext, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == 11013 || requestCode == 11023) {
            // With no pending callback the result is left to other handlers (recordVideo also
            // uses 11013).
            val callback = this.callback ?: return false
            if (resultCode == Activity.RESULT_OK) {
                // Each extracted uri becomes one element of the Rx stream below.
                val uris = IntentHelper.extractUris(data)
                LogUtil.debugTagged("BLUEPRINT_DRIVER", "chooseVideo : ${StringUtil.join(uris)}")
                context.showIndeterminateProgress()
                // doOnNext steps that throw, such as CheckVideoValid, end the whole stream. toList
                // gathers every video so the callback gets one result for all of them.
                // onErrorResumeNext sends failures through MapToMessageException with the generic
                // choose-video error text. doAfterTerminate hides the progress indicator after
                // both success and error.
                Observable.from(uris)
                        .subscribeOn(Schedulers.io())
                        .map(UriToVideoFullInfoFun())
                        .doOnNext(GetVideoInfoAction())
                        .doOnNext(CheckVideoValid(durationLimit))
                        .doOnNext(BuildVideoThumbnailAction(thumbnailSize))
                        .doOnNext(CopyToLtResAction())
                        .map(MapToVideoInfo())
                        .toList()
                        .map(BuildResult())
                        .onErrorResumeNext(MapToMessageException(ContextUtil.getContext().getString(R.string.bp_choose_video_error)))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doAfterTerminate { context.dismissProgress() }
                        .subscribe(ReturnResultToJs(callback))
            } else {
                // Any result code other than RESULT_OK counts as a user cancel.
                callback.onCanceled()
            }
            // Clearing is safe while the chain still runs because ReturnResultToJs was given the
            // local copy of the callback.
            this.callback = null
            return true
        }
        return false
    }

    fun recordVideo(activity: AppCompatActivity) {
        activity.runOnUiThread {
            PermissionX.init(activity)
                    .permissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                    .onExplainRequestReason { scope, deniedList ->
                        val message = activity.getString(R.string.permission_reason_content_video)
                        val okText = activity.getString(R.string.permission_reason_ok)
                        val cancelText = activity.getString(R.string.permission_reason_cancel)
                        scope.showRequestReasonDialog(deniedList, message, okText, cancelText)
                    }
                    .request { allGranted, grantedList, deniedList ->
                        if (allGranted) {
                            val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                            // Only a positive limit is passed to the camera app, narrowed from
                            // Long to Int.
                            if (durationLimit > 0) {
                                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, durationLimit.toInt())
                            }
                            // 11013 is one of the two request codes that onActivityResult matches.
                            activity.startActivityForResult(intent, 11013)
                        } else {
                            Toast.makeText(
                                activity,
                                R.string.permission_reason_reject_toast,
                                Toast.LENGTH_LONG
                            ).show()
                            callback?.onFailed(null)
                            // Clearing after the failure means a later activity result for this
                            // request is ignored instead of answering twice.
                            callback = null
                        }
                    }

        }
    }

    fun pickFromAlbum(activity: Activity?) {
        VideoUtil.startVideoPicker(activity)
    }

    /**
     * Rewrites each video's url and thumbnailUrl through FileUtil.fileUrl2HttpUrl, then wraps the
     * list under "videoInfos".
     */
    inner class BuildResult : Func1<List<VideoInfo>, JSONObject> {
        override fun call(videoInfos: List<VideoInfo>?): JSONObject {
            if (videoInfos != null) {
                for (videoInfo in videoInfos) {
                    videoInfo.url = FileUtil.fileUrl2HttpUrl(videoInfo.url)
                    videoInfo.thumbnailUrl = FileUtil.fileUrl2HttpUrl(videoInfo.thumbnailUrl)
                }
            }
            val re = JSONObject()
            try {
                re.put("videoInfos", JsonUtil.toJsonArrayFrom(videoInfos))
            } catch (e: JSONException) {
                LogUtil.errorTaggedWithThrowable("BLUEPRINT_DRIVER", "chooseVideo", e)
                // Exceptions.propagate throws, so this path does not reach the return and the
                // error flows into the stream's error handling.
                Exceptions.propagate(e)
            }
            return re
        }
    }

    @SuppressLint("ValidFragment")
    class ChooseVideoDialogFragment(driver: ChooseVideoDriver?) : DialogFragment() {
        val driver: ChooseVideoDriver? = driver

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            isCancelable = true
        }

        /**
         * Cancelling the dialog answers the pending request with onCanceled and clears it, so a
         * later activity result is not delivered.
         */
        override fun onCancel(dialog: DialogInterface) {
            if (driver!!.callback != null) {
                driver.callback!!.onCanceled()
                driver.callback = null
            }
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val activity = activity as AppCompatActivity
            val builder = AlertDialog.Builder(activity)
            val adapter = ArrayAdapter<String>(
                activity, R.layout.bp_textview_alert_dialog, arrayOf(
                    activity.getString(R.string.bp_record_video),
                    activity.getString(R.string.bp_choose_video)
                )
            )
            // which follows the adapter's array order: 0 starts recording and 1 opens the album
            // picker.
            builder.setAdapter(adapter) { _, which ->
                driver?.let {
                    when (which) {
                        0 -> it.recordVideo(activity)
                        1 -> it.pickFromAlbum(activity)
                    }
                }
            }
            val dialog = builder.create()
            return dialog
        }
    }

    /**
     * Enforces the limit for each video in the stream. Example: with a limit of 15, a duration of
     * 20 throws a MessageException that fails the whole selection, while a duration of exactly 15
     * passes because the test is strictly greater than.
     */
    inner class CheckVideoValid constructor(val durationLimit: Long) :
            Action1<VideoFullInfo> {
        override fun call(videoInfo: VideoFullInfo) {
            if (durationLimit > 0) {
                if (videoInfo.duration > durationLimit) {
                    val message = ContextUtil.getContext().getString(
                        R.string.bp_video_duration_extends_limit,
                        durationLimit.toString() + ""
                    )
                    throw MessageException(message)
                }
            }
        }
    }

    companion object
}
