package com.zalderia.blueprint.remoteresource;

import com.zalderia.blueprint.remoteresource.IProgressListener;
import com.zalderia.blueprint.remoteresource.IStateListener;

/**
 * Download/upload service (DownUploadService), used by FileDownUploader.
 */
interface IDownloadService {
    void registerStateListener(IStateListener listener);

    void unregisterStateListener(IStateListener listener);

    void registerProgressListener(IProgressListener listener);

    void unregisterProgressListener(IProgressListener listener);

    /** Downloads resource resourceId of serverId's user userId to savePath. */
    void downloadResource(String userId, String serverId, String resourceId, String savePath);

    /** Downloads resource resourceId to its default local file. */
    void downloadFile(String userId, String serverId, String resourceId);

    /** Uploads the local file fileUrl as resource resourceId. */
    void uploadFile(String userId, String serverId, String fileUrl, String resourceId);

    void downloadHttpFile(String userId, String fileName, String url, String path, long length, String md5);
}
