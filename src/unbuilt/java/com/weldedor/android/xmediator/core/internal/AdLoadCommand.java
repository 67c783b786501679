/*
 * Wraps one ad registration as a start/stop command around a LoadedAdObjectRegistry. start hands
 * the placement, ad unit id and ad type to the registry. stop passes only the placement, so the
 * registry has to find the entry to remove from the placement alone.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

import org.jetbrains.annotations.NotNull;

public final class AdLoadCommand implements Startable {
    @NotNull
    public final String placement;

    @NotNull
    public final String adUnitId;

    @NotNull
    public final AdType adType;

    @NotNull
    public final LoadedAdObjectRegistry loader;

    public AdLoadCommand(@NotNull String placement, @NotNull String adUnitId, @NotNull AdType adType, @NotNull LoadedAdObjectRegistry loader) {
        this.placement = placement;
        this.adUnitId = adUnitId;
        this.adType = adType;
        this.loader = loader;
    }

    @Override
    public void start() {
        // Every field is final, so repeated start calls pass the same three values each time.
        loader.addAdObject(placement, adUnitId, adType);
    }

    @Override
    public void stop() {
        // The ad unit id and ad type given to start are not passed here.
        loader.removeAdObject(placement);
    }

}
