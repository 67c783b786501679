/*
 * Exposes the current ad session, which may be null, and a suspending loadAd that takes a
 * Continuation.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdSource {

    @Nullable
    Session getAd();

    @Nullable
    Object loadAd(@NotNull kotlin.coroutines.Continuation<? super kotlin.Unit> continuation);
}
