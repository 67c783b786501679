/*
 * Delivers the object built by a ReportSendTask to that task's callback when TaskExecutor runs it.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

public final class NotifyTask extends BackgroundTask {
    public ReportSendTask task;
    public JSONObject result;

    public NotifyTask(ReportSendTask task, JSONObject result) {
        this.task = task;
        this.result = result;
    }

    @Override // com.ironsource.adqualitysdk.sdk.bridge.BackgroundTask
    public final void execute() {
        this.task.callback.onResult(this.result);
    }
}
