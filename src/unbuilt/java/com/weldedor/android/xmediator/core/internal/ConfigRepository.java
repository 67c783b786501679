/*
 * Declares a suspending config fetch that completes with Either an AdError2 or an AdPromise for a
 * ConfigRequest, plus a one-string report call.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.core.Either;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConfigRepository {
    @Nullable
    Object fetchResult(@NotNull ConfigRequest request, @NotNull Continuation<? super Either<? extends AdError2, ? extends AdPromise>> continuation);

    void report(@NotNull String str);
}
