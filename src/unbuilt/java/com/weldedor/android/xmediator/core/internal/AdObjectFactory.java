/*
 * Factory interface whose create5 builds a non-null GlobalStatsReport from its Params.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public interface AdObjectFactory {
    @NotNull
    GlobalStatsReport create5(@NotNull GlobalStatsReport.Params params);
}
