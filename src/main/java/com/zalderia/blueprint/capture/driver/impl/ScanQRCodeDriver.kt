/*
 * Launches a QR code scan through ScanUtil and returns the decoded text as resultStr through a
 * DriverCallback. exec stores the callback and then, on the UI thread, requests camera and
 * external storage read permission; the scan starts only once both are granted. The host passes
 * the activity result to onActivityResult. That method handles request code 11003, reports a
 * success, failure or cancel, and clears the callback.
 */
package com.zalderia.blueprint.capture.driver.impl

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import cn.torrorio.hms.ScanUtil
import com.zalderia.blueprint.IPageContext
import com.zalderia.blueprint.capture.driver.base.AbsDriver
import com.zalderia.blueprint.capture.driver.base.DriverCallback
import com.zalderia.blueprint.framework.R
import com.zalderia.blueprint.util.ExceptionHandler
import com.zalderia.blueprint.util.JsonUtil
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import org.json.JSONObject

/**
 * 扫描二维码（目前仅支持HMS版本）
 */
class ScanQRCodeDriver : AbsDriver() {

    /** 回调 */
    private var callback: DriverCallback? = null

    /**
     * The callback is stored on the driver for onActivityResult and is also passed into the
     * permission flow, so a denial fails it directly.
     */
    override fun exec(context: IPageContext, args: JSONObject, callback: DriverCallback) {
        this.callback = callback
        val compatActivity = context as AppCompatActivity
        compatActivity.runOnUiThread { requestPermissions(compatActivity, context, this, callback) }
    }

    /**
     * 开始扫描
     *
     * @param context 应用Activity上下文
     */
    private fun startScan(context: IPageContext, callback: DriverCallback) {
        // A launch error is logged through ExceptionHandler and fails the passed callback with a
        // null message.
        try {
            // 真正的开始扫码了
            ScanUtil.startScan(context as Activity, 11003)
        } catch (e: Exception) {
            ExceptionHandler.getInstance().handleException(e)
            callback.onFailed(null)
        }

    }

    /**
     * Activity onActivityResult回调方法，由外面调用
     */
    override fun onActivityResult(context: IPageContext, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns true only for 11003 while a callback is pending; otherwise it returns false so
        // the host can send the result elsewhere.
        val isCallback: Boolean
        when (requestCode) {
            11003 -> if (callback != null) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // 获取扫码返回的参数
                    val scanResult = ScanUtil.parseResult(data)
                    // A null or empty parse result counts as a failure with a fixed message, not
                    // as a success with empty text.
                    if (scanResult.isNullOrEmpty()) {
                        callback?.onFailed("扫码失败")
                    } else {
                        // 封装二维码字符
                        val result = JSONObject()
                        // For example, scanned text abc is returned as {"resultStr": "abc"}.
                        JsonUtil.putOptValue(result, "resultStr", scanResult)
                        callback?.onSuccess(result)
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback!!.onCanceled()
                }
                // The callback is cleared for every handled 11003 result, so a duplicate delivery
                // returns false.
                callback = null
                isCallback = true
            } else {
                isCallback = false
            }
            else -> isCallback = false
        }
        return isCallback
    }

    override fun getSign(): String {
        return "scanQRCode"
    }

    companion object {

        /**
         * The callback is passed explicitly, so a denial fails the same callback that was handed
         * to exec.
         */
        fun requestPermissions(activity: AppCompatActivity, context: IPageContext, driver: ScanQRCodeDriver, callback: DriverCallback) {
            PermissionX.init(activity).permissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .onExplainRequestReason { scope, list -> showPermissionRationale(context, scope, list) }
                .request { allGranted, grantedList, deniedList ->
                    onPermissionResult(driver, context, callback, allGranted, grantedList, deniedList)
                }
        }

        private fun showPermissionRationale(context: IPageContext, scope: ExplainScope, list: List<String>) {
            val compatActivity = context as AppCompatActivity
            scope.showRequestReasonDialog(
                list,
                compatActivity.getString(R.string.permission_reason_content_scan_qrcode),
                compatActivity.getString(R.string.permission_reason_ok),
                compatActivity.getString(R.string.permission_reason_cancel)
            )
        }

        private fun onPermissionResult(
            driver: ScanQRCodeDriver,
            context: IPageContext,
            callback: DriverCallback,
            allGranted: Boolean,
            grantedList: List<String>,
            deniedList: List<String>
        ) {
            // Both permissions must be granted. Otherwise a toast is shown and the callback fails
            // with a null message.
            if (allGranted) {
                driver.startScan(context, callback)
            } else {
                Toast.makeText(context as Context, R.string.permission_reason_reject_toast, Toast.LENGTH_LONG).show()
                callback.onFailed(null)
                driver.callback = null
            }
        }
    }
}
