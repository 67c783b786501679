package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.interstitial.InterstitialAd
import kotlinx.coroutines.withContext

internal suspend fun EcpmOwner.notifyInterstitialEcpmLoaded(interstitial: InterstitialAd) {
    // The estimate runs on the dispatcher returned by c1.a() rather than the caller's context.
    val ecpmValue: CalculatedEcpm? = withContext(kotlinx.coroutines.c1.a()) {
        estimator.estimateInterstitial(interstitial)
    }

    // A null estimate still reports the load, just with a null eCPM.
    notifyLoaded(interstitial.responseInfo, loadListener, ecpmValue?.ecpm)
}
