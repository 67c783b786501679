/*
 * Delivers the object built by an ArrayReportTask to that task's callback when TaskExecutor runs
 * it.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

public final class CallbackTask extends BackgroundTask {
    public ArrayReportTask task;
    public JSONObject result;

    public CallbackTask(ArrayReportTask task, JSONObject result) {
        this.task = task;
        this.result = result;
    }

    @Override // com.ironsource.adqualitysdk.sdk.bridge.BackgroundTask
    public final void execute() {
        // The task's final callback field is reused, so each array request gets exactly the
        // callback it was queued with.
        this.task.callback.onResult(this.result);
    }
}
