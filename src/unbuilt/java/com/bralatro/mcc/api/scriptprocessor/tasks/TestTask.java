/*
 * Base for tests that run on their own thread. run records a monotonic start time and a time-sync
 * value, then hands over to the subclass's doTask. cancel is the shared way to stop a task: it
 * marks the task cancelled once and calls the subclass's cancelTask.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks;

import android.os.SystemClock;

import com.bralatro.mcc.api.scriptprocessor.parser.BaseTest;
import com.bralatro.timesyncapi.TimeSync;

public abstract class TestTask extends Thread {
    public BaseTest test = null;
    public TestTaskListener listener = null;
    public boolean cancelled = false;
    public long startTime = 0;

    public static final String[] ERROR_CODES = new String[] {"NO_ERROR", "FILE_NOT_FOUND", "NETWORK_ERROR", "INTERNAL_ERROR", "NETWORK_TIMEOUT", "NOT_EXECUTED", "NO_CONNECTION", "UNKNOWN_URL", "DNS_IP_ERROR", "DNS_TIMEOUT", "DNS_QUERY_ERROR", "DNS_ERROR"};
    public static final String[] ERROR_DESCRIPTIONS = {"None", "File not found", "Network connection error", "Internal error", "Network timeout", "Not Executed"};

    //Time Sync
    public long syncTime = 0;

    public boolean postProgressUpdates = false;

    public TestTask(BaseTest test, TestTaskListener listener) {
        this.test = test;
        this.listener = listener;
    }

    public abstract void doTask();

    public abstract void cancelTask();

    /**
     * Synchronized and guarded by the flag, so cancelTask runs at most once however many threads
     * call cancel, until run clears the flag again.
     */
    public final synchronized void cancel() {
        if (isCancelled()) {
            return;
        }

        cancelled = true;

        cancelTask();
    }

    public final BaseTest getTest() {
        return test;
    }

    public final TestTaskListener getListener() {
        return listener;
    }

    /**
     * Milliseconds since run began, taken from the monotonic elapsedRealtime clock. Returns 0
     * before run has set startTime.
     */
    public final long getDuration() {
        if (startTime > 0) {
            return SystemClock.elapsedRealtime() - startTime;
        }
        return 0;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public boolean getPostProgressUpdates() {
        return postProgressUpdates;
    }

    public void setPostProgressUpdates(boolean postProgressUpdates) {
        this.postProgressUpdates = postProgressUpdates;
    }

    @Override
    public final void run() {
        // The flag is cleared here, so isCancelled only reflects cancels made after the task has
        // started running.
        cancelled = false;
        startTime = SystemClock.elapsedRealtime();

        //Time Sync
        syncTime = TimeSync.getTime();

        doTask();
    }
}
