/*
 * Bidder adapter factory that refuses every request. It ignores all its arguments and returns an
 * Either.Error holding AdapterLoadError.UnsupportedType at once, without suspending, so callers
 * always get that error and never an adapter.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UnsupportedBidderAdapterFactory implements BidderAdapterFactory {
    @Override
    @Nullable
    public final Object createAdapter(@NotNull ClientBidderNetwork clientBidderNetwork, @NotNull BidSlot bidSlot, @NotNull ConsentConfiguration consentConfiguration, @NotNull BidderAdapterContinuation continuation) {
        return new Either.Error(AdapterLoadError.UnsupportedType.INSTANCE);
    }
}
