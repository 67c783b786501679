package com.drabenex.xmediator.mediation.applovin.internal;

import kotlin.coroutines.Continuation;

/**
 * Helper interface for asynchronously loading a specific ad type.
 *
 * @see BannerAdLoader
 * @see InterstitialAdLoader
 * @see RewardedAdLoader
 */
public interface AdLoader2 {
    /**
     * Kotlin suspend form: the return value is the result or the coroutine suspension marker, and
     * the result may arrive later through completion.
     */
    Object load(Continuation completion);

}
