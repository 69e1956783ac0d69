/*
 * Single-method callback: each update carries the taskId to tell tasks apart, a double progress
 * value and the two byte counts.
 */
package com.zalderia.blueprint.remoteresource.download;

/**
 * Progress callbacks keyed by task id: the third value is the transferred size, the fourth the
 * total size.
 */
public interface ProgressListener {
    void onProgress(String taskId, double progress, long transferredBytes, long totalBytes);
}
