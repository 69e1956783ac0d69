/*
 * Opens a map location picker through Capture.selectLocation and returns the chosen coordinates
 * and address parts through a DriverCallback. exec rejects contexts without an Activity, stores
 * the callback and args, and then requests coarse and fine location permission on the UI thread.
 * startLocationPicker runs once at least one of the two is granted. The host passes the activity
 * result to onActivityResult, which handles request code 11005, fills in longitude, latitude,
 * name, province, city and county, and clears the pending callback and args.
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
import com.zalderia.blueprint.util.JsonUtil
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import org.json.JSONObject

/**
 * 选择地图地址信息
 */
class SelectLocationDriver : AbsDriver() {

    /** 回调 */
    private var callback: DriverCallback? = null

    /**
     * A non-Activity context fails immediately with a null message and leaves any earlier callback
     * untouched.
     */
    override fun exec(context: IPageContext, args: JSONObject, callback: DriverCallback) {
        // 选择位置调起Activity，需要Activity上下文，否则无法执行后续逻辑
        val activity = context.context()
        if (activity !is Activity) {
            callback.onFailed(null)
            return
        }
        this.callback = callback
        // pendingArgs keeps the request arguments next to the callback until a result or a denial
        // clears them; the picker itself gets args through the permission flow.
        this.pendingArgs = args
        val compatActivity = context as AppCompatActivity
        compatActivity.runOnUiThread { requestPermissions(compatActivity, context, this, args) }
    }

    /**
     * 启动位置选择
     */
    private fun startLocationPicker(context: Activity, args: JSONObject) {
        // visualName and args go to Capture.selectLocation. Any thrown exception is logged and its
        // message becomes the failure text. The callback is then cleared, so a later 11005 result
        // is ignored.
        try {
            // 走地图选择地址
            Capture.selectLocation(context, visualName, args)
        } catch (e: Exception) {
            ExceptionHandler.getInstance().handleException(e)
            callback!!.onFailed(e.message)
            callback = null
        }

    }

    /**
     * 待执行的参数
     */
    private var pendingArgs: JSONObject? = null

    /**
     * Returns true only for 11005 while a callback is pending; otherwise it returns false so the
     * host can route the result elsewhere.
     */
    override fun onActivityResult(context: IPageContext, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val isCallback: Boolean
        when (requestCode) {
            11005 -> if (callback != null) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val json = JSONObject()
                    // 封装选择位置的返回结果：经纬度，地址名称，城市
                    val longitude = data.getDoubleExtra("longitude", 0.0)
                    val latitude = data.getDoubleExtra("latitude", 0.0)
                    val name = data.getStringExtra("address")
                    val province = data.getStringExtra("province")
                    val city = data.getStringExtra("city")
                    val county = data.getStringExtra("county")
                    JsonUtil.putOptValue(json, "longitude", longitude)
                    JsonUtil.putOptValue(json, "latitude", latitude)
                    JsonUtil.putOptValue(json, "name", name)
                    JsonUtil.putOptValue(json, "province", province)
                    JsonUtil.putOptValue(json, "city", city)
                    JsonUtil.putOptValue(json, "county", county)
                    callback!!.onSuccess(json)
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // 取消或失败
                    callback!!.onCanceled()
                }
                // 关闭这次回调
                callback = null
                // Both fields are cleared together, so the next exec starts clean and a repeated
                // result returns false.
                pendingArgs = null
                isCallback = true
            } else {
                isCallback = false
            }
            else -> isCallback = false
        }
        return isCallback
    }

    override fun getSign(): String {
        return "selectLocation"
    }

    companion object {

        /**
         * Both location permissions are requested in one prompt, and the args are carried through
         * so onPermissionResult can pass them to the picker.
         */
        fun requestPermissions(activity: AppCompatActivity, context: IPageContext, driver: SelectLocationDriver, args: JSONObject) {
            PermissionX.init(activity)
                .permissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .onExplainRequestReason { scope, list -> showPermissionRationale(context, scope, list) }
                .request { allGranted, grantedList, deniedList ->
                    onPermissionResult(driver, activity, args, context, allGranted, grantedList, deniedList)
                }
        }

        private fun showPermissionRationale(context: IPageContext, scope: ExplainScope, list: List<String>) {
            val compatActivity = context as AppCompatActivity
            scope.showRequestReasonDialog(
                list,
                compatActivity.getString(R.string.permission_reason_content_location),
                compatActivity.getString(R.string.permission_reason_ok),
                compatActivity.getString(R.string.permission_reason_cancel)
            )
        }

        fun onPermissionResult(
            driver: SelectLocationDriver,
            activity: AppCompatActivity,
            args: JSONObject,
            context: IPageContext,
            allGranted: Boolean,
            grantedList: List<String>,
            deniedList: List<String>
        ) {
            // Unlike the other drivers, one granted permission is enough. Coarse location alone
            // still opens the picker. Only when both are denied is a toast shown, and the pending
            // callback fails with a null message.
            if (grantedList.isNotEmpty()) {
                driver.startLocationPicker(activity, args)
            } else {
                Toast.makeText(context as Context, R.string.permission_reason_reject_toast, Toast.LENGTH_LONG).show()
                driver.callback?.onFailed(null)
                driver.callback = null
                driver.pendingArgs = null
            }
        }
    }
}
