/*
 * Keeps the given UuidGenerator as its Describable cache field, plus a SystemClock2 created per
 * instance.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class ComponentHolder {

    @NotNull
    public final Describable cache;

    @NotNull
    public final Clock clock = new SystemClock2();

    public ComponentHolder(@NotNull UuidGenerator uuidGenerator) {
        this.cache = uuidGenerator;
    }
}
