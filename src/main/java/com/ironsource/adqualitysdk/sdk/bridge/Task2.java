package com.ironsource.adqualitysdk.sdk.bridge;

// A queued unit of the bridge's work: run() does runTask(), whose default is the task's execute().
public abstract class Task2 implements Runnable {
    @Override
    public final void run() {
        runTask();
    }

    public void runTask() {
        execute();
    }

    public void execute() {
    }
}
