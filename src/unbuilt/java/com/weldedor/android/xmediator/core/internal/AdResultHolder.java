/*
 * Pairs adapter info with an optional failure. Both fields are set once in the constructor and are
 * final afterwards; only the failure may be null.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdResultHolder {

    @NotNull
    public final AdapterInfo adapterInfo;

    @Nullable
    public final AdFailure failure;

    public AdResultHolder(@NotNull AdapterInfo adapterInfo, @Nullable AdFailure failure) {
        this.adapterInfo = adapterInfo;
        this.failure = failure;
    }
}
