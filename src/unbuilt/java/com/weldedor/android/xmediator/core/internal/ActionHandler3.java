/*
 * Takes an ad request configuration and a callback and returns a nullable result whose meaning is
 * left to implementers.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ActionHandler3 {

    @Nullable
    Object handle(@NotNull AdRequestConfig adRequestConfig, @NotNull ActionCallback callback);
}
