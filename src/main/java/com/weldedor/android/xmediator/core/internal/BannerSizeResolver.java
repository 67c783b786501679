/*
 * Maps an optional integer, possibly null, to a Banner.Size that must not be null.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.Banner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BannerSizeResolver {
    @NotNull
    Banner.Size resolveSize(@Nullable Integer num);
}
