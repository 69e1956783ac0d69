/*
 * HTTP download task that first sets its URL to the web server's resource file endpoint for the
 * task id. It then sets its target path to that id's thumbnail file, and only after that runs the
 * base preparation.
 */
package com.zalderia.blueprint.remoteresource.download

import com.zalderia.blueprint.framework.appenv.HostEnvUtil
import com.zalderia.blueprint.util.LantuFileLocationConfig

class ThumbnailDownloadTask(accountId: String?, resId: String) : HttpDownloadTask(accountId, resId) {

    override fun prepare() {
        setUrl(HostEnvUtil.getWebServerUrl() + "/api/resource/file?resourceId=" + taskId)
        setFilePath(LantuFileLocationConfig.newInstance().getThumbnailFile(taskId).absolutePath)
        super.prepare()
    }
}
