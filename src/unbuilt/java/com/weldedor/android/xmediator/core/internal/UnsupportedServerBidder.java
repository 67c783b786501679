/*
 * Answers every bid-token request with an Either.Error holding AdapterLoadError.UnsupportedType,
 * without suspending or looking at the network passed in.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UnsupportedServerBidder implements BidTokenProvider {

    @Override
    @Nullable
    public final Object getBidToken(@NotNull ServerBidderNetwork serverBidderNetwork) {
        return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE);
    }
}
