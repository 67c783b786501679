/*
 * Adapts MaxInterstitialHandler's callback-style load to a Continuation call. load passes the
 * completion to wrapCallback, whose continuation reaches startLoad. startLoad hands an
 * InterstitialLoadListener to the handler's initialize method, and that listener's callbacks
 * resume the continuation.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.drabenex.xmediator.core.utils.SafeContinuation;
import com.drabenex.xmediator.core.utils.WrapCallbackKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** Asynchronously loads Interstitial ads from a MaxInterstitialHandler. */
public final class InterstitialAdLoader implements AdLoader2 {
    public final MaxInterstitialHandler adapter;
    /**
     * Null until InterstitialLoadListener stores a successfully mapped ad.
     */
    public MaxBidSuccess loadedAd;

    public InterstitialAdLoader(MaxInterstitialHandler adapter) {
        this.adapter = adapter;
    }

    @Override
    public final Object load(Continuation completion) {
        return WrapCallbackKt.wrapCallback(continuation -> startLoad(this, (SafeContinuation) continuation), completion);
    }

    /**
     * Unlike the banner and rewarded loaders, this one goes through initialize, not a load method;
     * it returns Unit before any result exists.
     */
    public static final Unit startLoad(InterstitialAdLoader loader, SafeContinuation continuation) {
        loader.adapter.initialize(new InterstitialLoadListener(loader, continuation));
        return Unit.INSTANCE;
    }
}
