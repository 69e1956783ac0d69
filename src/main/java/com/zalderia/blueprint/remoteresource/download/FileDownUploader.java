/*
 * Coordinates download and upload jobs that a bound remote download service runs. The public entry
 * methods first register progress and state listeners for a task id. On a background thread they
 * then either call the service directly or start and bind it and make the call once it connects.
 * The service reports back through two binder callback stubs, registered in setService, which
 * update a per-id status record and pass each event to the listeners stored under that id.
 * Success, cancel, resource-ready, download-start and error events drop both listener lists for
 * the id. Each map is guarded by synchronizing on the map itself, and the service reference by the
 * instance lock.
 */
package com.zalderia.blueprint.remoteresource.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zalderia.blueprint.remoteresource.IDownloadService;
import com.zalderia.blueprint.remoteresource.IProgressListener;
import com.zalderia.blueprint.remoteresource.IStateListener;
import com.zalderia.blueprint.remoteresource.model.ResourceInfo;
import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.ThreadUtil;
import com.zalderia.blueprint.util.WeakSyncList;
import com.zalderia.blueprint.util.inter.Action0;
import com.zalderia.blueprint.util.inter.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载上传管理类
 */

public class FileDownUploader {

    /**
     * Listeners keyed by task id, which is a resource id for downloads and the local file path for
     * uploads; a list is created on the first add for an id and removed by removeListeners.
     */
    public Map<String, WeakSyncList<ProgressListener>> progressListeners = new HashMap<>();
    public Map<String, WeakSyncList<StateListener>> stateListeners = new HashMap<>();

    /**
     * Status per task id, created on demand by getOrCreateStatus; it leaves the map only through
     * removeStatus, so terminal events leave the final state readable.
     */
    public Map<String, FileDownloadStatus> statuses = new HashMap<>();

    /**
     * Null until the ServiceConnection delivers a binder, and reset to null on disconnect; the
     * doStart and doUpload methods call it without a null check, and the callers in this file
     * reach them only after isServiceBound or the bind success action.
     */
    public IDownloadService downloadService;


    /**
     * Progress stub registered in setService; it records the latest progress and total length in
     * the id's status, then forwards the event to that id's progress listeners.
     */
    public IProgressListener.Stub progressCallback = new IProgressListener.Stub() {
        @Override
        public void onProgress(final String id, final double progress, final long finishedLength, final long totalLength) throws RemoteException {
            LogUtil.debugTagged("BLUEPRINT_DOWNLOAD", id + "---" + "onProgresss " + progress);
            FileDownloadStatus status = getOrCreateStatus(id, true);
            if (status != null) {
                status.progress = progress;
                status.total = totalLength;
            }
            WeakSyncList<ProgressListener> listeners;
            // Only the map lookup runs under the lock, so the map lock is not held while listeners
            // run.
            synchronized (progressListeners) {
                listeners = progressListeners.get(id);
            }
            // No list means no listener was added for this id or a terminal event already removed
            // them.
            if (listeners == null) {
                return;
            }
            listeners.forEachItem(new Consumer<ProgressListener>() {
                @Override
                public void accept(ProgressListener progressListener) {
                    progressListener.onProgress(id, progress, finishedLength, totalLength);
                }
            });
        }
    };

