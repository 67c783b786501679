/*
 * Queued task whose run hands the wrapped BaseSession to TaskExecutor.execute.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class Dispatch extends QueuedTask {

    public BaseSession task;

    public Dispatch(BaseSession task) {
        this.task = task;
    }

    @Override
    public final void run() {
        TaskExecutor.execute(task);
    }
}
