/*
 * Callback that UpdateAppUtil fires after a finished download is renamed to its final APK file.
 */
package com.norvaza.kuaixiao.updateapk;

public interface UpdateApkInterface  {

    void onDownloadComplete();
}
