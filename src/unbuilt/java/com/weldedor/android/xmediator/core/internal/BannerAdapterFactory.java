/*
 * Supplies a bid token by delegating to the given adapter's banner server-bidder method. It
 * returns whatever that call yields, including null, and keeps no state between calls.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BannerAdapterFactory implements BidTokenProvider {

    @Override
    @Nullable
    public final Object getBidToken(@NotNull ServerBidderNetwork adapter) {
        return adapter.createBannerServerBidderAdapter();
    }
}
