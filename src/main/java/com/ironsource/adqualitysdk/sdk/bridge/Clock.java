package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Clock {
    private static final ExecutorService network = Executors.newSingleThreadExecutor();

    private Clock() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static void runAsync(Runnable task) {
        network.execute(task);
    }

    // The served config is enciphered with the SDK's key, which the first commit does not hold: no decoding
    // here. The caller's catch is where a config read ends.
    public static String decode(String seed, String key, String first, String second) {
        throw new IllegalStateException("config key stripped");
    }
}
