/*
 * Handles a config result: it updates the config manager with the JSON, then has AdQualityImpl
 * apply it along with an ErrorReportTask that later runs the stored task.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

public class ErrorRequestCallback implements ConfigRequest.ResultCallback {

    public final Task3 task;
    public final AdQualityImpl outer;


    public ErrorRequestCallback(AdQualityImpl adQualityImpl, Task3 task) {
        outer = adQualityImpl;
        this.task = task;
    }

    @Override
    public void onResult(JSONObject jSONObject) {
        AdQualityImpl.getConfigManager(outer).update(jSONObject);
        AdQualityImpl.applyConfig(outer, jSONObject, new ErrorReportTask(this));
    }

}
