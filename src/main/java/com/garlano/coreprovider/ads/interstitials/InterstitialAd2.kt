package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata

/**
 * Interface for interstitial ad implementation.
 */
interface InterstitialAd2 {
    /**
     * placementId is given on each load rather than at creation; results arrive through the
     * listener.
     */
    fun load3(
        activity: Activity,
        showPA: Boolean?,
        kvp: Pair<String, String>?,
        listener: InterstitialListener2,
        loadTraceSuffix: String
    )

    fun show(activity: Activity): Boolean

    fun destroy()

    /**
     * Metadata describing the load request.
     */
    val metadata: AdRequestLoadMetadata?
}