    /**
     * State stub registered together with the progress stub; each event updates the status first
     * and then notifies the id's state listeners.
     */
    public IStateListener.Stub stateCallback = new IStateListener.Stub() {
        @Override
        public void onPaused(final String id) throws RemoteException {
            LogUtil.debugTagged("BLUEPRINT_DOWNLOAD", id + "---" + "onPaused " + id);
            FileDownloadStatus status = getOrCreateStatus(id, true);
            if (status != null) {
                status.state = FileDownloadStatus.STATE_DOWNLOADING;
                status.progress = 0.;
            }
            WeakSyncList<StateListener> listeners;
            // The list is only read here, not removed, so the same listeners keep receiving later
            // events for this id.
            synchronized (stateListeners) {
                listeners = stateListeners.get(id);
            }
            if (listeners == null) {
                return;
            }
            listeners.forEachItem(new Consumer<StateListener>() {
                @Override
                public void accept(StateListener stateListener) {
                    stateListener.onPaused(id);
                }
            });
        }

        @Override
        public void onSuccess(final String id) throws RemoteException {
            LogUtil.debugTagged("BLUEPRINT_DOWNLOAD", id + "---" + "onSuccess " + id);
            FileDownloadStatus status = getOrCreateStatus(id, true);
            if (status != null) {
                status.state = FileDownloadStatus.STATE_FINISHED;
                status.progress = 1.;
            }
            // removeListeners drops both the progress and the state list for the id and returns
            // the state list, so these listeners are notified this once and then released.
            WeakSyncList<StateListener> listeners = removeListeners(id);
            if (listeners == null) {
                return;
            }
            listeners.forEachItem(new Consumer<StateListener>() {
                @Override
                public void accept(StateListener stateListener) {
                    stateListener.onSuccess(id);
                }
            });

        }

        @Override
        public void onCancel(final String id) throws RemoteException {
            LogUtil.debugTagged("BLUEPRINT_DOWNLOAD", id + "---" + "onCancel " + id);
            FileDownloadStatus status = getOrCreateStatus(id, true);
            if (status != null) {
                status.state = FileDownloadStatus.STATE_FAILED;
            }
            WeakSyncList<StateListener> listeners = removeListeners(id);
            if (listeners == null) {
                return;
            }
            listeners.forEachItem(new Consumer<StateListener>() {
                @Override
                public void accept(StateListener stateListener) {
                    stateListener.onCancel(id);
                }
            });

        }

        @Override
        public void onResourceReady(final String id, final ResourceInfo info) throws RemoteException {
            LogUtil.debugTagged("BLUEPRINT_DOWNLOAD", id + "---" + "onSuccess " + id);
            FileDownloadStatus status = getOrCreateStatus(id, true);
            if (status != null) {
                status.state = FileDownloadStatus.STATE_FINISHED;
                status.progress = 1.;
            }
            WeakSyncList<StateListener> listeners = removeListeners(id);
            if (listeners == null) {
                return;
            }
            listeners.forEachItem(new Consumer<StateListener>() {
                @Override
                public void accept(StateListener stateListener) {
                    stateListener.onResourceReady(id, info);
                }
            });
        }

        @Override
        public void onDownloadStart(final String id, final String fileName) throws RemoteException {
            LogUtil.debugTagged("BLUEPRINT_DOWNLOAD", id + "---" + "onSuccess " + id);
            FileDownloadStatus status = getOrCreateStatus(id, true);
            if (status != null) {
                status.state = FileDownloadStatus.STATE_FINISHED;
                status.progress = 1.;
            }
            WeakSyncList<StateListener> listeners = removeListeners(id);
            if (listeners == null) {
                return;
            }
            listeners.forEachItem(new Consumer<StateListener>() {
                @Override
                public void accept(StateListener stateListener) {
                    stateListener.onDownloadStart(id, fileName);
                }
            });
        }

        @Override
        public void onError(String id, String errorCode, String errorDesc) throws RemoteException {
            // Service errors use the same notifyFailed path as bind failures, so both mark the
            // status failed and end the listener lists in the same way.
            notifyFailed(id, errorCode, errorDesc);
        }
    };

    /**
     * Single shared instance, created when the Holder class is first loaded, which happens on the
     * first getInstance call.
     */
    public static FileDownUploader getInstance() {
        return Holder.sInstance;
    }

    public static class Holder {
        public static FileDownUploader sInstance = new FileDownUploader();
    }


