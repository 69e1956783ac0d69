/*
 * Android bound service that exposes the download and upload API over the IDownloadService binder.
 * Each call builds a task, attaches the two forwarder listeners and hands the task to the
 * DownUploadManager created in onCreate. Task callbacks go from the task through the forwarders to
 * whichever remote listener is registered at that moment, so one remote state listener and one
 * remote progress listener are served at a time. A death recipient clears both listeners when the
 * remote process dies, and the service stops itself once the manager reports its executor idle.
 */
package com.zalderia.blueprint.remoteresource.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.zalderia.blueprint.remoteresource.IDownloadService;
import com.zalderia.blueprint.remoteresource.IProgressListener;
import com.zalderia.blueprint.remoteresource.IStateListener;
import com.zalderia.blueprint.remoteresource.model.ResourceInfo;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DownUploadService extends Service {
    public DownUploadManager downManager;
    public IDownloadService.Stub binder = new IDownloadService.Stub() {
        @Override
        public void registerStateListener(IStateListener listener) throws RemoteException {
            // Registering replaces any previous listener. The shared deathRecipient is linked to
            // the new listener's binder so the reference is dropped if the client process dies.
            remoteStateListener = listener;
            listener.asBinder().linkToDeath(deathRecipient, 0);
        }

        @Override
        public void unregisterStateListener(IStateListener listener) throws RemoteException {
            // Clears the current listener whatever argument is passed.
            remoteStateListener = null;
        }

        @Override
        public void registerProgressListener(IProgressListener listener) throws RemoteException {
            remoteProgressListener = listener;
            listener.asBinder().linkToDeath(deathRecipient, 0);
        }

        @Override
        public void unregisterProgressListener(IProgressListener listener) throws RemoteException {
            remoteProgressListener = null;
        }

        @Override
        @UiThread
        public void downloadResource(String userId, String resourceId, final String fileName, final String savePath)
                throws RemoteException {
            // Returns early when a task is already registered under the file name. submitDownload
            // then repeats its own duplicate check on the task's id.
            if (downManager.containsTask(fileName)) {
                return;
            }
            ResourceDownloadTask task = new ResourceDownloadTask(userId, resourceId, fileName, savePath);
            task.setProgressListener(progressForwarder);
            task.setStateListener(stateForwarder);
            downManager.submitDownload(task);
        }


        @Override
        public void downloadFile(String userId, String resourceId, final String fileName) throws RemoteException {
            // Thumbnail names get a ThumbnailDownloadTask with no progress listener, so the client
            // receives no progress events for them. Other names go to a ResourceDownloadTask with
            // a null save path.
            if (LantuFileLocationConfig.isThumbnail(fileName)) {
                ThumbnailDownloadTask task = new ThumbnailDownloadTask(userId, fileName);
                task.setStateListener(stateForwarder);
                downManager.submitDownload(task);
            } else {
                ResourceDownloadTask task = new ResourceDownloadTask(userId, resourceId, fileName, null);
                task.setProgressListener(progressForwarder);
                task.setStateListener(stateForwarder);
                downManager.submitDownload(task);
            }
        }

        @Override
        public void uploadFile(String userId, String fileId, String url, String tempSharePath)
                throws RemoteException {
            UploadLocalFileTask task = new UploadLocalFileTask(userId, fileId, url, tempSharePath);
            task.setProgressListener(progressForwarder);
            task.setStateListener(stateForwarder);
            downManager.submitUpload(task);
        }

        @Override
        public void downloadHttpFile(String userId, String fileName, String url, String path, long length, String md5)
                throws RemoteException {
            // The MD5 is stored through AbsDownloadTask.setMd5, where an empty value means
            // checkMd5 accepts any file.
            HttpDownloadTask task = new HttpDownloadTask(userId, url);
            task.setUrl(url);
            task.setFilePath(path);
            task.setProgressListener(progressForwarder);
            task.setStateListener(stateForwarder);
            task.setTotalLength(length);
            task.setMd5(md5);
            downManager.submitDownload(task);
        }
    };
    
    /**
     * Both listener links share this one recipient, so the death of either remote binder clears
     * both references.
     */
    public IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            remoteProgressListener = null;
            remoteStateListener = null;
        }
    };
    /**
     * Called on the task's thread from inside doTask. A RemoteException from the remote callback
     * goes to ExceptionHandler instead of propagating into the running task and failing it.
     */
    public ProgressListener progressForwarder = new ProgressListener() {

        @Override
        public void onProgress(String toke, double progress, long totalSize, long finishSize) {
            if (remoteProgressListener != null) {
                try {
                    remoteProgressListener.onProgress(toke, progress, totalSize, finishSize);
                } catch (RemoteException e) {
                    ExceptionHandler.getInstance().handle(e);
                }
            }
        }
    };
    /**
     * Each callback checks for a registered remote listener and drops the event when there is
     * none. Remote failures are handed to ExceptionHandler so the task keeps running.
     */
    public StateListener stateForwarder = new StateListener() {

        @Override
        public void onCancel(String token) {
            if (remoteStateListener != null) {
                try {
                    remoteStateListener.onCancel(token);
                } catch (RemoteException e) {
                    ExceptionHandler.getInstance().handle(e);
                }
            }
        }

        @Override
        public void onPaused(String token) {
            if (remoteStateListener != null) {
                try {
                    remoteStateListener.onPaused(token);
                } catch (RemoteException e) {
                    ExceptionHandler.getInstance().handle(e);
                }
            }
        }

        @Override
        public void onError(String token, Exception e) {
            if (remoteStateListener != null) {
                try {
                    // The exception itself is not sent to the client. Instead it is flattened into
                    // a description and the full stack trace as text. The description is the desc
                    // of a DownloadFailedException, or a fixed fallback message for any other
                    // exception.
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    remoteStateListener.onError(token, e instanceof DownloadFailedException ? ((DownloadFailedException) e)
                            .getDesc() : "下载失败!", writer.toString());
                } catch (RemoteException ex) {
                    ExceptionHandler.getInstance().handle(ex);
                }
            }
        }

        @Override
        public void onSuccess(String token) {
            if (remoteStateListener != null) {
                try {
                    remoteStateListener.onSuccess(token);
                } catch (RemoteException e) {
                    ExceptionHandler.getInstance().handle(e);
                }
            }
        }

        @Override
        public void onDownloadStart(String token, String filePath) {
            if (remoteStateListener != null) {
                try {
                    remoteStateListener.onDownloadStart(token, filePath);
                } catch (RemoteException e) {
                    ExceptionHandler.getInstance().handle(e);
                }
            }
        }

        @Override
        public void onResourceReady(String token, ResourceInfo info) {
            if (remoteStateListener != null) {
                try {
                    remoteStateListener.onResourceReady(token, info);
                } catch (RemoteException e) {
                    ExceptionHandler.getInstance().handle(e);
                }
            }
        }
    };
    /**
     * The binder methods and the death recipient write these fields and the forwarders read them,
     * possibly on different threads. Each one holds at most one client at a time.
     */
    public IProgressListener remoteProgressListener;
    public IStateListener remoteStateListener;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.debugTagged("BLUEPRINT_LIFE_CYCLE", "DownUploadService------onBind()");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A new manager is created for each service instance. When its executor goes idle the
        // service calls stopSelf, although by the usual Android rules a service with bound clients
        // stays alive until they unbind.
        downManager = new DownUploadManager();
        downManager.setListener(new DownUploadManager.DownloadManagerStateListener() {
            @Override
            public void onTasksEmpty() {
                LogUtil.debugTagged("BLUEPRINT_LIFE_CYCLE", "DownUploadService------task empty");
                stopSelf();
            }
        });
        LogUtil.debugTagged("BLUEPRINT_LIFE_CYCLE", "DownUploadService------onCreate()");
    }

    /**
     * 在 Service 被系统回收前，此方法被调用
     */
    @Override
    public void onDestroy() {
        LogUtil.debugTagged("BLUEPRINT_LIFE_CYCLE", "DownUploadService------onDestroy()");
        super.onDestroy();
    }


    /**
     * 在 Service 被启动时，此方法被调用
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.debugTagged("BLUEPRINT_LIFE_CYCLE", "DownUploadService------onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }
}
