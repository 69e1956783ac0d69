/*
 * Downloads a package file from a page-given URL through the system DownloadManager and, once it
 * completes, starts the installer if the file is an update of this same app with the same
 * signatures. exec deletes any old file of that name in the public Downloads folder and enqueues
 * the request. It then registers an ApkDownloadBroadcast holding the download id and the expected
 * file. The receiver ignores other downloads, checks that the file exists and matches the
 * installed app, then launches installation through a file or FileProvider URI depending on the OS
 * version.
 */
package com.zalderia.blueprint.capture.driver.impl;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.zalderia.blueprint.IPageContext;
import com.zalderia.blueprint.capture.driver.base.AbsDriver;
import com.zalderia.blueprint.capture.driver.base.DriverCallback;
import com.zalderia.blueprint.util.FileProviderUtil;
import com.zalderia.blueprint.util.FileUtil;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.UIUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

public class UpdateNativeDriver extends AbsDriver {

    /**
     * Returns the label only when the manifest stores it as a plain string. When nonLocalizedLabel
     * is null, toString throws, the exception is caught, and the method returns null, which
     * becomes the download title.
     */
    public String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.applicationInfo.nonLocalizedLabel.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void exec(IPageContext context, JSONObject argsJson, DriverCallback callback) {
        if (null == context || !(context.context() instanceof Activity)) {
            callback.onFailed(null);
            return;
        }
        Context context1 = context.context();
        String url = argsJson.optString("url");

        // The same name is used as the download destination and to build the file path the
        // receiver later checks.
        String fileName = FileUtil.getNameOfPath(url);
        DownloadManager downloadManager = (DownloadManager) context1.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        File file1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Makes sure the Downloads directory exists before DownloadManager writes into it.
        file1.mkdir();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        File file = new File(file1, fileName);
        // Removing a file of the same name before enqueueing keeps an old copy from being taken
        // for the finished download. It also lets the download land at exactly this path.
        file.delete();
        request.setTitle(getAppName(context.context()));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true); // 在下载界面能看到
        request.setMimeType("application/vnd.android.package-archive"); // 下载后打开的文件的格式
        // enqueue returns the id the receiver later matches against EXTRA_DOWNLOAD_ID.
        final long enqueue = downloadManager.enqueue(request);
        UIUtil.showToast("开始下载");
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        ApkDownloadBroadcast broadcast = new ApkDownloadBroadcast(enqueue, file);
        context1.registerReceiver(broadcast, filter);
    }

    @Override
    public String getSign() {
        return "updateNative";
    }

    //监听下载完成的广播，下载完成后安装apk
    public static class ApkDownloadBroadcast extends BroadcastReceiver {
        /**
         * Id returned by enqueue; completion broadcasts for any other id are ignored.
         */
        public long downloadId;
        /**
         * Expected location of the downloaded file, built in exec from the Downloads folder and
         * the URL's file name.
         */
        public File apkFile;

        public ApkDownloadBroadcast(long downloadId, File apkFile) {
            this.downloadId = downloadId;
            this.apkFile = apkFile;
        }


        public final void installApk(Context context) {
            Intent intent2 = new Intent();
            intent2.setAction(Intent.ACTION_VIEW);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(apkFile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProviderUtil.getUriForFile(context, apkFile);
                intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent2.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent2);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The -1 default means a broadcast without an id never equals a real download id.
            long aLong = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            String action = intent.getAction();
            if (aLong == downloadId && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                LogUtil.debug("apk下载完成");
                // When the file is missing, this returns before unregisterReceiver, so the
                // receiver keeps listening.
                if (!apkFile.exists()) {
                    return;
                }
                // The installer is launched only when the check passes. Either way, the receiver
                // unregisters afterwards.
                if (isSignedUpdateOfInstalledApp(context, apkFile)) {
                    installApk(context);
                }
                context.unregisterReceiver(this);
            }
        }

        /**
         * Accepts the archive only when its package name equals this app's and its signatures
         * match the installed app's. An unreadable archive, missing or empty signatures on either
         * side, or any exception gives false.
         */
        private static boolean isSignedUpdateOfInstalledApp(Context context, File apk) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
                if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                    return false;
                }
                PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                if (archive.signatures == null || archive.signatures.length == 0
                        || installed.signatures == null || installed.signatures.length == 0) {
                    return false;
                }
                // The signatures are compared as sets, so order does not matter. For example,
                // archive {A} against installed {A} gives true, and {A,B} against {A} gives false.
                return new HashSet<Signature>(Arrays.asList(archive.signatures))
                        .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

}