    /**
     * 绑定下载服务，绑定成功后执行 success，出现异常时执行 failedAction
     */
    public void bindService2(final Action0 success, final Action0 failedAction) {
        // Only starting and binding sit inside the try; an exception there runs failedAction,
        // while a later problem after connecting does not.
        try {
            Intent intent = new Intent(ContextUtil.getContext(), DownUploadService.class);
            // The service is started as well as bound, so it keeps running independently of this
            // binding.
            ContextUtil.getContext().startService(intent);
            // Each call creates its own ServiceConnection, so tasks submitted before the first
            // connection arrives each bind and each call setService.
            ContextUtil.getContext().bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    // setService registers both callback stubs before success runs, so events for
                    // the task that success starts are already routed back here.
                    setService(IDownloadService.Stub.asInterface(iBinder));
                    if (null != success) {
                        success.call();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    // Clearing the service makes isServiceBound return false, so the next task
                    // binds again.
                    setService(null);
                }
            }, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            if (null != failedAction) {
                failedAction.call();
            }
        }
    }

    /**
     * Builds the failedAction for bindService2; it reports the given task id through notifyFailed,
     * which marks the status failed and notifies and drops that id's state listeners.
     */
    public final Action0 createFailureAction(final String id) {
        return new Action0() {
            @Override
            public void call() {
                notifyFailed(id, "下载失败！", "后台不能启动service!");
            }
        };
    }

    /**
     * 调用IDownloadService downloadResource() 方法  通过资源id执行下载操作
     */
    public final void doStartResource(String userId, String basePath, String reserveId, String type) {
        try {
            downloadService.downloadResource(userId, basePath, reserveId, type);
        } catch (RemoteException e) {
            // A RemoteException is only logged, with no status change or listener call from here.
            LogUtil.errorTaggedWithThrowable("BLUEPRINT_NET",
                    "doStart resId failed : " + reserveId, e);
        }
    }


    /**
     * 调用IDownloadService downloadFile() 方法  通过资源id执行下载操作
     */
    public final void doStartResourceById(String userId, String basePath, String reserveId) {
        try {
            downloadService.downloadFile(userId, basePath, reserveId);
        } catch (RemoteException e) {
            LogUtil.errorTaggedWithThrowable("BLUEPRINT_NET",
                    "doStart resId failed : " + reserveId, e);
        }
    }

    /**
     * 调用IDownloadService downloadHttpFile() 方法  通过网址执行下载操作
     */
    public final void doStartHttpFile(String userId, String basePath, String destPath, String url, long finishedSize, String key) {
        try {
            // The service takes destPath before url and basePath, an order different from this
            // method's parameters.
            downloadService.downloadHttpFile(userId, destPath, url, basePath, finishedSize, key);
        } catch (RemoteException e) {
            LogUtil.errorTaggedWithThrowable("BLUEPRINT_NET",
                    "doStart http file failed : " + destPath, e);
        }
    }

    /**
     * 执行上传文件操作
     */
    public final void doUploadFile(String userId, String basePath, String destPath, String filePath) {
        try {
            downloadService.uploadFile(userId, basePath, destPath, filePath);
        } catch (RemoteException e) {
            LogUtil.errorTaggedWithThrowable("BLUEPRINT_NET",
                    "uploadFile file failed : " + destPath, e);
        }
    }

    /**
     * 获取指定id的状态，create 为 true 且不存在时新建
     */
    public FileDownloadStatus getOrCreateStatus(String id, boolean create) {
        // Status map access is synchronized on the map itself, like the listener maps.
        synchronized (statuses) {
            // With create false a missing id yields null; every caller in this file passes true,
            // so the null checks that follow always find a record.
            FileDownloadStatus status = statuses.get(id);
            if (status == null && create) {
                status = new FileDownloadStatus();
                statuses.put(id, status);
            }
            return status;
        }
    }

    /**
     * Shares the instance lock with setService, so a value written from the connection callback is
     * seen by the background thread that checks it.
     */
    public synchronized boolean isServiceBound() {
        return downloadService != null;
    }

    /**
     * Common failure path for service errors and bind failures; only errorCode goes into the
     * DownloadFailedException given to listeners, while errorDesc is only logged.
     */
    public final void notifyFailed(final String id, final String errorCode, final String errorDesc) {
        LogUtil.warnTagged("BLUEPRINT_DOWNLOAD", id + "---" + "onFailed " + id + "----" + errorDesc);
        FileDownloadStatus status = getOrCreateStatus(id, true);
        if (status != null) {
            status.state = FileDownloadStatus.STATE_FAILED;
        }
        WeakSyncList<StateListener> listeners = removeListeners(id);
        if (listeners == null) {
            return;
        }
        listeners.forEachItem(new Consumer<StateListener>() {
            @Override
            public void accept(StateListener stateListener) {
                stateListener.onError(id, new DownloadFailedException((errorCode)));

            }
        });
    }


    /**
     * 添加下载或上传进度监听器
     *
     * @param id       任务id
     * @param listener 进度监听器
     */
    public void addProgressListener(String id, ProgressListener listener) {
        // A null listener returns early, so no empty list is created for the id.
        if (listener == null) {
            return;
        }
        // Get-or-create and add run under one lock, so two threads adding for the same id end up
        // in the same list.
        synchronized (progressListeners) {
            WeakSyncList<ProgressListener> listeners = progressListeners.get(id);
            if (listeners == null) {
                listeners = new WeakSyncList<>();
                progressListeners.put(id, listeners);
            }
            listeners.add(listener);
        }
    }

    /**
     * 添加下载或上传状态监听器
     *
     * @param id       任务id
     * @param listener 状态监听器
     */
    public void addStateListener(String id, StateListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (stateListeners) {
            WeakSyncList<StateListener> listeners = stateListeners.get(id);
            if (listeners == null) {
                listeners = new WeakSyncList<>();
                stateListeners.put(id, listeners);
            }
            listeners.add(listener);
        }
    }

    /**
     * 删除下载或上传状态监听器
     */
    public void removeStateListener(String id, StateListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (stateListeners) {
            WeakSyncList<StateListener> listeners = stateListeners.get(id);
            // Nothing to remove when the id has no list, for example after a terminal event has
            // already dropped it.
            if (listeners == null) {
                return;
            }
            listeners.remove(listener);
        }
    }

    /**
     * The only path that removes a status entry from the map.
     */
    public void removeStatus(String id) {
        synchronized (statuses) {
            statuses.remove(id);
        }
    }

    /**
     * The two map locks are taken one after the other, never nested, so each add method, which
     * holds a single map lock, cannot be ordered against this one.
     */
    private WeakSyncList<StateListener> removeListeners(String id) {
        synchronized (progressListeners) {
            progressListeners.remove(id);
        }
        synchronized (stateListeners) {
            return stateListeners.remove(id);
        }
    }

    /**
     * 设置下载服务并注册回调
     */
    public synchronized void setService(IDownloadService service) {
        // Both stubs are registered every time a non-null binder is set, so a reconnected service
        // receives them too.
        this.downloadService = service;
        if (service == null) {
            return;
        }
        try {
            downloadService.registerProgressListener(progressCallback);
            downloadService.registerStateListener(stateCallback);
        } catch (RemoteException e) {
            // A failed registration goes to the exception handler while downloadService stays set,
            // so isServiceBound still reports true.
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * 通过资源id执行下载操作
     */
    public void downloadResource(final String userId, final String basePath,
                                 final String reserveId, ProgressListener pl, StateListener stateListener) {
        // An empty user or resource id returns silently, with no listener added and no failure
        // reported; basePath is not checked.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(reserveId)) {
            return;
        }

        // Listeners are added before the work is queued, so they are already in place when the
        // first service event for reserveId arrives.
        if (null != pl) {
            addProgressListener(reserveId, pl);
        }
        if (null != stateListener) {
            addStateListener(reserveId, stateListener);
        }
        // The bound check and the service call run on a background thread rather than on the
        // caller's thread.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (isServiceBound()) {
                    doStartResourceById(userId, basePath, reserveId);
                } else {
                    // When unbound, the same download starts from the connection callback, and a
                    // bind exception is reported under reserveId.
                    bindService2(new Action0() {
                        @Override
                        public void call() {
                            doStartResourceById(userId, basePath, reserveId);
                        }
                    }, createFailureAction(reserveId));
                }
            }
        });
    }

    /**
     * 通过资源id执行下载操作
     */
    public void downloadResource(final String userId, final String basePath,
                                 final String reserveId, final String key,
                                 ProgressListener pl, StateListener stateListener) {
        // This overload also requires a non-empty key, which is passed to the service's
        // downloadResource instead of downloadFile.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(reserveId) || TextUtils.isEmpty(key)) {
            return;
        }
        if (null != pl) {
            addProgressListener(reserveId, pl);
        }
        if (null != stateListener) {
            addStateListener(reserveId, stateListener);
        }
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (isServiceBound()) {
                    doStartResource(userId, basePath, reserveId, key);
                } else {
                    bindService2(new Action0() {
                        @Override
                        public void call() {
                            doStartResource(userId, basePath, reserveId, key);
                        }
                    }, createFailureAction(reserveId));
                }
            }
        });
    }

    /**
     * 上传文件
     */
    public void uploadFile(final String userId, final String basePath,
                           final String destPath, final String filePath, ProgressListener pl,
                           StateListener stateListener) {
        // Uploads are keyed by filePath, so listeners, status and failure reports all use the
        // local path as the task id.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(destPath) ||
                TextUtils.isEmpty(filePath)) {
            return;
        }

        if (null != pl) {
            addProgressListener(filePath, pl);
        }

        if (null != stateListener) {
            addStateListener(filePath, stateListener);
        }

        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (isServiceBound()) {
                    doUploadFile(userId, basePath, destPath, filePath);
                } else {
                    bindService2(new Action0() {
                        @Override
                        public void call() {
                            doUploadFile(userId, basePath, destPath, filePath);
                        }
                    }, createFailureAction(filePath));
                }
            }
        });
    }


    /**
     * Per-task record written by the binder callbacks; state stays 0 until the first event and
     * then holds one of the constants, and progress is set to 1 on finish events.
     */
    public static class FileDownloadStatus {
        static final int STATE_DOWNLOADING = 2;
        static final int STATE_FINISHED = 1;
        static final int STATE_FAILED = 3;

        public int state = 0;
        public double progress = 0.;
        public long total;
    }
}
