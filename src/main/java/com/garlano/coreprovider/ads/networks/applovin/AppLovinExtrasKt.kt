/*
 * Attaches muted-audio AppLovin extras to an AdMob request builder. The same bundle is added under
 * both ApplovinAdapter and AppLovinMediationAdapter, so whichever of these adapter classes serves
 * the request receives it.
 */
package com.garlano.coreprovider.ads.networks.applovin

import com.applovin.mediation.AppLovinExtras
import com.applovin.mediation.ApplovinAdapter
import com.google.ads.mediation.applovin.AppLovinMediationAdapter
import com.google.android.gms.ads.AdRequest

fun AppLovinAdNetwork.addNetworkExtras(adRequest: AdRequest.Builder) {
    // Applovin-related
    val appLovinExtras = AppLovinExtras.Builder().setMuteAudio(true).build()
    adRequest.addNetworkExtrasBundle(ApplovinAdapter::class.java, appLovinExtras)
    adRequest.addNetworkExtrasBundle(AppLovinMediationAdapter::class.java, appLovinExtras)
}
