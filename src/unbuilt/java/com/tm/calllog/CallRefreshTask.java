package com.tm.calllog;

/**
 * Runs one updateCalls pass on the given tracker.
 */
public final class CallRefreshTask implements Runnable {

    final CallTracker tracker;

    public CallRefreshTask(final CallTracker parent) {
        tracker = parent;
    }

    @Override
    public void run() {
        tracker.updateCalls();
    }
}
