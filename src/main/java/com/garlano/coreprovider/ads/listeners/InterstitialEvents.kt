package com.garlano.coreprovider.ads.listeners

/**
 * Interstitial lifecycle callbacks for the app (start of a load, display, failed show).
 */
interface InterstitialEvents {
    fun onDisplayed()

    fun onLoadStart()

    fun onShowFailed()
}
