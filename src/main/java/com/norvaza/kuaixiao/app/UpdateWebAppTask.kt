/*
 * Brings a locally installed web app up to the version the server reports. run reads the installed
 * version from preferences, then asks the server over the session channel for the latest version
 * and package URL. When the server's number is higher and no valid directory exists for that
 * version yet, it downloads the zip over HTTP, unpacks it into a temporary directory, checks and
 * patches it, and moves it into place. Only after all that does it store the new version, so any
 * failed stage leaves the old version recorded and the next run tries again. The download and
 * install steps share state through appZipFile and appDir, which run sets before calling them.
 */
package com.norvaza.kuaixiao.app

import com.norvaza.kuaixiao.net.KXServerNetMaintainer
import com.norvaza.kuaixiao.protocol.QueryAppInfoByAppIdRequest
import com.norvaza.kuaixiao.protocol.QueryAppInfoByAppIdResponse
import com.zalderia.blueprint.net.message.core.MessageSendHelper
import com.zalderia.blueprint.net.message.core.channelv2.IChannel
import com.zalderia.blueprint.net.message.core.channelv2.IProtocolListener
import com.zalderia.blueprint.net.message.core.protocol.GdpPackage
import com.zalderia.blueprint.util.DeviceNetUtil
import com.zalderia.blueprint.util.FileUtil
import com.zalderia.blueprint.util.IoUtils
import com.zalderia.blueprint.util.JsonUtil
import com.zalderia.blueprint.util.LantuFileLocationConfig
import com.zalderia.blueprint.util.LogUtil
import com.zalderia.blueprint.util.MyPreferences
import com.zalderia.blueprint.util.ZipUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class UpdateWebAppTask(
        val netMaintainer: KXServerNetMaintainer,
        private val fileLocationConfig: LantuFileLocationConfig
) {
    /**
     * Holds the installed version, read from preferences at the start of each run; only this class
     * can change it.
     */
    var currentVersion: Int = 0
        private set
    /**
     * These are written only when the server query succeeds. After an error or an unsuccessful
     * reply they keep their previous values (0 and null on a new task), so run sees no update.
     */
    var newVersion: Int = 0
    var downloadUrl: String? = null
    var appZipFile: File? = null
    var appDir: File? = null

    /**
     * appDir must already be set by run. This is true only when the directory exists and holds
     * source/index.html.
     */
    private fun isAppDirValid() = appDir!!.run { exists() && WebAppUtil.isValidAppDir(this) }

    private suspend fun downloadAppPackage() {
        // The zip sits next to the version directory, so .../5 becomes .../5.zip. A zip left by an
        // earlier run is reused without downloading it again.
        appZipFile = File(appDir!!.absolutePath + ".zip")
        if (appZipFile!!.exists()) {
            return
        }
        val result = downloadApp(downloadUrl!!, appZipFile!!)
        if (!result) {
            // A failed download is turned into an exception so that the second stage of run
            // reports false.
            throw IOException()
        }
    }

    private fun loadCurrentVersion() {
        val version = MyPreferences.getAppVersion()
        currentVersion = version
    }

    private fun writeResponseToFile(response: Response, tmp: File): Boolean {
        if (!response.isSuccessful) {
            return false
        }
        var inputStream: InputStream? = null
        var fos: FileOutputStream? = null
        try {
            var len: Int
            // Data is copied in 128 KiB chunks, and after every 100 reads the running total is
            // logged in whole MiB. For example, 100 full chunks make 13107200 bytes, which is
            // logged as 12.
            val buf = ByteArray(1024 * 128)
            var total = 0
            var count = 0
            inputStream = response.body?.byteStream()
                    ?: return false
            fos = FileOutputStream(tmp)
            while (true) {
                len = inputStream.read(buf)
                if (len <= 0) {
                    break
                }
                fos.write(buf, 0, len)
                total += len
                // Log the progress in MB every 100 chunks
                if (++count == 100) {
                    LogUtil.debugTagged(TAG, "download app ${total / 1024 / 1024}")
                    count = 0
                }
                Thread.sleep(1)
            }
            fos.flush()
            // The body goes into the .download temp file and is renamed to appZipFile only after a
            // full copy, so the .zip name never holds a partial download. The rename uses the
            // field, not a parameter, so downloadAppPackage must have set it first.
            return tmp.renameTo(appZipFile!!)
        } catch (e: Exception) {
            LogUtil.errorTaggedWithThrowable(TAG, "download app error ", e)
            return false
        } finally {
            IoUtils.closeStream(inputStream)
            IoUtils.closeStream(fos)
        }
    }

    private fun downloadApp(uri: String, appZip: File): Boolean {
        var result = false
        var client: OkHttpClient? = null
        LogUtil.debugTagged(TAG, "download app from $uri to ${appZip.absolutePath}")
        try {
            // The temp path is the zip path plus .download. A leftover from an interrupted run is
            // removed so the copy starts from zero.
            val tmp = File("${appZip.absoluteFile}.download")
            if (tmp.exists()) {
                tmp.delete()
            }

            // With no network the call returns false without making a request.
            if (!DeviceNetUtil.isNetworkAvailable()) {
                return false
            }

            val req = Request.Builder()
                    .url(uri)
                    .build()
            client = OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(300, TimeUnit.SECONDS)
                    .writeTimeout(300, TimeUnit.SECONDS)
                    .build()
            client!!.newCall(req).execute().run {
                result = writeResponseToFile(this, tmp)
            }
        } catch (e: Exception) {
            LogUtil.errorTaggedWithThrowable(TAG, "download app error ", e)
        } finally {
            LogUtil.debugTagged(TAG, "download app from $uri to ${appZip.absolutePath} result = $result")
        }
        return result
    }

    private suspend fun queryNewVersion() {
        val request = QueryAppInfoByAppIdRequest()
        request.appId = APP_ID
        val requestPackage = MessageSendHelper.buildStringPackage(request.operationCode(), JsonUtil.toJsonString(request))
        // runBlocking holds the calling thread until the listener resumes the continuation. It
        // resumes with the parsed reply, or with null on a channel error; progress callbacks are
        // ignored.
        val response: QueryAppInfoByAppIdResponse? = runBlocking {
            suspendCoroutine<QueryAppInfoByAppIdResponse?> { cont ->
                netMaintainer.sendPackage(requestPackage, object : IProtocolListener {
                    override fun onResponse(request: GdpPackage, response: GdpPackage) {
                        cont.resume(JsonUtil.parseBean(response.bodyText, QueryAppInfoByAppIdResponse::class.java))
                    }

                    override fun onError(request: GdpPackage, stateCode: Int, desc: String) {
                        cont.resume(null)
                    }

                    override fun onProcess(request: GdpPackage, process: Double) {
                    }
                }, null, IChannel.Type.ChannelSession)
            }
        }
        if (response?.isSuccess == true) {
            newVersion = response.appInfo.version
            downloadUrl = response.appInfo.filePath
        }
    }

    /**
     * Each of the three stages (query, download, install) turns any exception into false. An
     * up-to-date version, or a directory that is already valid, returns true early without
     * downloading.
     */
    suspend fun run(): Boolean {
        return withContext(singleThreadDispatcher) {
            var result: Boolean
            try {
                LogUtil.warnTagged(TAG, "update begin")
                loadCurrentVersion()
                queryNewVersion()
            } catch (e: Exception) {
                LogUtil.warnTaggedWithThrowable(TAG, "更新应用失败", e)
                result = false
                LogUtil.warnTagged(TAG, "update end $result")
                return@withContext result
            }

            try {
                if (newVersion > currentVersion) {
                    // The target directory is named by the new version, so version 5 maps to
                    // getApplicationDir("5").
                    appDir = File(LantuFileLocationConfig.newInstance().getApplicationDir(newVersion.toString()))
                    val appDirOk = isAppDirValid()
                    if (!appDirOk) {
                        downloadAppPackage()
                    } else {
                        result = true
                        LogUtil.warnTagged(TAG, "update end $result")
                        return@withContext result
                    }
                } else {
                    result = true
                    LogUtil.warnTagged(TAG, "update end $result")
                    return@withContext result
                }
            } catch (e: Exception) {
                LogUtil.warnTaggedWithThrowable(TAG, "更新应用失败", e)
                result = false
                LogUtil.warnTagged(TAG, "update end $result")
                return@withContext result
            }

            try {
                extractAndVerifyApp()
                // The version is recorded only after the new directory is in place, so a failure
                // before this line leaves the old version and makes the next run retry.
                MyPreferences.setAppVersion(newVersion)
                result = true
                LogUtil.warnTagged(TAG, "update end $result")
                return@withContext result
            } catch (e: Exception) {
                LogUtil.warnTaggedWithThrowable(TAG, "更新应用失败", e)
                result = false
                LogUtil.warnTagged(TAG, "update end $result")
                return@withContext result
            }
        }
    }

    private fun extractAndVerifyApp() {
        // Extraction goes to a sibling .tmp directory, cleared first, so a bad package never
        // replaces the live directory. That directory is deleted when validation or rewriting
        // fails.
        val tmpDir = File(appDir!!.absolutePath + ".tmp")
        if (tmpDir.exists()) {
            FileUtil.deleteFile(tmpDir)
        }
        ZipUtils.unzipFile(appZipFile!!.absolutePath, tmpDir.absolutePath)
        val appDirOk = WebAppUtil.isValidAppDir(tmpDir)
        if (!appDirOk) {
            FileUtil.deleteFile(tmpDir)
            throw IOException()
        }
        val r = WebAppUtil.rewriteBaseHref(tmpDir)
        if (!r) {
            FileUtil.deleteFile(tmpDir)
            throw IOException()
        }
        // A stale directory for this version is removed first so the rename has a free target; if
        // the rename fails, this throws.
        if (appDir!!.exists()) {
            FileUtil.deleteFile(appDir)
        }
        val result = tmpDir.renameTo(appDir!!)
        if (!result) {
            throw IOException()
        }
    }

    companion object {
        private const val TAG = "UpdateWebAppTask"
        private const val APP_ID = "YOUR_APP_ID"

        /**
         * All instances share this companion dispatcher, and its single thread makes concurrent
         * run calls from any task execute one after another.
         */
        private val singleThreadDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }
}
