/*
 * Drives the in-app update flow end to end under Robolectric. A dialog fragment over an
 * UpdateAppUtil starts a DownloadManager download and shows progress from content-change
 * notifications. It then swaps to an install button when the download-complete broadcast arrives,
 * and asks for the unknown-sources permission before firing the install intent. Helper methods act
 * out the user's clicks and what Android itself does, so each test is a sequence of click,
 * simulated system event, idle main looper and assert. A DownloadManager shadow supplies the
 * cursor columns the progress code reads.
 */
package com.norvaza.kuaixiao;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.norvaza.kuaixiao.updateapk.UpdateAppUtil;
import com.norvaza.kuaixiao.updateapk.UpdateInfoDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J27: UpdateInfoDialogFragment over UpdateAppUtil on MainActivity. Nothing in the sources shows the dialog (no
 * version check exists), so the test shows it the way its caller would: an UpdateAppUtil on MainActivity (which answers
 * its install-permission request 12010) and the fragment over it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApkUpdateTest.DownloadsCursor.class)
public class ApkUpdateTest {
    /** Robolectric's download cursor answers getInt for the status column only; Android's answers each column. */
    @Implements(DownloadManager.class)
    public static class DownloadsCursor extends ShadowDownloadManager {
        /**
         * Copies each row of the shadow's result into a MatrixCursor holding status, total size
         * and bytes so far. MatrixCursor's getters convert any stored number, so the app may read
         * each column as int or long.
         */
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            Cursor c = super.query(query);
            String[] columns = {DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR};
            MatrixCursor rows = new MatrixCursor(columns);
            // Walks every row; an empty result gives an empty cursor.
            for (boolean more = c.moveToFirst(); more; more = c.moveToNext()) {
                rows.addRow(new Object[]{c.getInt(c.getColumnIndex(columns[0])), c.getLong(c.getColumnIndex(columns[1])), c.getLong(c.getColumnIndex(columns[2]))});
            }
            return rows;
        }
    }

    /**
     * The same URL is enqueued first and is then expected in the dialog's request.
     */
    private static final String APK_URL = "http://127.0.0.1:5000/files/hjx.apk";

    private static UpdateInfoDialogFragment show(MainActivity main) {
        // Android's download ids are the provider's row ids, from 1; Robolectric counts from 0: an earlier download takes 0
        ((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse(APK_URL)));
        // Wired both ways: the util starts screens on main, and main hands activity results back
        // to the util.
        UpdateAppUtil util = new UpdateAppUtil();
        util.activity = main;
        main.setUpdateAppUtil(util);
        UpdateInfoDialogFragment dialog = new UpdateInfoDialogFragment();
        dialog.updateUtil = util;
        dialog.downloadUrl = APK_URL;
        // show only queues the fragment transaction; idling the main looper commits it, so the
        // dialog's views exist before the test clicks them.
        dialog.show(main.getSupportFragmentManager(), "update");
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** Clicks download; returns the request DownloadManager was given. */
    private static ShadowDownloadManager.ShadowRequest download(MainActivity main, UpdateInfoDialogFragment dialog) {
        dialog.downloadButton.performClick();
        ShadowDownloadManager dm = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        // The id the util kept is the key for the shadow's request.
        return shadowOf(dm.getRequest(main.getUpdateAppUtil().downloadId));
    }

    /** What Android does when a download ends: the file is in place and ACTION_DOWNLOAD_COMPLETE goes out. */
    private static void complete(MainActivity main, ShadowDownloadManager.ShadowRequest request, boolean written) throws Exception {
        if (written) {
            // Writes a few bytes at the request's destination so the finished download leaves a
            // real file.
            try (FileOutputStream out = new FileOutputStream(request.getDestination().getPath())) {
                out.write(new byte[]{'P', 'K', 3, 4});
            }
        }
        // Status is set before the broadcast, so anything that queries the download on receipt
        // sees success.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
        // Receivers run on the main looper, so idling delivers the broadcast.
        ShadowLooper.idleMainLooper();
    }

    private static ShadowActivity.IntentForResult installPermissionRequest(MainActivity main, UpdateInfoDialogFragment dialog) {
        dialog.installButton.performClick();
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        // Drained here so the next getNextStartedActivity returns the install intent, or null when
        // there is none.
        shadowOf(main).getNextStartedActivity(); // the same start, in Robolectric's other list
        assertEquals(12010, ask.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.getAction());
        return ask;
    }

    @Test
    public void downloadsShowsProgressAndInstalls() throws Exception {
        try (AppHarness h = new AppHarness()) {
            MainActivity main = h.startMain(true);
            UpdateInfoDialogFragment dialog = show(main);
            assertEquals(View.VISIBLE, dialog.downloadButton.getVisibility());

            ShadowDownloadManager.ShadowRequest request = download(main, dialog);
            assertEquals(Uri.parse(APK_URL), request.getUri());
            // Downloads to a .tmp name; after completion the file without the suffix is expected.
            assertTrue(request.getDestination().getPath().endsWith("Download/hjx_3.5.2.apk.tmp"));
            assertEquals(View.VISIBLE, dialog.progressBar.getVisibility());
            assertEquals(View.GONE, dialog.downloadButton.getVisibility());

            // DownloadManager's provider tells observers of content://downloads/my_downloads of each step
            request.setTotalSize(1000);
            request.setBytesSoFar(400);
            // A change on this download's URI drives the dialog's progress update, which reads the
            // shadow cursor above.
            main.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + request.getId()), null);
            assertEquals(1000, dialog.progressBar.getMax());
            assertEquals(400, dialog.progressBar.getProgress());

            complete(main, request, true);
            File apk = main.getUpdateAppUtil().apkFile;
            // The finished file sits at the name without .tmp and exists.
            assertTrue(apk.getPath().endsWith("Download/hjx_3.5.2.apk") && apk.isFile());
            assertEquals(View.VISIBLE, dialog.installButton.getVisibility());
            assertEquals(View.GONE, dialog.progressBar.getVisibility());

            // Android answers the "install unknown apps" settings screen into MainActivity.onActivityResult(12010)
            ShadowActivity.IntentForResult ask = installPermissionRequest(main, dialog);
            // RESULT_OK for request 12010 lets the util go on to install.
            shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
            Intent install = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // A content URI under the app's FileProvider authority, the package name plus
            // .fileprovider, not a file URI.
            assertEquals("content://com.torvivo.hjx.fileprovider/ext_files/Download/hjx_3.5.2.apk", install.getData().toString());
        }
    }

    @Test
    public void failedDownloadAndRefusedPermission() throws Exception {
        try (AppHarness h = new AppHarness()) {
            MainActivity main = h.startMain(true);
            UpdateInfoDialogFragment dialog = show(main);
            ShadowDownloadManager.ShadowRequest request = download(main, dialog);

            // another app's download finishing changes nothing
            main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId() + 100));
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, dialog.progressBar.getVisibility());

            // a download that left no file: "下载更新失败" and the download button again
            complete(main, request, false);
            assertEquals("下载更新失败", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, dialog.downloadButton.getVisibility());
            // No longer downloading, so another click can start over.
            assertFalse(main.getUpdateAppUtil().isDownloading());

            // a retry downloads again; the install permission refused: "没有安装应用的权限", nothing installed
            request = download(main, dialog);
            complete(main, request, true);
            ShadowActivity.IntentForResult ask = installPermissionRequest(main, dialog);
            // Refused in the settings screen.
            shadowOf(main).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
            ShadowLooper.idleMainLooper();
            assertEquals("没有安装应用的权限", ShadowToast.getTextOfLatestToast());
            // Nothing else was started, so there is no install intent.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }
}
