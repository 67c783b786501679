/*
 * Delivers a fetched config string to its callback when TaskExecutor runs it; ReportUploadTask
 * posts it after storing the value.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class ResultTask extends Task2 {

    public ResultCallback callback;
    public String result;

    public ResultTask(ResultCallback callback, String key, String result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void runTask() {
        this.callback.onResult(this.result);
    }
}
