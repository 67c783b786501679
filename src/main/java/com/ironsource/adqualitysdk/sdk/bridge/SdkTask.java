package com.ironsource.adqualitysdk.sdk.bridge;

// A queued unit of the report sender's work.
public abstract class SdkTask implements Runnable {
    @Override
    public final void run() {
        runTask();
    }

    public abstract void runTask();
}
