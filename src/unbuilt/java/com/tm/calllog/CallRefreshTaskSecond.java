package com.tm.calllog;

/**
 * Runs one updateCalls pass on the given tracker.
 */
public final class CallRefreshTaskSecond implements Runnable {
	
	final CallTracker tracker;
	
	public CallRefreshTaskSecond(final CallTracker parent) {
		this.tracker = parent;
	}
	
    @Override
	public void run() {
		this.tracker.updateCalls();
	}
}
