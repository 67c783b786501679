/*
 * Constant category name for circuit-breaker logging, held as a non-null public static string.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

/** Categories for logging */
public final class CircuitBreakerLogging {

    @NotNull
    public static final String CIRCUIT_BREAKER_CATEGORY = "CIRCUIT-BREAKER";

}
