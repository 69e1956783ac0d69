/*
 * Receives a task's lifecycle notifications, each keyed by task id, including the resolved
 * ResourceInfo once a resource is ready.
 */
package com.zalderia.blueprint.remoteresource.download;

import com.zalderia.blueprint.remoteresource.model.ResourceInfo;

public interface StateListener {
    void onDownloadStart(String taskId, String url);

    void onError(String taskId, Exception reason);

    void onPaused(String taskId);

    void onCancel(String taskId);

    void onResourceReady(String taskId, ResourceInfo resourceInfo);

    void onSuccess(String taskId);
}
