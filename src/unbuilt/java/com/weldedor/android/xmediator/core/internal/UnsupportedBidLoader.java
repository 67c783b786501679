/*
 * Bidder adapter factory whose loadBid ignores all its arguments and returns at once.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UnsupportedBidLoader implements BidderAdapterFactory {
    @Override
    @Nullable
    public final Object loadBid(@NotNull ClientBidderNetwork clientBidderNetwork, @NotNull BidSlot bidSlot,
            @NotNull ConsentConfiguration consentConfiguration, @NotNull SuspendCallback suspendCallback) {
        // Returns an Error wrapping the UnsupportedType load error without calling the suspend
        // callback, so every caller gets a failure result.
        return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE);
    }
}
