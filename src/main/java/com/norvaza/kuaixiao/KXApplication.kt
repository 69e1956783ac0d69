/*
 * Application entry point that runs different setup per process. Processes whose name contains
 * ":channel" only initialize ContextUtil. Any other process, including one whose name could not be
 * read, sets up image loading, server config, the Blueprint SDK with its drivers and captures, the
 * channel heartbeat, SQLCipher libraries, file storage and message dispatch. Push and notification
 * channels are set up in every process, and the instance reference and crash handler are installed
 * before anything else.
 */
package com.norvaza.kuaixiao

import android.app.Application
import android.os.Build

import blueprint.capture.map.LocationDriver

import com.norvaza.kuaixiao.driver.DefaultSendWXCapture
import com.norvaza.kuaixiao.driver.KXWXOauthCodeDriver
import com.norvaza.kuaixiao.driver.LogInDriver
import com.norvaza.kuaixiao.driver.LogoutDriver
import com.norvaza.kuaixiao.driver.OpenAppDriver
import com.norvaza.kuaixiao.driver.PaymentChannelsDriver
import com.norvaza.kuaixiao.driver.SendMessageDriver
import com.norvaza.kuaixiao.driver.UpdateWebAppDriver
import com.norvaza.kuaixiao.driver.WeixinPayDriver
import com.norvaza.kuaixiao.net.HeartbeatOperation
import com.norvaza.kuaixiao.notify.NotifyMessageOperation
import com.norvaza.kuaixiao.push.KXUPushClickHandler
import com.norvaza.kuaixiao.push.KXUPushMessageHandler
import com.norvaza.kuaixiao.push.NotificationUtil
import com.zalderia.blueprint.BpInstance
import com.zalderia.blueprint.BpSDKInstance
import com.zalderia.blueprint.net.message.core.business.GdpDispatcher
import com.zalderia.blueprint.net.message.core.channelv2.buz.GDChannelMaintainer
import com.zalderia.blueprint.netnotify.DefaultServerRequestOperation
import com.zalderia.blueprint.util.ContextUtil
import com.zalderia.blueprint.util.LantuFileLocationConfig
import com.zalderia.blueprint.util.LogUtil
import com.torrorio.android.umengpush.PushHelper
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration

import java.io.File

import net.sqlcipher.database.SQLiteDatabase

class KXApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Set first so code reached during startup can read KXApplication.instance; it is null
        // until onCreate runs.
        instance = this
        // Installed before any setup, so failures in the initialization below are also written to
        // the dump directory.
        Thread.setDefaultUncaughtExceptionHandler(LogException())
        val currentProcess = currentProcessName
        LogUtil.warnTagged("TAG", "process=$currentProcess")
        // A name such as "com.norvaza.kuaixiao:channel" takes this light branch, while the plain
        // process name or a null name takes the full setup.
        if (currentProcess != null && currentProcess.contains(":channel")) {
            ContextUtil.init(this)
        } else {
            val config = ImageLoaderConfiguration.createDefault(this)
            ImageLoader.getInstance().init(config)
            KXConstant.loadServerConfig(this)
            // SDK storage lives under the app's external files directory, in lantuyidong/external
            // and lantuyidong/internal.
            BpSDKInstance.init(
                KXHost(this), "" + getExternalFilesDir(null) +
                        File.separator + "lantuyidong" + File.separator + "external", "" + getExternalFilesDir(
                    null
                ) +
                        File.separator + "lantuyidong" + File.separator + "internal"
            )
            // Some drivers are Kotlin objects passed as they are and others are new instances;
            // each is registered once, and only in the main-process branch.
            BpSDKInstance.getInstance().registerDriver(SendMessageDriver)
            BpSDKInstance.getInstance().registerDriver(LogInDriver())
            BpSDKInstance.getInstance().registerDriver(KXWXOauthCodeDriver)
            BpSDKInstance.getInstance().registerDriver(LogoutDriver())
            BpSDKInstance.getInstance().registerDriver(UpdateWebAppDriver())
            BpSDKInstance.getInstance().registerDriver(OpenAppDriver())
            BpSDKInstance.getInstance().registerCapture(LocationDriver())
            BpSDKInstance.getInstance().registerDriver(PaymentChannelsDriver)
            BpSDKInstance.getInstance().registerDriver(WeixinPayDriver)
            BpSDKInstance.getInstance().registerCapture(DefaultSendWXCapture())
            GDChannelMaintainer.shared().setHeartBeatOperation(HeartbeatOperation())
            BpSDKInstance.getInstance().onAppBackToFore()
            BpInstance.getInstance().disableSyncAppList()

            // The native SQLCipher libraries have to be loaded before any encrypted database is
            // opened.
            SQLiteDatabase.loadLibs(this)

            // 应用文件存储不按用户区分
            LantuFileLocationConfig.newInstance().setAppFileStorageDistinguishByUser(false)
            GdpDispatcher.register(5202, NotifyMessageOperation())

            GdpDispatcher.setDefaultOperation(DefaultServerRequestOperation());

        }

        // Runs after both branches, so the ":channel" process also initializes push with the same
        // message and click handlers.
        PushHelper.instance.init(
            this, "YOUR_UMENG_APP_KEY",
            "YOUR_UMENG_MESSAGE_SECRET", "Umeng", KXUPushMessageHandler(),
            KXUPushClickHandler()
        )
        NotificationUtil.createAllChannels(this)
    }

    val currentProcessName: String?
        get() {
            var result: String? = null
            // API 28 and later use the public Application.getProcessName. Older versions call
            // ActivityThread by reflection, choosing currentProcessName from API 18 and
            // currentPackageName below that. Any failure leaves the result null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                result = Application.getProcessName()
            } else {
                try {
                    val activityThread = Class.forName("android.app.ActivityThread")
                    val methodName =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) "currentProcessName" else "currentPackageName"
                    val getProcessName = activityThread.getDeclaredMethod(methodName)
                    result = getProcessName.invoke(null) as String
                } catch (ignored: Exception) {
                }
            }
            return result
        }

    companion object {
        /**
         * Written only in onCreate, so it is nullable for code that runs before the application is
         * created.
         */
        var instance: KXApplication? = null
    }
}
