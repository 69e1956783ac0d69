/*
 * Sets up Umeng push and collects the device token, which comes from Umeng or, on Huawei and Honor
 * devices with an HMS app id, from HmsPushService. All state lives in companion fields shared
 * through the single instance, so init must run first: it stores keys and handlers, reads vendor
 * ids from manifest metadata, starts ACCS and pre-initializes Umeng. initUmeng then initializes
 * Umeng, registers with Umeng unless HMS applies, and registers vendor push in the main process.
 * Every token ends in onTokenReceived, which caches it and publishes it on tokenSubject.
 */
package com.torrorio.android.umengpush

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.huawei.hms.push.HmsMessaging
import com.taobao.accs.ACCSClient
import com.taobao.accs.AccsClientConfig
import com.taobao.agoo.TaobaoRegister
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.utils.UMUtils
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengMessageHandler
import com.umeng.message.UmengNotificationClickHandler
import kotlin.jvm.JvmField
import org.android.agoo.oppo.OppoRegister
import org.android.agoo.vivo.VivoRegister
import org.android.agoo.xiaomi.MiPushRegistar
import rx.subjects.PublishSubject

class PushHelper private constructor() {

    /**
     * 是否启用华为推送
     */
    val isHmsPushEnabled: Boolean
        get() = (Build.BRAND.lowercase() == "huawei" || Build.BRAND.lowercase() == "honor") && !huaweiAppId.isNullOrEmpty()


    /**
     * Returns the last token passed to onTokenReceived, or null before any has arrived.
     */
    fun getDeviceToken(): String? {
        return deviceToken
    }

    fun initUmeng(context: Context) {
        UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, messageSecret)

        // With HMS active, the token comes from HmsPushService instead of from Umeng registration.
        if (!isHmsPushEnabled) {
            registerUmeng(context)
        }
        // 在主进程中注册厂商推送
        if (isMainProcess(context)) {
            registerVendorPush(context)
        }
    }

    /**
     * Acts only when HMS is enabled; the HMS SDK then delivers tokens through
     * HmsPushService.onNewToken.
     */
    fun enableHmsAutoInit(context: Context) {
        if (isHmsPushEnabled) {
            HmsMessaging.getInstance(context).isAutoInitEnabled = true
        }
    }

    fun isDebugBuild(context: Context) = (context.applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    fun isMainProcess(context: Context?) = UMUtils.isMainProgress(context)

    /**
     * Needs init to have set context, because the debug check reads it. A repeated token
     * overwrites the cache and is emitted again. PublishSubject gives nothing to later
     * subscribers, so they must call getDeviceToken.
     */
    fun onTokenReceived(token: String) {
        PushHelper.deviceToken = token
        // Every new token reaches the subscribers (KXServerNetMaintainer re-uploads it).
        tokenSubject.onNext(token)

        if (isDebugBuild(context)) {
            Log.d("ACME", "注册成功：deviceToken：-------->  $token")
        }
    }

    /**
     * Must run before any other method, because it fills the lateinit fields those methods read.
     */
    fun init(context: Context, appKey: String, messageSecret: String, channel: String,
             messageHandler: UmengMessageHandler, clickHandler: UmengNotificationClickHandler) {
        PushHelper.context = context
        PushHelper.appKey = appKey
        PushHelper.messageSecret = messageSecret
        PushHelper.channel = channel
        PushHelper.messageHandler = messageHandler
        PushHelper.clickHandler = clickHandler

        //日志开关，注意生产环境一定要关闭
        UMConfigure.setLogEnabled(isDebugBuild(context))
        PushAgent.getInstance(context).setResourcePackageName("com.norvaza.kuaixiao")

        val applicationInfo: ApplicationInfo = context.packageManager
            .getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
        // A missing key leaves the field null, and that vendor's registration is then skipped.
        miPushApiId = applicationInfo.metaData.getString("com.mi.push.api_id")
        miPushApiKey = applicationInfo.metaData.getString("com.mi.push.api_key")
        oppoPushApiKey = applicationInfo.metaData.getString("com.oppo.push.api_key")
        oppoPushApiSecret = applicationInfo.metaData.getString("com.oppo.push.api_security")
        // Drops the first six characters of the HMS app id value, so "abcdef12345" gives "12345";
        // a null value stays null.
        huaweiAppId = applicationInfo.metaData.getString("com.huawei.hms.client.appid")?.substring(6)


        // ACCS setup failures are only printed, so Umeng preInit still runs.
        try {
            val builder: AccsClientConfig.Builder = AccsClientConfig.Builder()
            builder.setAppKey("umeng:$appKey")
            builder.setAppSecret(messageSecret)
            builder.setTag("default")
            val accsClientConfig = builder.build()
            ACCSClient.init(context, accsClientConfig)
            TaobaoRegister.setAccsConfigTag(context, "default")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        UMConfigure.preInit(context, appKey, channel)
        // Outside the main process Umeng is initialized right away; in the main process init ends
        // after preInit.
        if (!isMainProcess(context)) {
            initUmeng(context)
        }
    }

    fun configurePushAgent(context: Context) {
        PushAgent.getInstance(context).apply {
            displayNotificationNumber = 0
            // These are qualified with PushHelper because inside apply the bare names would
            // resolve to the agent's own properties.
            messageHandler = PushHelper.messageHandler
            notificationClickHandler = PushHelper.clickHandler
            notificationPlaySound = 0
            notificationPlayLights = 0
            notificationPlayVibrate = 0
        }
    }

    /**
     * Xiaomi and OPPO register only when their manifest id or key was found; vivo always
     * registers.
     */
    fun registerVendorPush(context: Context) {
        // Register vendor push if config key is not null
        miPushApiId?.let {
            MiPushRegistar.register(context, it, miPushApiKey)
        }
        oppoPushApiKey?.let {
            OppoRegister.register(context, it, oppoPushApiSecret)
        }
        VivoRegister.register(context)
    }

    fun registerUmeng(context: Context, registerCallback: IUmengRegisterCallback? = null) {
        val agent = PushAgent.getInstance(context)
        configurePushAgent(context)
        // On success the token is recorded before the optional caller callback runs. Failures are
        // logged only in debuggable builds and then forwarded.
        agent.register(object : IUmengRegisterCallback {
            override fun onSuccess(dt: String) {
                onTokenReceived(dt)
                registerCallback?.onSuccess(dt)
            }

            override fun onFailure(errCode: String, errDesc: String) {
                if (isDebugBuild(context)) {
                    Log.e("ACME", "注册失败：-------->  errCode:$errCode,errDesc:$errDesc")
                }
                registerCallback?.onFailure(errCode, errDesc)
            }
        })
    }

    companion object {
        @JvmField
        val instance: PushHelper = PushHelper()

        private lateinit var context: Context

        private lateinit var appKey: String
        private lateinit var messageSecret: String
        private lateinit var channel: String
        private lateinit var messageHandler: UmengMessageHandler
        private lateinit var clickHandler: UmengNotificationClickHandler

        private var miPushApiId: String? = null
        private var miPushApiKey: String? = null
        private var oppoPushApiKey: String? = null
        private var oppoPushApiSecret: String? = null
        private var huaweiAppId: String? = null
        private var deviceToken: String? = null

        @JvmField
        val tokenSubject: PublishSubject<String> = PublishSubject.create()
    }
}
