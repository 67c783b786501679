/*
 * Builds job requests that run NetPerformJobService and schedules them through the registered
 * JobSchedulerProxy; its own start and stop callbacks do nothing.
 */
package com.tm.task;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.ComponentName;

import com.tm.config.CoreMediator;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.JobSchedulerProxy;
import com.ixvoza.netperform.runtime.NetPerformJobService;

public abstract class TaskJobService implements NetPerformJobService.JobServiceListener {

    public static JobInfo.Builder createJobBuilder(int jobId) {
        // The component is built from the application context held by CoreMediator.
        ComponentName cn = new ComponentName(CoreMediator.instance.appContext, NetPerformJobService.class);
        return new JobInfo.Builder(jobId, cn);
    }

    public static void scheduleJob(JobInfo jobInfo) {
        JobSchedulerProxy jobSchedulerProxy = PlatformRegistry.network();
        // Cancelling the same id first lets the new JobInfo replace any pending job with that id.
        jobSchedulerProxy.cancel(jobInfo.getId());
        jobSchedulerProxy.schedule(jobInfo);
    }

    @Override
    public void onStartJob(JobParameters params) {
        // do nothing
    }

    @Override
    public void onStopJob(JobParameters params) {
        // do nothing
    }
}
