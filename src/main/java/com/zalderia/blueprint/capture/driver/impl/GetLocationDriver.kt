/*
 * Gets the device's current location with address details once location permission is granted and
 * a location provider is on. exec checks for an Activity and posts the permission request to the
 * UI thread. onPermissionResult calls locateIfGpsEnabled, which checks the providers before locate
 * runs fetchLocation in the background and passes the result to sendLocationResult. The callback
 * is passed along as a parameter at each step rather than stored. Failures report a string
 * resource, a fixed GPS message, or a null message on permission denial.
 */
package com.zalderia.blueprint.capture.driver.impl

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.LocationManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.zalderia.blueprint.IPageContext
import com.zalderia.blueprint.capture.capture.Capture
import com.zalderia.blueprint.capture.driver.base.AbsDriver
import com.zalderia.blueprint.capture.driver.base.DriverCallback
import com.zalderia.blueprint.capture.model.BpLocation
import com.zalderia.blueprint.framework.R
import com.zalderia.blueprint.util.ExceptionHandler
import com.zalderia.blueprint.util.ThreadUtil
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import org.json.JSONException
import org.json.JSONObject

/**
 * 获取位置
 */
class GetLocationDriver : AbsDriver() {
    override fun getSign(): String {
        return "getLocation"
    }

    override fun exec(context: IPageContext, args: JSONObject, callback: DriverCallback) {
        if (context.context() !is Activity) {
            callback.onFailed(null)
            return
        }
        (context as AppCompatActivity).runOnUiThread { requestLocationPermission(context, context, this, callback) }
    }

    /**
     * 权限处理
     */
    private companion object {
        /**
         * Asks for coarse and fine location together, shows the rationale dialog when PermissionX
         * needs one, and forwards the grant lists with the callback.
         */
        fun requestLocationPermission(activity: AppCompatActivity,context: IPageContext,driver:GetLocationDriver,callback: DriverCallback) {
            //请求权限介绍：
            PermissionX.init(activity)
                .permissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .onExplainRequestReason { scope: ExplainScope, deniedList: List<String> ->
                    explainLocationPermission(context, scope, deniedList)
                }.request { allGranted: Boolean, grantedList: List<String>, deniedList: List<String?>? ->
                    onPermissionResult(driver, context, callback, allGranted, grantedList, deniedList)
                }
        }

        fun onPermissionResult(
            driver: GetLocationDriver,
            context: IPageContext,
            callback: DriverCallback,
            allGranted: Boolean,
            grantedList: List<String>,
            deniedList: List<String?>?
        ) {
            // Coarse permission alone is enough to continue; with nothing granted a toast is
            // shown and the callback fails with a null message.
            if (grantedList.isNotEmpty()) {
                // Passes context.context(), which locateIfGpsEnabled later casts to Activity.
                driver.locateIfGpsEnabled(context.context(), callback)
            } else {
                Toast.makeText(
                    context as Context,
                    R.string.permission_reason_reject_toast,
                    Toast.LENGTH_LONG
                )
                    .show()
                callback.onFailed(null)
            }
        }

        fun explainLocationPermission(context: IPageContext, scope: ExplainScope, deniedList: List<String>) {
            val activity : AppCompatActivity= context as AppCompatActivity

            // Shows the location rationale with confirm and cancel labels for the permissions in
            // deniedList.
            scope.showRequestReasonDialog(
                deniedList,
                activity.getString(R.string.permission_reason_content_location),
                activity.getString(R.string.permission_reason_ok),
                activity.getString(R.string.permission_reason_cancel)
            )
        }

        /**
         * Exceptions from Capture.getLocation are handed to ExceptionHandler and the method
         * returns null.
         */
        fun fetchLocation(activity: Activity, callback: DriverCallback): BpLocation? {
            return try {
                Capture.getLocation(activity)
            } catch (e: Exception) {
                ExceptionHandler.getInstance().handleException(e)
                callback.onFailed(activity.getString(R.string.bp_get_location_fail))
                null
            }
        }

        /**
         * Flattens fifteen location fields into one JSON object, with "name" taken from the
         * address. A null location becomes onFailed with the location-failure string.
         */
        fun sendLocationResult(callback: DriverCallback, activity: Activity, bpLocation: BpLocation?) {
            if (bpLocation != null) {
                val name: String? = bpLocation.address
                val longitude: Double = bpLocation.longitude
                val latitude: Double = bpLocation.latitude
                val result = JSONObject()

                // A JSONException from put, such as one for a non-finite double, goes to
                // ExceptionHandler and skips the remaining keys. onSuccess still runs with
                // whatever keys were added before it.
                try {
                    result.put("name", name)
                    result.put("longitude", longitude)
                    result.put("latitude", latitude)
                    result.put("altitude", bpLocation.altitude)
                    result.put("accuracy", bpLocation.accuracy)
                    result.put("bearing", bpLocation.bearing)
                    result.put("speed", bpLocation.speed)
                    result.put("time", bpLocation.time)
                    result.put("adCode", bpLocation.adCode)
                    result.put("province", bpLocation.province)
                    result.put("city", bpLocation.city)
                    result.put("cityCode", bpLocation.cityCode)
                    result.put("district", bpLocation.district)
                    result.put("street", bpLocation.street)
                    result.put("floor", bpLocation.floor)
                } catch (e: JSONException) {
                    ExceptionHandler.getInstance().handleException(e)
                }

                callback.onSuccess(result)
            } else {
                callback.onFailed(activity.getString(R.string.bp_get_location_fail))
            }
        }
    }

    /**
     * 位置服务已开启时获取定位，否则回调失败
     */
    private fun locateIfGpsEnabled(context: Context, callback: DriverCallback) {
        // Location must be on before locating; if no provider is enabled, the callback fails with
        // a fixed message and locate never runs.
        if (!isLocationEnabled(context)) {
            callback?.onFailed("请打开GPS")
        } else {
            locate(context as Activity, callback)
        }
    }


    /**
     * 获取当前定位
     */
    fun locate(activity: Activity, callback: DriverCallback) {
        // fetchLocation runs through ThreadUtil.runAsync and its possibly null result goes to
        // sendLocationResult.
        ThreadUtil.runAsync( { fetchLocation(activity,callback)},{location->
            sendLocationResult(callback,activity,location)
        })
    }

    /**
     * 判断是否开启位置服务
     */
    private fun isLocationEnabled(context: Context): Boolean {
        // Walks every provider in LocationManager.allProviders and returns true on the first
        // enabled one. With an empty list or no enabled provider, result stays false.
        val result = false
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = lm.allProviders
        for (provider in providers) {
            if (lm.isProviderEnabled(provider)) {
                return true
            }
        }
        return result
    }

}
