/*
 * Takes an initialization request and a continuation, and returns a nullable Object in
 * continuation-passing style.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RequestHandler {
    @Nullable
    Object handle(@NotNull InitializationRequest request, @NotNull RequestHandlingContinuation context);
}
