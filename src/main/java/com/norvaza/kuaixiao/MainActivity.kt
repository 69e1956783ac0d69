/*
 * Hosts the bundled web app inside a Cordova activity. onCreate points the channel layer at the
 * app's server and listens on RxBus for login and logout to set the user id. It starts push only
 * after privacy consent, then calls initApp. initApp runs on an IO coroutine: it installs the
 * built-in web app when no version is recorded, loads that version's home page on the main thread,
 * then runs the update and old-version cleanup tasks. loadUrl does not navigate by itself; it sets
 * the IonicWebView plugin's server base path to the page's directory.
 */
package com.norvaza.kuaixiao

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.norvaza.kuaixiao.app.CopyAssetWebAppTask
import com.norvaza.kuaixiao.app.DeleteOldWebAppTask
import com.norvaza.kuaixiao.app.UpdateWebAppTask
import com.norvaza.kuaixiao.net.KXServerNetMaintainer
import com.norvaza.kuaixiao.updateapk.UpdateAppUtil
import com.zalderia.blueprint.appmanager.AppUtil
import com.zalderia.blueprint.apppackage.ApplicationResManager
import com.zalderia.blueprint.framework.ui.activity.CordovaAppActivity
import com.zalderia.blueprint.net.message.core.LoginAction
import com.zalderia.blueprint.net.message.core.LogoutAction
import com.zalderia.blueprint.net.message.core.channelv2.buz.GDChannelMaintainer
import com.zalderia.blueprint.util.AppID
import com.zalderia.blueprint.util.ContextUtil
import com.zalderia.blueprint.util.FileUtil
import com.zalderia.blueprint.util.LantuFileLocationConfig
import com.zalderia.blueprint.util.LogUtil
import com.zalderia.blueprint.util.MyPreferences
import com.zalderia.blueprint.util.RxBus
import com.zalderia.blueprint.util.UIUtil
import com.torrorio.android.umengpush.PushHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import rx.Subscription
import rx.schedulers.Schedulers
import java.io.File

class MainActivity : CordovaAppActivity() {
    // Version of the installed web app (0 = none); not the inherited String getAppId().
    private var appId = 0

    /**
     * The steps run in order on one IO coroutine, so the update and cleanup tasks start only after
     * the home page is loaded or the install has failed.
     */
    fun initApp() {
        lifecycleScope.launch(Dispatchers.IO) {
            appId = MyPreferences.getAppVersion()
            if (appId == 0) {
                val config = LantuFileLocationConfig.newInstance()
                // After a successful install the version is read again from preferences; a failed
                // install leaves appId at 0, so the load below is skipped.
                val success = CopyAssetWebAppTask(this@MainActivity, config).installBuiltInApp()
                if (success) {
                    appId = MyPreferences.getAppVersion()
                } else {
                    toast("初始化应用失败")
                }
            }
            if (appId > 0) {
                val config = LantuFileLocationConfig.newInstance()
                val url = config.getAppHomeUrl(appId.toString())
                // Runs on the main thread because loadUrl drives the web view's plugin.
                withContext(Dispatchers.Main) { loadUrl(url) }
            }
            val netMaintainer = KXServerNetMaintainer.getInstance()
            val updateConfig = LantuFileLocationConfig.newInstance()
            UpdateWebAppTask(netMaintainer, updateConfig).run()
            val deleteConfig = LantuFileLocationConfig.newInstance()
            // Receives the version just loaded, or 0 if there is none, and runs even when
            // installation failed.
            DeleteOldWebAppTask(deleteConfig, appId).deleteOldVersions()
        }
    }

