package com.ironsource.adqualitysdk.sdk.bridge;

// A unit of the bridge's work handed to a handler or executor: run() does the task's execute().
public abstract class Task3 implements Runnable {
    @Override
    public void run() {
        execute();
    }

    public void execute() {
    }
}
