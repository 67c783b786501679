/*
 * When requestEnabled is set, the event source runs a ConfigFetchTask for the callback's context
 * once it is ready; otherwise run does nothing.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class AdRequestTask extends Task3 {
    public final AdCallback2 callback;

    public AdRequestTask(AdCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        AdCallback2 adCallback = this.callback;
        if (adCallback.requestEnabled) {
            SdkConfig.getEventSource(adCallback.sdkConfig)
                    .runWhenReady(this.callback.context, new ConfigFetchTask(this));
        }
    }
}
