/*
 * Declares a factory that turns an ImpressionMetricsRequest into a ThresholdValue2.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public interface RequestFactory {
    @NotNull
    ThresholdValue2 createRequest(@NotNull ImpressionMetricsRequest request);
}
