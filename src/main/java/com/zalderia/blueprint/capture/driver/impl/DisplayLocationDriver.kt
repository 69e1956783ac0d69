/*
 * Opens a page that shows a given longitude and latitude once location permission is granted, and
 * reports that page's outcome through onActivityResult. exec checks the page context, stores the
 * callback and coordinates in fields, then posts the permission request to the UI thread. On a
 * grant, openLocationPage reads those stored coordinates. The callback field is shared by the
 * permission result, the page-open failure and onActivityResult, and the denial and
 * activity-result paths clear it after answering.
 */
package com.zalderia.blueprint.capture.driver.impl

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.zalderia.blueprint.IPageContext
import com.zalderia.blueprint.capture.capture.Capture
import com.zalderia.blueprint.capture.driver.base.AbsDriver
import com.zalderia.blueprint.capture.driver.base.DriverCallback
import com.zalderia.blueprint.framework.R
import com.zalderia.blueprint.util.ExceptionHandler
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import org.json.JSONObject

class DisplayLocationDriver : AbsDriver() {

    /**
     * Callback of the pending request; set in exec and cleared after a permission denial or a
     * handled activity result.
     */
    private var callback: DriverCallback? = null
    private var longitude: Double = 0.0
    private var latitude: Double = 0.0

    override fun getSign(): String {
        return "displayLocation"
    }

    override fun exec(context: IPageContext, args: JSONObject, callback: DriverCallback) {
        if (context.context() !is Activity) {
            callback.onFailed(null)
            return
        }
        this.callback = callback
        // optDouble returns NaN for a missing or non-numeric key, so args holding only "latitude"
        // pass a NaN longitude on to the page.
        this.longitude = args.optDouble("longitude")
        this.latitude = args.optDouble("latitude")
        val activity = context.context() as AppCompatActivity
        // The coordinates and callback are already stored when this posted request runs, which
        // openLocationPage depends on.
        activity.runOnUiThread { requestLocationPermission(activity, context, this) }
    }

    override fun onActivityResult(context: IPageContext, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Only request code 11007 with a pending callback is handled: RESULT_OK maps to onSuccess
        // and RESULT_CANCELED to onCanceled. Any other result code answers nothing, but the
        // callback is still cleared and true is returned.
        if (requestCode == 11007 && callback != null) {
            when (resultCode) {
                Activity.RESULT_OK -> if (callback != null) {
                    callback!!.onSuccess()
                }
                Activity.RESULT_CANCELED -> if (callback != null) {
                    callback!!.onCanceled()
                }
                else -> {}
            }
            callback = null
            return true
        }
        return false
    }

    /**
     * 权限处理
     */
    private companion object{
        /**
         * Requests coarse and fine location together; PermissionX calls explainLocationPermission
         * when a rationale is needed, then hands the grant lists to onPermissionResult.
         */
        fun requestLocationPermission(activity: AppCompatActivity, context: IPageContext,driver:DisplayLocationDriver) {
            //请求权限介绍：
            PermissionX.init(activity)
                .permissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .onExplainRequestReason { scope: ExplainScope, deniedList: List<String> ->
                    explainLocationPermission(context, scope, deniedList)
                }.request { allGranted: Boolean, grantedList: List<String>, deniedList: List<String?>? ->
                    onPermissionResult(driver, activity, context, allGranted, grantedList, deniedList)

                }
        }

        fun onPermissionResult(
            driver: DisplayLocationDriver,
            activity: AppCompatActivity,
            context: IPageContext,
            allGranted: Boolean,
            grantedList: List<String>,
            deniedList: List<String?>?
        ) {
            // Any single granted location permission is enough, so coarse location alone still
            // opens the page; on denial a toast is shown and the callback fails with a null message.
            if (grantedList.isNotEmpty()) {
                driver.openLocationPage(activity)
            } else {
                Toast.makeText(
                    context.context(),
                    R.string.permission_reason_reject_toast,
                    Toast.LENGTH_LONG
                )
                    .show()
                driver.callback?.onFailed(null)
                driver.callback = null
            }
        }

        /**
         * The context's own context() is cast to AppCompatActivity to read the dialog strings;
         * deniedList holds the permissions the dialog asks for again.
         */
        fun explainLocationPermission(context: IPageContext, scope: ExplainScope, deniedList: List<String>) {
            val activity : AppCompatActivity= context.context() as AppCompatActivity
            scope.showRequestReasonDialog(
                deniedList,
                activity.getString(R.string.permission_reason_content_location),
                activity.getString(R.string.permission_reason_ok),
                activity.getString(R.string.permission_reason_cancel)
            )
        }
    }


    /**
     * 打开位置展示页面
     */
    private fun openLocationPage(activity: Activity) {
        try {
            // Uses the coordinates stored by exec; if opening throws, the callback gets a null
            // message but stays set.
            Capture.displayLocation(activity, getVisualName(), latitude, longitude)
        } catch (e: Exception) {
            ExceptionHandler.getInstance().handleException(e)
            callback!!.onFailed(null)
        }
    }
}
