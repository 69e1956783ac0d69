package com.zalderia.blueprint.remoteresource;

/**
 * Task progress callbacks from DownUploadService.
 */
interface IProgressListener {
    void onProgress(String taskId, double progress, long finishedLength, long totalLength);
}
