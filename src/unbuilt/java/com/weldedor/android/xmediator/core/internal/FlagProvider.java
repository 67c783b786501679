/*
 * Offers a predicate that reports whether ServiceLocator is initialized; the check runs on each
 * invocation rather than at construction, and the int argument is not used.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class FlagProvider {

    public static final boolean checkInitialized() {
        return ServiceLocator.isInitialized();
    }

    @NotNull
    public final kotlin.jvm.functions.Function0 predicate;

    public FlagProvider(int i) {
        this.predicate = FlagProvider::checkInitialized;
    }
}
