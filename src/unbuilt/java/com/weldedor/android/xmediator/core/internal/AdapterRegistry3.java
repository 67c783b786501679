/*
 * Holds a public, non-final static map from string keys to ViewabilityConfig values, so any code
 * can replace it.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class AdapterRegistry3 {
    @NotNull
    public static Map<String, ViewabilityConfig> adapterStatuses = kotlin.collections.x0.k();
}
