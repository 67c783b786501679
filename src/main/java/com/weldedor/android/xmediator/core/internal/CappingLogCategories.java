/*
 * Constant category names for log output, one for capping messages and one for capping metrics.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class CappingLogCategories {
    @NotNull
    public static final String logCategory = "CAPPING";
    @NotNull
    public static final String metricsLogCategory = "CAPPING-METRICS";
}
