/*
 * Exposes one accessor that returns a non-null error report handler.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public interface DataProvider {
    @NotNull
    AdvToolsErrorReportHandler errorReportHandler();
}
