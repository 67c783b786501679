/*
 * Declares a suspending step that takes an ImpressionMetricsRequest and an EvaluationContext and
 * delivers a ThresholdValue2 through the continuation.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ResponseProcessor {
    @Nullable
    Object process(@NotNull ImpressionMetricsRequest impressionMetricsRequest, @NotNull EvaluationContext evaluationContext, @NotNull Continuation<? super ThresholdValue2> continuation);
}
