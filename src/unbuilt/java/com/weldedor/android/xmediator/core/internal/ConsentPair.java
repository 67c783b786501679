/*
 * Bundles a report context and an error report store into one object, exposing them as the final
 * fields provider and registry.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class ConsentPair {

    @NotNull
    public final ReportContext provider;

    @NotNull
    public final ObserverRegistry registry;

    public ConsentPair(@NotNull ReportContext reportContext, @NotNull ErrorReportStore errorReportStore) {
        this.provider = reportContext;
        this.registry = errorReportStore;
    }
}
