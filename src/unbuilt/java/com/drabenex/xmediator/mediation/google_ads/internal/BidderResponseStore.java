/*
 * Process-wide singleton store of bidder adapter responses keyed by string, passing every
 * operation to an in-memory store.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse;

public final class BidderResponseStore implements AdResultStore<BidderAdapterResponse> {
    public static final BidderResponseStore INSTANCE = new BidderResponseStore();

    public final InMemoryAdResultStore store = new InMemoryAdResultStore<>();

    @Override
    public boolean remove(String str) {
        return this.store.remove(str);
    }

    @Override
    public BidderAdapterResponse get(String str) {
        // The cast relies on put being the only way in, and put accepts only
        // BidderAdapterResponse.
        return (BidderAdapterResponse) this.store.get(str);
    }

    @Override
    public void put(BidderAdapterResponse bidderAdapterResponse, String str) {
        this.store.put(bidderAdapterResponse, str);
    }
}
