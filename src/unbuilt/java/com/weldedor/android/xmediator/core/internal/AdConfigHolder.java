/*
 * Wraps one non-null AppDetails value in an immutable final field.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class AdConfigHolder {
    @NotNull
    public final AppDetails config;

    public AdConfigHolder(@NotNull AppDetails config) {
        this.config = config;
    }
}
