/*
 * Asks for location permission, then reads the device position on a background task and reports
 * longitude, latitude and altitude. exec hands the page context, cast to AppCompatActivity, to the
 * companion on the UI thread. A grant leads to getAltitude, which runs fetchLocation through
 * ThreadUtil.runAsync and passes the result to sendLocationResult. The callback travels as a
 * parameter through every step, so the driver keeps no fields of its own.
 */
package com.zalderia.blueprint.capture.driver.impl

import android.Manifest
import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.zalderia.blueprint.IPageContext
import com.zalderia.blueprint.capture.capture.Capture
import com.zalderia.blueprint.capture.driver.base.AbsDriver
import com.zalderia.blueprint.capture.driver.base.DriverCallback
import com.zalderia.blueprint.capture.model.BpLocation
import com.zalderia.blueprint.framework.R
import com.zalderia.blueprint.util.ExceptionHandler
import com.zalderia.blueprint.util.JsonUtil
import com.zalderia.blueprint.util.ThreadUtil
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import org.json.JSONObject

class GetAltitudeDriver : AbsDriver() {
    override fun getSign(): String {
        return "getAltitude"
    }

    override fun exec(context: IPageContext, args: JSONObject, callback: DriverCallback) {
        (context as AppCompatActivity).runOnUiThread { requestLocationPermission(context, context, this, callback) }
    }

    /**
     * 权限处理
     */
    private companion object{

         /**
          * Requests coarse and fine location together; the explain hook shows the rationale dialog
          * and the final hook forwards the grant lists with the same callback.
          */
         fun requestLocationPermission(activity: AppCompatActivity, context: IPageContext,driver:GetAltitudeDriver,callback: DriverCallback) {
            //请求权限介绍：
            PermissionX.init(activity)
                .permissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .onExplainRequestReason { scope: ExplainScope, deniedList: List<String> ->
                    explainLocationPermission(context, scope, deniedList)
                }.request { allGranted: Boolean, grantedList: List<String>, deniedList: List<String?>? ->
                    onPermissionResult(driver, callback, context, allGranted, grantedList, deniedList)
                }
        }

         fun onPermissionResult(
            driver: GetAltitudeDriver,
            callback: DriverCallback,
            context: IPageContext,
            allGranted: Boolean,
            grantedList: List<String>,
            deniedList: List<String?>?
        ) {
            // Proceeds when either coarse or fine location is granted; on full denial a toast
            // appears and the callback fails with a null message.
            if (grantedList.isNotEmpty()) {
                driver.getAltitude(callback)
            } else {
                // The page context itself is used as the toast's Context.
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
             // Casts the page context directly to read the rationale, confirm and cancel strings
             // for PermissionX's dialog.
             val activity : AppCompatActivity= context as AppCompatActivity
             scope.showRequestReasonDialog(
                deniedList,
                activity.getString(R.string.permission_reason_content_location),
                activity.getString(R.string.permission_reason_ok),
                activity.getString(R.string.permission_reason_cancel)
            )
        }
    }


    /**
     * 获取当前海拔
     */
    fun getAltitude(callback: DriverCallback) {
        // fetchLocation's result, which may be null, is handed to sendLocationResult; the threads
        // these lambdas run on are decided by ThreadUtil.
        ThreadUtil.runAsync({ fetchLocation() }, { bpLocation: BpLocation? ->
            sendLocationResult(
                callback,
                bpLocation
            )
        })
    }

    /**
     * 发送定位结果
     * @param bpLocation 定位结果
     */
    private fun sendLocationResult(callback: DriverCallback, bpLocation: BpLocation?) {
        // A null location, including one produced when fetchLocation swallows an exception, turns
        // into onFailed with a fixed message. Otherwise exactly three keys are sent: longitude,
        // latitude and altitude.
        if (bpLocation != null) {
            val locationResult = JSONObject()
            JsonUtil.putOptValue(locationResult, "longitude", bpLocation.longitude)
            JsonUtil.putOptValue(locationResult, "latitude", bpLocation.latitude)
            JsonUtil.putOptValue(locationResult, "altitude", bpLocation.altitude)
            callback.onSuccess(locationResult)
        } else {
            callback.onFailed("获取位置失败")
        }
    }


    /**
     * 获取设备位置信息
     *
     * @return 位置信息，获取失败时返回 null
     *
     */
    private fun fetchLocation(): BpLocation? {
        // Any exception from Capture.getAltitude goes to ExceptionHandler and becomes null, so the
        // failure reaches the caller only through sendLocationResult.
        return try {
            Capture.getAltitude();
        } catch (e: Exception) {
            ExceptionHandler.getInstance().handleException(e)
            null
        }
    }
}
