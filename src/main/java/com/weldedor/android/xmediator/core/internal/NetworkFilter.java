/*
 * Disables networks by name: callers set the disabled set, which may be null, then query each
 * network string.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NetworkFilter {
    boolean isNetworkDisabled(@NotNull String network);

    void setDisabledNetworks(@Nullable Set<String> networks);
}
