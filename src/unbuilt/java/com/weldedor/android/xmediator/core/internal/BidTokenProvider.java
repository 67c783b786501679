/*
 * Declares a lookup that returns an optional bid token object for a given server bidder network.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BidTokenProvider {
    @Nullable
    Object getBidToken(@NotNull ServerBidderNetwork provider);
}
