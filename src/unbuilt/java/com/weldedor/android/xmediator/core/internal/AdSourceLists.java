/*
 * Pairs a list of server bid results with a list of client bid results; the constructor stores
 * both lists as the same references it was given.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class AdSourceLists {
    @NotNull
    public final List<ServerBidResult> waterfalls;

    @NotNull
    public final List<ClientBidResult> adSources;

    public AdSourceLists(@NotNull List<ServerBidResult> waterfalls, @NotNull List<ClientBidResult> adSources) {
        this.waterfalls = waterfalls;
        this.adSources = adSources;
    }

}
