/*
 * Forwards scheduling and cancellation of JobInfo jobs to the system JobScheduler, which exists
 * from Lollipop (API 21) and is looked up lazily from the context. On older platforms, or when the
 * lookup fails, every call does nothing.
 */
package com.tm.device2;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;

import com.tm.platform.services.JobSchedulerProxy;

public final class JobSchedulerAccess implements JobSchedulerProxy
{

    private Context context = null;
    private JobScheduler jobScheduler = null;

    JobSchedulerAccess(Context context)
    {
        this.context = context;
    }

    private JobScheduler getJobScheduler()
    {
        if ((jobScheduler == null) && (PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP))
        {
            jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        }
        return jobScheduler;
    }

    @Override
    public void cancelAll()
    {
        if (getJobScheduler() != null)
        {
            jobScheduler.cancelAll();
        }
    }

    @Override
    public void cancel(int jobId)
    {
        if (getJobScheduler() != null)
        {
            jobScheduler.cancel(jobId);
        }
    }

    @Override
    public void schedule(JobInfo job)
    {
        if (getJobScheduler() != null)
        {
            // The result code from schedule is discarded, so callers cannot learn here whether the
            // job was accepted.
            jobScheduler.schedule(job);
        }
    }

}
