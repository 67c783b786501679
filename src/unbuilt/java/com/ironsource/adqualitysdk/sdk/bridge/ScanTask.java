/*
 * Finds candidate views below a changed view, or in the activity's window when the view is null,
 * using the tracker's target class and filters. Matches gather in the tracker's shared
 * pendingViews list, and a copy is then tracked at once or queued as a DeferredScanTask.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class ScanTask extends Task2 {
	public final WebViewTracker tracker;
	public Activity activity; //NOSONAR
	public View view;

	public ScanTask(WebViewTracker tracker, Activity activity, View view) {
		this.tracker = tracker;
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void execute() {
		// Cleared first because the list is shared between scans and still holds the previous
		// scan's views.
		WebViewTracker.getPendingViews(tracker).clear();
		WebViewTracker.scanViewHierarchy(
				activity, view,
				WebViewTracker.getWebViewClass(tracker),
				WebViewTracker.TrackingConfig.isScanChildren(WebViewTracker.getConfig(tracker)),
				WebViewTracker.TrackingConfig.getExcludedClasses(WebViewTracker.getConfig(tracker)),
				WebViewTracker.TrackingConfig.getIgnoredViews(WebViewTracker.getConfig(tracker)),
				WebViewTracker.getPendingViews(tracker));

		if (ViewUtils.matchesView(
				view,
				WebViewTracker.getWebViewClass(tracker),
				null,
				WebViewTracker.TrackingConfig.getExcludedClasses(WebViewTracker.getConfig(tracker)),
				WebViewTracker.TrackingConfig.getIgnoredViews(WebViewTracker.getConfig(tracker)))) {
			WebViewTracker.getPendingViews(tracker).add(view);
		}
		// A copy is passed on, so the next scan's clear cannot empty the list while it is being
		// processed.
		List viewsToProcess = new ArrayList(WebViewTracker.getPendingViews(tracker));

		// With layoutHook on, which is its default when the key is missing, tracking runs later
		// through TaskExecutor.executeDeferred; otherwise it runs on this thread now.
		if (WebViewTracker.TrackingConfig.isLayoutHook(WebViewTracker.getConfig(tracker))) {
			TaskExecutor.executeDeferred(new DeferredScanTask(this, viewsToProcess));
		} else {
			WebViewTracker.processPendingViews(tracker, viewsToProcess);
		}
	}
}
