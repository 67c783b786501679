/*
 * Bundles eight collaborators into one immutable object: settings, a configuration factory, a
 * clock, a configuration holder, the placement and its id, a load event handler and a waterfall
 * request factory. The constructor only assigns fields, so keeping placementId consistent with
 * placement is up to the caller.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class AdContext {
    @NotNull
    public final AdSettings settings;
    @NotNull
    public final AdConfigFactory configFactory;
    @NotNull
    public final Clock clock;
    @NotNull
    public final ConfigHolder2 configHolder;
    @NotNull
    public final String placementId;
    @NotNull
    public final AdPlacement placement;
    @NotNull
    public final LoadEventHandler loadEventHandler;
    @NotNull
    public final WaterfallRequestFactory waterfallRequestFactory;

    public AdContext(@NotNull AdSettings settings, @NotNull AdConfigFactory configFactory, @NotNull Clock clock, @NotNull ConfigHolder2 configHolder, @NotNull String placementId, @NotNull AdPlacement placement, @NotNull LoadEventHandler loadEventHandler, @NotNull WaterfallRequestFactory waterfallRequestFactory) {
        this.settings = settings;
        this.configFactory = configFactory;
        this.clock = clock;
        this.configHolder = configHolder;
        this.placementId = placementId;
        this.placement = placement;
        this.loadEventHandler = loadEventHandler;
        this.waterfallRequestFactory = waterfallRequestFactory;
    }
}
