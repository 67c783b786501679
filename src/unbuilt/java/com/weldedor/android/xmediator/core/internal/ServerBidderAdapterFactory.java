/*
 * Supplies the bid token for a server bidder network by returning that network's interstitial
 * server bidder adapter, for every network passed in.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ServerBidderAdapterFactory implements BidTokenProvider {
    @Override
    @Nullable
    public Object getBidToken(@NotNull ServerBidderNetwork adNetwork) {
        return adNetwork.createInterstitialServerBidderAdapter();
    }

}
