/*
 * Persists ad records with their ecpm, timed keyed entries with a retention policy, and timing
 * events, while also serving as a metrics source; saveEvent takes a Continuation, so it is a
 * suspending call.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdPersistence extends MetricsSource {

    @Nullable
    Object saveAdRecord(@NotNull String id, @NotNull String name, @NotNull AdType adType, float ecpm, @Nullable String extra, @NotNull DeviceIpResolver deviceIpResolver);

    @Nullable
    Object saveEntry(@NotNull String key, long time, @NotNull ImpressionRetention impressionRetention);

    @Nullable
    Object saveEvent(@NotNull TimingInfo timingInfo, @NotNull kotlin.coroutines.Continuation<? super kotlin.Unit> continuation);
}
