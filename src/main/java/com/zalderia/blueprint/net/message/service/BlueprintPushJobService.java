/*
 * Job scheduler entry point that runs one heartbeat for GDChannelMaintainer. onStartJob returns
 * false when there is no app context. It also returns false in host-long-session mode, where it
 * first stops the maintainer's heartbeat. Otherwise it calls the heartbeat operation and
 * subscribes to the returned Single. When that Single ends, it reports the job finished. onStopJob
 * only logs.
 */
package com.zalderia.blueprint.net.message.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.zalderia.blueprint.net.message.core.channelv2.buz.GDChannelMaintainer;
import com.zalderia.blueprint.util.ContextUtil;
import com.zalderia.blueprint.util.LogUtil;

import rx.Single;
import rx.functions.Action0;
import rx.functions.Func0;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BlueprintPushJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Returning false tells JobScheduler the job is already done, so no jobFinished call is
        // needed.
        if (ContextUtil.getContext() == null) {
            return false;
        }
        LogUtil.info("BLUEPRINT_NET", "BlueprintPushJobService.onStartJob");
        // In host-long-session mode this job runs no heartbeat of its own and stops the
        // maintainer's heartbeat.
        if (GDChannelMaintainer.shared().isUseHostLongSession()) {
            GDChannelMaintainer.shared().stopHeartbeat();
            return false;
        } else {
            Func0<Single<Boolean>> heartBeatOperation = GDChannelMaintainer.shared().getHeartBeatOperation();
            if (heartBeatOperation != null) {
                Single<Boolean> heartBeatSingle = heartBeatOperation.call();
                // doAfterTerminate runs after both success and error, so jobFinished is reached
                // either way. false asks the system not to reschedule.
                heartBeatSingle.doAfterTerminate(new Action0() {
                    @Override
                    public void call() {
                        BlueprintPushJobService.this.jobFinished(params, false);
                        LogUtil.info("BLUEPRINT_NET", "BlueprintPushJobService.onStopJob");
                    }
                }).subscribe();
                // true keeps the job open until jobFinished is called from the callback above.
                return true;
            }
        }
        // Reached when the maintainer has no heartbeat operation registered.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        LogUtil.info("BLUEPRINT_NET", "BlueprintPushJobService.onStopJob");
        // false means an early stop does not reschedule the job. The heartbeat subscription is not
        // cancelled here.
        return false;
    }
}
