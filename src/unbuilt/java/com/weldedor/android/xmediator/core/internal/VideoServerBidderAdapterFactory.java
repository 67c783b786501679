/*
 * Implements BidTokenProvider by returning whatever the network's createVideoServerBidderAdapter
 * produces, with no caching or checks of its own.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VideoServerBidderAdapterFactory implements BidTokenProvider {
    @Override
    @Nullable
    public final Object getBidToken(@NotNull final ServerBidderNetwork serverBidderNetwork) {
        return serverBidderNetwork.createVideoServerBidderAdapter();
    }
}
