/*
 * Downloads an update APK through the system DownloadManager and installs it. startDownload
 * enqueues the file under a temporary name in the app's external Downloads directory. When the
 * completion broadcast arrives, onDownloadReceived renames it to the final name and notifies
 * listener, or resets all state on failure. install asks for the unknown-sources permission on
 * Android O and later before installApk opens the package installer. activity must be assigned
 * before any method that builds a path or starts an activity.
 */
package com.norvaza.kuaixiao.updateapk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.norvaza.kuaixiao.R;
import com.zalderia.blueprint.util.FileProviderUtil;
import com.zalderia.blueprint.util.UIUtil;

import java.io.File;

public class UpdateAppUtil {

    public DownloadManager downloadManager;
    public long downloadId;
    public File apkFile;
    public File tempFile;
    public String versionName;
    public AppCompatActivity activity;

    public UpdateApkInterface listener;

    /**
     * Skips work when the same version was already requested or its final APK exists. Otherwise it
     * deletes any stale temp file and enqueues a fresh download. Example: version "3.5.2"
     * downloads to hjx_3.5.2.apk.tmp, which is later renamed to hjx_3.5.2.apk.
     */
    public void startDownload(String downloadUrl, String versionName, String title, String description) {
        if (versionName.equals(this.versionName)) {
            return;
            // 版本没有变化
        }
        this.versionName = versionName;
        apkFile = getApkFile(versionName);
        if (apkFile.exists()) {
            // apk 已经下载完成了
            return;
        }
        tempFile = getTempFile(versionName);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setTitle(title);
        request.setDescription(description);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The download is written under the temp name, so the final name only appears once a
        // complete download has been renamed; that final file is what isApkReady checks.
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, getTempFileName(versionName));
        request.setMimeType("application/vnd.android.package-archive");
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // downloadManager and downloadId are set only here, so getDownloadProgress needs an
        // earlier startDownload call that got this far.
        downloadId = downloadManager.enqueue(request);
    }

    public File getApkFile(String versionName) {
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getApkFileName(versionName));
    }

    public String getApkFileName(String versionName) {
        return String.format("hjx_%1$s.apk", versionName);
    }

    public File getTempFile(String versionName) {
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getTempFileName(versionName));
    }

    public String getTempFileName(String versionName) {
        return String.format("hjx_%1$s.apk.tmp", versionName);
    }

    /**
     * downloadId starts at 0 and resetDownload sets it to -1, and both read as not downloading. It
     * stays positive after a successful rename, so callers check isApkReady first.
     */
    public boolean isDownloading() {
        return downloadId > 0;
    }

    public void installApk() {
        if (!isApkReady()) return;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = FileProviderUtil.getUriForFile(activity, apkFile);
        // The installer runs in another app, so it needs this grant to open the APK through its
        // FileProvider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    public boolean isApkReady() {
        return apkFile != null && apkFile.exists();
    }

    public void onDownloadReceived(Intent intent) {
        long download = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // The broadcast may belong to another download, so only the id this object enqueued is
        // handled; a missing extra yields -1 and is ignored.
        if (download > 0 && download == downloadId) {
            if (tempFile.renameTo(apkFile)) {
                if (listener != null) {
                    listener.onDownloadComplete();
                }

            } else {
                // 下载失败
                resetDownload();
            }

        }
    }

    /**
     * Clears every field so the same version can be requested again, then shows a failure toast.
     */
    public void resetDownload() {
        downloadId = -1;
        apkFile = null;
        tempFile = null;
        versionName = null;
        UIUtil.showToast(R.string.update_download_fail);

    }

    public interface OnProgressChange {
        void onProgressChanged();
    }

    /**
     * 获取下载的进度，返回int[]： 进度，总数，状态
     * @return int[]: 进度，总数，状态
     */
    @SuppressLint("Range")
    public int[] getDownloadProgress() {
        // Stays all zeros when no row matches downloadId.
        int[] values = new int[] { 0, 0, 0 };
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                values[0] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                values[1] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                values[2] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return values;

    }

    public void install() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!activity.getPackageManager().canRequestPackageInstalls()) {
                // 请求安装权限
                requestInstallPermission();
                return;
            }
        }
        installApk();
    }

    /**
     * Takes the result code of the settings screen opened by requestInstallPermission; any code
     * other than RESULT_OK shows a toast instead of installing.
     */
    public void onInstallPermissionResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            installApk();
        } else {
            UIUtil.showToast(R.string.update_no_install_permission);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void requestInstallPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 12010);
    }

    public class DownloadReceiver extends BroadcastReceiver {

        /**
         * Must be assigned before the receiver is registered, since onReceive calls it without a
         * null check.
         */
        public UpdateAppUtil updateUtil;

        @Override
        public void onReceive(Context context, Intent intent) {
            updateUtil.onDownloadReceived(intent);
        }
    }

    /**
     * Forwards every content change to listener; when no listener is set, the change is dropped.
     */
    public static class DownloadProgressContentObserver extends ContentObserver {

        /**
         * Creates a content observer.
         */
        protected DownloadProgressContentObserver() {
            super(null);
        }

        public OnProgressChange listener;

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (listener != null) {
                listener.onProgressChanged();
            }
        }

    }
}
