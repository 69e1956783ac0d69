/*
 * Installs a web app shipped as a zip in the APK assets into a versioned directory, driven by
 * installBuiltInApp. It finds the asset and target directory, unzips into a ".tmp" sibling, checks
 * and rewrites that copy, then renames it into place and stores the version. The nullable fields
 * are filled by earlier steps, so the later methods need that order. Any exception ends as a
 * warning log and a false result.
 */
package com.norvaza.kuaixiao.app

import android.content.Context
import com.zalderia.blueprint.util.FileUtil
import com.zalderia.blueprint.util.LantuFileLocationConfig
import com.zalderia.blueprint.util.LogUtil
import com.zalderia.blueprint.util.MyPreferences
import com.zalderia.blueprint.util.ZipUtils
import java.io.File
import java.io.IOException

class CopyAssetWebAppTask(val context: Context, val location: LantuFileLocationConfig) {
    var assetsApp: String? = null
    var version: Int? = null
    var targetDir: File? = null
    var tempFile: File? = null

    fun isInstalled(): Boolean {
        // Depends on targetDir having been set by locateAssetApp, so it must run after it.
        return targetDir!!.exists() && WebAppUtil.isValidAppDir(targetDir!!)
    }

    fun locateAssetApp() {
        val assets = context.assets
        // Takes the first root asset whose name starts with "dingdan" and ends with ".zip"; if
        // none is found, it throws.
        val assetZip = assets.list("")?.firstOrNull { it.startsWith("dingdan").and(it.endsWith(".zip")) }
                ?: throw IOException()
        assetsApp = assetZip
        val version = parseVersion(assetZip)
        this.version = version
        targetDir = location.getApplicationDirFile(version.toString())
    }

    // The version is the first number of the "-x.y.z-" part of the file name
    fun parseVersion(fileName: String): Int {
        val versionName = Regex("-[0-9.]+-").find(fileName)?.value ?: throw IOException()
        // For "dingdan-12.3.4-web.zip" the match is "-12.3.4-", which is trimmed to "12.3.4" and
        // gives 12.
        return versionName.subSequence(1, versionName.length - 1).split(".").first().toInt()
    }

    fun validateTempApp() {
        if (!WebAppUtil.isValidAppDir(tempFile!!)) {
            FileUtil.deleteFile(tempFile)
            throw IOException()
        }
    }

    fun verifyTempApp() {
        // If rewriteBaseHref fails, the extracted copy is discarded just as a failed validation
        // would discard it.
        if (!WebAppUtil.rewriteBaseHref(tempFile!!)) {
            FileUtil.deleteFile(tempFile)
            throw IOException()
        }
    }

    fun installBuiltInApp() = try {
        locateAssetApp()
        // An existing valid install returns true without extracting again or saving the version.
        if (isInstalled()) true
        else {
            extractToTemp()
            validateTempApp()
            verifyTempApp()
            if (tempFile!!.renameTo(targetDir!!)) {
                FileUtil.deleteFile(tempFile)
                // The version is recorded only after the rename has succeeded.
                MyPreferences.setAppVersion(version!!)
                true
            } else throw IOException()
        }
    } catch (e: Exception) {
        LogUtil.warnTagged("BLUEPRINT", "内置包解压失败")
        false
    }

    fun extractToTemp() {
        val assetInputStream = context.assets.open(assetsApp!!)
        // The temporary directory sits beside the target and is named after it plus ".tmp".
        val targetTempPath = location.getApplicationDir(version.toString()) + ".tmp"
        tempFile = File(targetTempPath)
        if (tempFile!!.exists()) {
            FileUtil.deleteFile(tempFile)
        }
        // A target that exists here is invalid, since isInstalled has failed, so it is removed
        // before the rename.
        if (targetDir!!.exists()) {
            FileUtil.deleteFile(targetDir)
        }
        ZipUtils.unzip(assetInputStream, targetTempPath)
    }
}
