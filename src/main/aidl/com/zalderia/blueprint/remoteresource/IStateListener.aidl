package com.zalderia.blueprint.remoteresource;

import com.zalderia.blueprint.remoteresource.model.ResourceInfo;

/**
 * Task state callbacks from DownUploadService, in the vocabulary of download.StateListener.
 */
interface IStateListener {
    /** The task's file is ready at filePath. */
    void onDownloadStart(String taskId, String filePath);

    void onError(String taskId, String desc, String stackTrace);

    void onPaused(String taskId);

    void onCancel(String taskId);

    void onResourceReady(String taskId, in ResourceInfo resourceInfo);

    void onSuccess(String taskId);
}
