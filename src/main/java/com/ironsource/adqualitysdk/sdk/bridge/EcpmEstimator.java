package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

// Holds the executor on which revenue reports are built and sent.
public final class EcpmEstimator {
    private static final EcpmEstimator instance = new EcpmEstimator();
    private final Executor executor = Executors.newSingleThreadExecutor();

    public static EcpmEstimator getInstance() {
        return instance;
    }

    public final Executor getExecutor() {
        return executor;
    }
}
