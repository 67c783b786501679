/*
 * Bidder adapter factory that delegates to the network's createVideoBidderAdapter. It passes a
 * BidderConfiguration built from the bid slot and consent configuration together with the same
 * continuation, so both the result and any suspension come straight from the network.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration;
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot;
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork;
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VideoBidderAdapterFactory implements BidderAdapterFactory {
    @Override
    @Nullable
    public final Object createAdapter(@NotNull ClientBidderNetwork clientBidderNetwork, @NotNull BidSlot bidSlot, @NotNull ConsentConfiguration consentConfiguration, @NotNull BidderAdapterContinuation continuation) {
        return clientBidderNetwork.createVideoBidderAdapter(new BidderConfiguration(bidSlot, consentConfiguration), continuation);
    }
}
