/*
 * Dialog that offers to download and then install an app update through an UpdateAppUtil.
 * onCreateDialog inflates the layout and wires the buttons. onActivityCreated registers a content
 * observer on the download provider, which refreshes the progress bar, and a receiver for
 * download-complete broadcasts; onDestroyView unregisters both. updateButtons decides which of the
 * progress bar, download button and install button is visible from the util's state after each
 * step.
 */
package com.norvaza.kuaixiao.updateapk;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvaza.kuaixiao.R;

public class UpdateInfoDialogFragment extends DialogFragment {

    public ProgressBar progressBar;
    public Button downloadButton;
    public Button installButton;
    public String downloadUrl;
    public BroadcastReceiver downloadReceiver;
    public UpdateAppUtil.DownloadProgressContentObserver progressObserver;
    /**
     * updateUtil and downloadUrl are read without null checks, so both must be set before the
     * dialog is shown.
     */
    public UpdateAppUtil updateUtil;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ProgressRefresher progressListener = new ProgressRefresher();
        progressListener.fragment = this;
        progressObserver = new UpdateAppUtil.DownloadProgressContentObserver();
        progressObserver.listener = progressListener;
        DownloadCompleteReceiver receiver = new DownloadCompleteReceiver();
        receiver.fragment = this;
        downloadReceiver = receiver;
        // Registered with descendants so that change notifications for individual download rows
        // also reach the observer.
        getActivity().getContentResolver()
                .registerContentObserver(Uri.parse("content://downloads/my_downloads"),
                        true /*notify for descendants*/, progressObserver);
        // Uses the views assigned in onCreateDialog to show the right controls for a download that
        // is already in progress or finished.
        updateButtons();

        getActivity().registerReceiver(downloadReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        );
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.update_info_fragment, null);
        builder.setView(contentView);
        progressBar = contentView.findViewById(R.id.progressBar);
        downloadButton = contentView.findViewById(R.id.download);
        installButton = contentView.findViewById(R.id.install);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installUpdate();
            }
        });

        return builder.create();
    }

    public void startDownload() {
        // The version is fixed, so a second tap for the same version returns early inside
        // startDownload without enqueueing again.
        updateUtil.startDownload(downloadUrl, "3.5.2", "佟掌柜", "穿新的版本");
        updateButtons();
    }


    public void installUpdate() {
        updateUtil.install();
    }

    public void onDownloadComplete(Intent intent) {
        updateUtil.onDownloadReceived(intent);
        updateButtons();
    }

    /**
     * Ready is checked before downloading because downloadId stays positive after the rename; for
     * example, once hjx_3.5.2.apk exists, only the install button shows.
     */
    public void updateButtons() {
        if (updateUtil.isApkReady()) {
            // 更新已经下载
            progressBar.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            installButton.setVisibility(View.VISIBLE);
        } else if (updateUtil.isDownloading()) {
            // 更新正在下载中
            progressBar.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
            installButton.setVisibility(View.GONE);
        } else {
            // 更新没有下载
            progressBar.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            installButton.setVisibility(View.GONE);
        }
    }

    public static void refreshProgress(UpdateInfoDialogFragment fragment) {
        fragment.updateProgressBar();
    }

    public final void updateProgressBar() {

        // There is nothing to refresh without an active download or once the APK is in place. This
        // check also keeps getDownloadProgress from running before a download was enqueued.
        if (!updateUtil.isDownloading() || updateUtil.isApkReady()) {
            return;
        }
        int[] progressInfo = updateUtil.getDownloadProgress();
        // Max is the total size and progress is the bytes so far, so 524,288 of 1,048,576 fills
        // half the bar.
        progressBar.setMax(progressInfo[1]);
        progressBar.setProgress(progressInfo[0]);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes both registrations from onActivityCreated so that neither keeps calling into this
        // fragment after its views are gone.
        getActivity().getContentResolver().unregisterContentObserver(progressObserver);
        getActivity().unregisterReceiver(downloadReceiver);
    }

    /**
     * Bridges the observer's callback to this fragment; fragment must be set before any change
     * arrives.
     */
    public static class ProgressRefresher implements UpdateAppUtil.OnProgressChange
    {
        public UpdateInfoDialogFragment fragment;

        @Override
        public void onProgressChanged() {
            UpdateInfoDialogFragment.refreshProgress(this.fragment);
        }
    }

    /**
     * Passes every download-complete broadcast to the fragment, which lets UpdateAppUtil match the
     * download id.
     */
    public static class DownloadCompleteReceiver extends BroadcastReceiver
    {
        public UpdateInfoDialogFragment fragment;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            this.fragment.onDownloadComplete(intent);
        }
    }
}
