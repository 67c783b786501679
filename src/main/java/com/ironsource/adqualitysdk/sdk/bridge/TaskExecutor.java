package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// The bridge's background thread: post() runs callbacks in order, schedule() queues lifecycle work.
public final class TaskExecutor {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TaskExecutor() {
    }

    public static void post(Runnable task) {
        executor.execute(task);
    }

    public static void schedule(Runnable task) {
        executor.execute(task);
    }
}
