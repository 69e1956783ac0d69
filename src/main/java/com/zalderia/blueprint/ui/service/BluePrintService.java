/*
 * Runs sync work for a user in response to intents that carry a user id, an optional server id, a
 * retry flag and one of four action strings. onHandleIntent2 calls syncForAccount once per server.
 * syncForAccount skips a user with no account or a server whose controller is closed. Otherwise it
 * starts a download task, an upload trigger, a restart of pending background tasks, or a mix of
 * these. The work runs on one worker thread.
 */
package com.zalderia.blueprint.ui.service;

import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.zalderia.blueprint.accountmanager.AccountManager;
import com.zalderia.blueprint.background.BackgroundTaskController;
import com.zalderia.blueprint.buz.ControllerHolder;
import com.zalderia.blueprint.syncmanager.LantuController;
import com.zalderia.blueprint.syncmanager.SyncAllDataInAppTask;
import com.zalderia.blueprint.util.LogUtil;
import com.zalderia.blueprint.util.MultiThreadIntentService;

/**
 * 与蓝图交互的Service
 */
public class BluePrintService extends MultiThreadIntentService {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onHandleIntent2(Intent intent) {
        String userId = getUserId(intent);
        // Retry defaults to true when the extra is absent, and it is handed on to the pending
        // background task restarts.
        boolean tryAgain = intent.getBooleanExtra("tryAgainOnFailed", true);

        LogUtil.debugTagged("BLUEPRINT", " start service " + userId + " " + intent.getAction() + " , try again " + tryAgain);
        if (intent.hasExtra("serverId")) {
            String serverId = intent.getStringExtra("serverId");
            syncForAccount(intent, userId, tryAgain, serverId);
        } else {
            // Without a serverId extra, each server id the account manager lists for the user is
            // synced in turn, so a user with three servers gets three passes.
            for (String serverId : AccountManager.getInstance().getServerIds2(userId)) {
                syncForAccount(intent, userId, tryAgain, serverId);
            }
        }
    }


    public final void syncForAccount(Intent intent, String userId, boolean tryAgain, String serverId) {
        if (AccountManager.getInstance().hasAccount(userId) && !ControllerHolder.getOrCreate(userId, serverId).isClosed()) {
            // The action must be non-null, since a switch on a null String throws
            // NullPointerException; an action matching none of the four cases does nothing.
            switch (intent.getAction()) {
                case "ACTION_SYNC_APP_INFO":
                    syncAppData(userId, serverId, null, tryAgain);
                    break;
                case "ACTION_SYNC_DOWN":
                    syncAppData(userId, serverId, null, tryAgain);
                    break;
                case "ACTION_SYNC_UP":
                    syncUp(userId, serverId);
                    BackgroundTaskController.getController(userId, serverId).restartPendingTasks(tryAgain);
                    break;
                case "ACTION_SYNC_ALL":
                    syncAppData(userId, serverId, null, tryAgain);
                    BackgroundTaskController.getController(userId, serverId).restartPendingTasks(tryAgain);
                    break;
            }
        }
    }


    public final void syncAppData(String userId, String serverId, String appId, boolean tryAgain) {
        SyncAllDataInAppTask task = new SyncAllDataInAppTask(userId, serverId, appId, true, true);
        task.prepare().execute();
    }


    public final void syncUp(String userId, String serverId) {
        LantuController.getInstance(userId, serverId).triggerUpload();
    }


    public final String getUserId(Intent intent) {
        return intent.getStringExtra("userId");
    }

    @Override
    public int getThreadCount() {
        return 1;
    }

    @Override
    public long getIdleDelay() {
        return 2 * 60 * 1000L;
    }
}