    override fun loadUrl(originUrl: String) {
        // The directory of the page becomes the web server base path
        val url: String
        try {
            // A null path makes !! throw here, and the outer catch shows a toast and finishes the
            // activity.
            val path = FileUtil.uriToPath(originUrl)!!
            try {
                // Keeps only the directory, so /a/b/index.html becomes /a/b. A path with no
                // separator gives lastIndexOf -1, substring throws, and the activity finishes.
                url = path.substring(0, path.lastIndexOf(File.separator))
            } catch (e: Exception) {
                LogUtil.errorTaggedWithThrowable("BLUEPRINT", "loadUrl " + path, e)
                UIUtil.showToast("页面加载失败!")
                finish()
                return
            }
        } catch (e: Exception) {
            LogUtil.errorTaggedWithThrowable("BLUEPRINT", "loadUrl " + originUrl, e)
            UIUtil.showToast("页面加载失败!")
            finish()
            return
        }
        try {
            val options = JSONArray()
            options.put(url)
            // The directory is sent as the only element of the JSON options. Any exception here
            // finishes the activity, as the parsing failures above do.
            appView.pluginManager.getPlugin("IonicWebView").execute("setServerBasePath", options, null)
        } catch (e: Exception) {
            LogUtil.errorTaggedWithThrowable("BLUEPRINT", "loadUrl " + url, e)
            UIUtil.showToast("页面加载失败!")
            finish()
        }
    }

    // The page is this flavor's own app: the id KXUtil.ensureAppInfo records for the user at sign-in.
    override fun getAppIdObj(): AppID = AppID.fromStringAndServer(FlavorAppConfig.appIdWithDomain, "")

    /**
     * Both the id and the domain come from the AppID parsed from FlavorAppConfig.appIdWithDomain,
     * with an empty server.
     */
    override fun getAppId(): String? = appIdObj.appId

    override fun getDomain(): String? = appIdObj.domain

    // Its data models come from that app's package, once a sync has fetched it.
    override fun getAppResManager(): ApplicationResManager? = AppUtil.getLatestResManager(userUniId, appIdObj.appIdWithDomainServer)

    fun showPrivacy() {
        PrivacyFragment.show(this)
    }


    var updateAppUtil: UpdateAppUtil? = null

    private var rxSubscription: Subscription? = null

    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            // Only this request code is handled. updateAppUtil must be set before the request
            // starts, or !! throws.
            12010 -> updateAppUtil!!.onInstallPermissionResult(resultCode)
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GDChannelMaintainer.shared().setDefaultServer(KXServerNetMaintainer.getInstance())
        // Schedulers.immediate runs onRxEvent on whichever thread posts the event.
        rxSubscription = RxBus.getInstance().observe()!!.observeOn(Schedulers.immediate()).subscribe { o: Any? -> onRxEvent(o) }
        // Push setup waits for consent; PrivacyFragment.agree starts it once the user agrees.
        if (MyPreferences.isPrivacyAgreed()) {
            PushHelper.instance.initUmeng(this)
            PushHelper.instance.enableHmsAutoInit(this)
        } else {
            showPrivacy()
        }
        initExtras()
        initApp()
    }

    fun initExtras() {
    }

    public override fun onStart() {
        super.onStart()
        ContextUtil.setForeground(true)
    }

    public override fun onStop() {
        super.onStop()
        ContextUtil.setForeground(false)
    }

    public override fun onDestroy() {
        // Stops RxBus events from reaching the activity after it is destroyed.
        rxSubscription?.unsubscribe()
        rxSubscription = null
        super.onDestroy()
    }

    /**
     * Reads the current version and loads it on the caller's thread, without the IO switch that
     * initApp makes.
     */
    fun reloadNewVersion() {
        appId = MyPreferences.getAppVersion()
        val config = LantuFileLocationConfig.newInstance()
        val url = config.getAppHomeUrl(appId.toString())
        loadUrl(url)
    }

    /**
     * The user id set here feeds getAppResManager's lookup. Events of other types are ignored.
     */
    private fun onRxEvent(event: Any?) {
        if (event is LoginAction) {
            setUserUniId(event.getAccount())
        } else if (event is LogoutAction) {
            setUserUniId(null)
        }
    }
}
