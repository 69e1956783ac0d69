/*
 * Base class for units of work handed to an executor. run() calls doTask() and turns any exception
 * into a listener callback: a StopByUserException becomes a pause, and anything else becomes an
 * error. Subclasses report progress, resource info, file readiness and success through the notify
 * methods, and each of these does nothing while its listener is unset. The task id goes with every
 * callback, so one listener can serve many tasks.
 */
package com.zalderia.blueprint.remoteresource.download;

import com.zalderia.blueprint.remoteresource.model.ResourceInfo;
import com.zalderia.blueprint.util.ExceptionHandler;

/**
 * @brief 抽象任务类
 */
public abstract class AbsTask implements Runnable {
    public String taskId;
    public StateListener stateListener;
    public ProgressListener progressListener;

    public String getTaskId() {
        return taskId;
    }

    public void notifyStopped() {
        if (stateListener != null) {
            stateListener.onPaused(taskId);
        }
    }

    public void notifyFailed(Exception error) {
        if (stateListener != null) {
            stateListener.onError(taskId, error);
        }
    }

    public void notifyProgress(double progress, long total, long finishSize) {
        if (progressListener != null) {
            progressListener.onProgress(taskId, progress, total, finishSize);
        }
    }

    public void notifySuccess() {
        if (stateListener != null) {
            stateListener.onSuccess(taskId);
        }
    }

    public void notifyResourceInfo(ResourceInfo resourceInfo) {
        if (stateListener != null) {
            stateListener.onResourceReady(taskId, resourceInfo);
        }
    }

    /**
     * Forwards to onDownloadStart, which is the callback AbsDownloadTask uses as its success
     * report.
     */
    public void notifyFileReady(String filePath) {
        if (stateListener != null) {
            stateListener.onDownloadStart(taskId, filePath);
        }
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Final so that every subclass keeps the same exception routing. Exceptions thrown by a
     * listener during that routing go to the ExceptionHandler and are not propagated out of run().
     */
    @Override
    public final void run() {
        try {
            doTask();
        } catch (Exception e) {
            if (e instanceof StopByUserException) {
                try {
                    notifyStopped();
                } catch (Exception ex) {
                    ExceptionHandler.getInstance().handle(ex);
                }
            } else {
                try {
                    notifyFailed(e);
                } catch (Exception ex) {
                    ExceptionHandler.getInstance().handle(ex);
                }
            }
        }
    }

    public abstract void doTask() throws Exception;
}
