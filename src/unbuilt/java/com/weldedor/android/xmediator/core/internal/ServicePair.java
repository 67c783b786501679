/*
 * Keeps a report context and an observer registry together. The constructor takes the default
 * registry class, but the field is typed as the ObserverRegistry interface.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class ServicePair {

    @NotNull
    public final ReportContext primary;

    @NotNull
    public final ObserverRegistry secondary;

    public ServicePair(@NotNull ReportContext primary, @NotNull DefaultObserverRegistry secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
