package com.ironsource.adqualitysdk.sdk.bridge;

// Told by SdkCore when its start has finished: the start task's SDK is initialised then.
public final class StartCallback implements Finishable {
    private final SdkStartTask startTask;

    public StartCallback(SdkStartTask startTask) {
        this.startTask = startTask;
    }

    @Override
    public final void onFinish() {
        SdkConfig.notifyInitSuccess(startTask.sdkConfig);
    }
}
