package com.norvaza.kuaixiao.updateapk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateInfoDialogFragment$4 extends BroadcastReceiver
{
    public UpdateInfoDialogFragment fragment;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        this.fragment.onDownloadComplete(intent);
    }
}
