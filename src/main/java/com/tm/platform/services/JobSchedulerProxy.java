/*
 * Declares job operations: scheduling a JobInfo, cancelling one job id, or cancelling all jobs.
 */
package com.tm.platform.services;

import android.app.job.JobInfo;

public interface JobSchedulerProxy {
    void cancel(int jobId);

    void schedule(JobInfo job);

    void cancelAll();
}
