/*
 * Single-method handler that takes a batch event and returns a nullable result.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ActionHandler2 {
    @Nullable
    kotlin.h0 handle(@NotNull BatchEvent2 event);
}
