/*
 * Builds an AdDispatcher for one ad SDK and placement, from an event tracker, placement settings
 * and an optional banner size.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.Banner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BannerFactory {

    @NotNull
    AdDispatcher createBanner(@NotNull String adSdk, @NotNull String placement, @NotNull ViewerEventTracker eventTracker, @Nullable Banner.Size size, @NotNull AdPlacement settings);
}
