/*
 * Deletes entries in the application directory whose leading number is lower than the current
 * version.
 */
package com.norvaza.kuaixiao.app

import com.zalderia.blueprint.util.FileUtil
import com.zalderia.blueprint.util.LantuFileLocationConfig
import java.io.File

class DeleteOldWebAppTask(val location: LantuFileLocationConfig, val currentVersion: Int) {
    fun deleteOldVersions() {
        // A current version of 0 deletes nothing.
        if (currentVersion == 0) {
            return
        }
        val applicationDir = location.getApplicationDir()
        File(applicationDir).listFiles()?.filter {
            try {
                // "3.tmp" with current version 5 gives 3 < 5, so it is deleted; non-numeric names
                // throw and are kept.
                it.name.split(".")[0].toInt() < currentVersion
            } catch (e: Exception) {
                false
            }
        }?.forEach {
            FileUtil.deleteFile(it)
        }
    }
}
