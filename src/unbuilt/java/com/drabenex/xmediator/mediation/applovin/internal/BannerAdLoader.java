/*
 * Adapts the banner adapter's callback-style load to a Continuation call. load hands the
 * completion to wrapCallback, whose continuation reaches startLoad, which starts the adapter load
 * with a BannerLoadListener that later resumes it.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.drabenex.xmediator.core.utils.SafeContinuation;
import com.drabenex.xmediator.core.utils.WrapCallbackKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** Asynchronously loads Banner ads from an AppLovinBannerAd. */
public final class BannerAdLoader implements AdLoader2 {
    public final AppLovinBannerAd adapter;
    /**
     * Stays null until BannerLoadListener stores a successfully mapped ad.
     */
    public MaxBidSuccess loadedAd;

    public BannerAdLoader(AppLovinBannerAd adapter) {
        this.adapter = adapter;
    }

    @Override
    public final Object load(Continuation completion) {
        return WrapCallbackKt.wrapCallback(continuation -> startLoad(this, (SafeContinuation) continuation), completion);
    }

    /**
     * Returns Unit at once; the result arrives only when the listener resumes the continuation.
     */
    public static final Unit startLoad(BannerAdLoader loader, SafeContinuation continuation) {
        loader.adapter.load(new BannerLoadListener(loader, continuation));
        return Unit.INSTANCE;
    }
}
