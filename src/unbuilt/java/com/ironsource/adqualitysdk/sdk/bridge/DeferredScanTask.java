/*
 * Runs the tracking step for a ScanTask later, handing its copied view list to the parent task's
 * tracker.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

public final class DeferredScanTask extends Task2 {
	public ScanTask parentTask; //NOSONAR
	public List views; //NOSONAR

	public DeferredScanTask(ScanTask parentTask, List views) {
		this.parentTask = parentTask;
		this.views = views;
	}

	@Override
	public void execute() {
		WebViewTracker.processPendingViews(parentTask.tracker, views);
	}
}
