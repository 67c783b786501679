/*
 * Global, reassignable map of adapter ad spaces by string key; it starts as a read-only empty map.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class AdapterRegistry {

    @NotNull
    public static Map<String, AdapterAdSpace> adapters = kotlin.collections.MapsKt.emptyMap();
}
