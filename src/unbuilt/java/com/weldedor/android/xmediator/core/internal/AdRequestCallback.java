/*
 * Declares three callbacks: onAdded and onRemoved receive a load-failure event, while
 * handleRequest receives a load-success event and returns Unit or null.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdRequestCallback {
    void onAdded(@NotNull AdEvent2.LoadFailure request);
    @Nullable
    Unit handleRequest(@NotNull AdEvent2.LoadSuccess result);
    void onRemoved(@NotNull AdEvent2.LoadFailure request);
}
