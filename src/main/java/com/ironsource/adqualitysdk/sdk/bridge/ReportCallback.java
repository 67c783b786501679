/*
 * Turns each string result into a DeferredReportTask bound to the same SdkStartTask and hands it
 * to TaskExecutor.post.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public class ReportCallback implements StringCallback {
    public final SdkStartTask startTask;

    public ReportCallback(SdkStartTask startTask) {
        this.startTask = startTask;
    }

    @Override
    public void onResult(String payload) {
        TaskExecutor.post(new DeferredReportTask(this, payload));
    }
}
