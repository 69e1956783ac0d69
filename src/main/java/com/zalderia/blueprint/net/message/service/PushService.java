/*
 * Started service that runs one GDChannelMaintainer heartbeat per start command while holding a
 * partial wake lock. The lock is acquired when the heartbeat Single is subscribed and released
 * after it ends. onBind throws, so this service can only be started, not bound.
 */
package com.zalderia.blueprint.net.message.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.zalderia.blueprint.net.message.core.channelv2.buz.GDChannelMaintainer;
import com.zalderia.blueprint.util.LogUtil;

import rx.Single;
import rx.functions.Action0;
import rx.functions.Func0;

public class PushService extends Service {


    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.info("BLUEPRINT_NET", "PushService.onStartCommand");
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Each start command creates a new lock. If no heartbeat operation is registered, the lock
        // is never acquired.
        final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "blueprint:push");
        Func0<Single<Boolean>> heartBeatOperation = GDChannelMaintainer.shared().getHeartBeatOperation();
        if (heartBeatOperation != null) {
            Single<Boolean> heartBeatSingle = heartBeatOperation.call();
            //心跳执行期间持有唤醒锁,最多60s
            heartBeatSingle.doOnSubscribe(new Action0() {
                @Override
                public void call() {
                    wakeLock.acquire(60000);
                }
            }).doAfterTerminate(new Action0() {
                @Override
                public void call() {
                    // A timed acquire may already have expired, and releasing an unheld wake lock
                    // throws, so isHeld guards the release.
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
            }).subscribe();
        }

        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed unless a new start arrives.
        return START_NOT_STICKY;
    }

}
