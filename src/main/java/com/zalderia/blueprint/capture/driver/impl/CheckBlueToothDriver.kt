/*
 * Runs a Bluetooth capture for the device names a page supplies. exec keeps the non-empty strings
 * from args "names" and stores them with the callback in fields. It then asks for BLUETOOTH
 * permission on the UI thread and, once granted, calls checkBlueTooth. checkBlueTooth runs
 * Capture.captureBluetooth in an AsyncTask behind a non-cancelable progress dialog. On success the
 * callback gets JSON holding the adapter's local name and the returned names; on an exception it
 * fails with the exception message. The task reads the names and callback fields when it runs, so
 * a later exec call overwrites what an earlier pending task will use.
 */
package com.zalderia.blueprint.capture.driver.impl

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.AsyncTask
import android.text.TextUtils
import android.util.Pair
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.zalderia.blueprint.IPageContext
import com.zalderia.blueprint.capture.capture.Capture
import com.zalderia.blueprint.capture.driver.base.AbsDriver
import com.zalderia.blueprint.capture.driver.base.DriverCallback
import com.zalderia.blueprint.framework.R
import com.zalderia.blueprint.util.CollectionUtil
import com.zalderia.blueprint.util.ExceptionHandler
import com.zalderia.blueprint.util.LogUtil
import com.zalderia.blueprint.util.ProgressDialogHelper
import com.zalderia.blueprint.util.ThreadUtil
import com.permissionx.guolindev.PermissionX
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CheckBlueToothDriver : AbsDriver() {
    /**
     * Rebuilt by every exec call and read by the background task; nothing else changes it.
     */
    private var names: MutableList<String>? = null
    /**
     * Assigned only after exec validates its input; the async task reports through this field, not
     * through the exec parameter.
     */
    private var callback: DriverCallback? = null

    fun checkBlueTooth(activity: Activity) {
        ThreadUtil.executeAsyncTask(object : AsyncTask<Void, Void, Pair<Boolean, Any?>>() {
            private val progressDialog = ProgressDialogHelper(activity)

            override fun onPreExecute() {
                super.onPreExecute()
                progressDialog.setCancelable(false).showAlertDialog()
            }

            // Outcomes are encoded as a Pair: (true, capture result) on success or (false,
            // exception message) on failure, and onPostExecute branches on first.
            override fun doInBackground(vararg params: Void?): Pair<Boolean, Any?> {
                return try {
                    val re = Capture.captureBluetooth(activity, names)
                    Pair(true, re)
                } catch (e: Exception) {
                    Pair(false, e.message)
                }
            }

            override fun onPostExecute(result: Pair<Boolean, Any?>) {
                super.onPostExecute(result)
                // The dialog is dismissed before either branch runs, so it closes on both success
                // and failure.
                progressDialog.dismiss()
                LogUtil.debugTagged("BLUEPRINT_JS", "checkBlueTooth result : ${result.first} , ${result.second}")
                val json = JSONObject()
                @Suppress("UNCHECKED_CAST")
                if (result.first) {
                    val localName = BluetoothAdapter.getDefaultAdapter().name
                    val values = JSONArray()
                    // This cast depends on doInBackground putting Capture's result in second
                    // whenever first is true.
                    val list = result.second as List<String>
                    for (s in list) values.put(s)
                    try {
                        json.put("localName", localName)
                        json.put("names", values)
                        callback?.onSuccess(json)
                    } catch (e: JSONException) {
                        ExceptionHandler.getInstance().handleException(e)
                    }
                } else {
                    // The exception message may be null, which is then passed to onFailed as null.
                    callback?.onFailed(result.second as String?)
                }
            }
        })
    }

    override fun getSign(): String {
        return "checkBlueTooth"
    }

    /**
     * Example: args {"names":["A",""]} leaves names = ["A"] and goes on to the permission request,
     * while a missing or all-empty "names" array fails at once with the empty-parameter message.
     */
    override fun exec(context: IPageContext, args: JSONObject, callback: DriverCallback) {
        val pageContext = context.context()
        if (pageContext !is Activity) {
            // A non-Activity context fails with a null message before the names field is touched.
            callback.onFailed(null)
            return
        }
        val jsonArray = args.optJSONArray("names")
        // A fresh list on each call keeps names from an earlier call from carrying over.
        names = mutableListOf()
        if (jsonArray != null) {
            val size = jsonArray.length()
            if (size > 0) {
                for (i in 0 until size) {
                    val name = jsonArray.optString(i)
                    if (!TextUtils.isEmpty(name)) {
                        names!!.add(name)
                    }
                }
            }
        }
        if (CollectionUtil.isEmpty(names)) {
            callback.onFailed("参数为空！")
            return
        }
        // The early failures above use the parameter directly, so the field is set only for calls
        // that reach the permission request.
        this.callback = callback
        // Casts the Activity checked above to the AppCompatActivity that permission requests use.
        val activity = pageContext as AppCompatActivity
        activity.runOnUiThread {
            PermissionX.init(activity)
                    .permissions(Manifest.permission.BLUETOOTH)
                    .onExplainRequestReason { scope, deniedList ->
                        val message = activity.getString(R.string.permission_reason_content_bluetooth)
                        val okText = activity.getString(R.string.permission_reason_ok)
                        val cancelText = activity.getString(R.string.permission_reason_cancel)
                        // The rationale dialog lets the user accept and retry the denied
                        // permissions or decline them.
                        scope.showRequestReasonDialog(deniedList, message, okText, cancelText)
                    }
                    .request { allGranted, grantedList, deniedList ->
                        if (allGranted) {
                            // The capture starts only here, after every requested permission has
                            // been granted.
                            checkBlueTooth(activity)
                        } else {
                            // On denial a toast is shown and the callback fails with a null message.
                            Toast.makeText(
                                activity as Context,
                                R.string.permission_reason_reject_toast,
                                Toast.LENGTH_LONG
                            ).show()
                            // On denial the exec parameter is used directly, and the stored field
                            // is left as it is.
                            callback.onFailed(null)
                        }
                    }

        }
    }

    companion object {

    }
}
