/*
 * Keeps a registry of live tasks keyed by task id and runs each submitted task on a
 * StateSchedulerExecutor. Submission rejects null tasks, empty ids and ids that are already
 * registered, so each id has at most one task queued or running. The id is removed when the task's
 * run ends, whether it succeeds or fails, which lets the same id be submitted again. When the
 * executor reports that it is idle, the manager passes this on to its listener.
 */
package com.zalderia.blueprint.remoteresource.download;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.StateSchedulerExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * @brief 下载管理类，调度下载任务
 * @details 管理下载任务
 *
 */
public class DownUploadManager {
    public Map<String, AbsTask> tasks = new HashMap<>();
    /**
     * This zero-length array serves as the monitor that guards tasks, and every access to the map
     * happens inside a synchronized block on it.
     */
    public short[] lock = new short[0];
    public StateSchedulerExecutor executor;

    public DownUploadManager() {
        executor = new StateSchedulerExecutor(10);
        executor.setDelay(10 * 1000L);
        executor.setCallback(new StateSchedulerExecutor.StateCallback() {
            @Override
            public void onIdle() {
                if (listener != null) {
                    listener.onTasksEmpty();
                }
            }
        });
    }

    /**
     * Keeps the first task registered under an id, and a later task with the same id is ignored
     * rather than swapped in.
     */
    public final void addTask(@NonNull AbsTask task) {
        synchronized (lock) {
            String taskId = task.getTaskId();
            if (!tasks.containsKey(taskId)) {
                tasks.put(taskId, task);
            }
        }
    }

    public void submitDownload(final AbsDownloadTask task) {
        if (task == null) {
            return;
        }
        String taskId = task.getTaskId();
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        // The check and the insert happen under one hold of the lock, so two concurrent
        // submissions with the same id cannot both pass. The nested locking inside containsTask
        // and addTask works because Java monitors are reentrant.
        synchronized (lock) {
            if (containsTask(taskId)) {
                return;
            }
            addTask(task);
        }
        final AbsTask absTask = task;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    absTask.run();
                } catch (Exception e) {
                    LogUtil.warnTaggedWithThrowable("BLUEPRINT_DOWNLOAD", getClass().getSimpleName(), e);
                } finally {
                    // Runs in finally so the id is freed even when the task throws, which lets it
                    // be submitted again later.
                    removeTask(task.getTaskId());
                }
            }
        });
    }

    public boolean containsTask(String taskId) {
        synchronized (lock) {
            return tasks.containsKey(taskId);
        }
    }

    public final void removeTask(String taskId) {
        synchronized (lock) {
            tasks.remove(taskId);
        }
    }

    public DownloadManagerStateListener listener;

    public void setListener(DownloadManagerStateListener listener) {
        this.listener = listener;
    }

    public interface DownloadManagerStateListener {
        void onTasksEmpty();
    }

    /**
     * 提交一个文件上传任务。本方法是异步的。
     */
    public void submitUpload(final UploadLocalFileTask task) {
        if (task == null) {
            return;
        }
        String taskId = task.getTaskId();
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        synchronized (lock) {
            if (containsTask(taskId)) {
                return;
            }
            addTask(task);
        }
        final AbsTask absTask = task;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    absTask.run();
                } catch (Exception e) {
                    LogUtil.warnTaggedWithThrowable("BLUEPRINT_DOWNLOAD", getClass().getSimpleName(), e);
                } finally {
                    removeTask(task.getTaskId());
                }
            }
        });
    }
}
