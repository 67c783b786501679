package com.garlano.coreprovider.ads.interstitials

import android.app.Activity

import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener

/**
 * Implementations report load results through the listener and forward paid events to the
 * paid-event listener.
 */
abstract class InterstitialBase {
    enum class Origin {
        None,
        Zapping,
        Timer
    }

    /**
     * Every instance starts as None; the load, show and destroy code here never changes it.
     */
    var origin: Origin = Origin.None

    /**
     *  This is to load the interstitial ad and then give feedback to the listeners
     *  [paidEventListener] paid event analytics
     */
    abstract fun load(
        activity: Activity,
        forChildren: Boolean,
        listener: InterstitialListener,
        paidEventListener: AdsPaidEventListener,
    )

    /**
     *  This is to show the interstitial ad already loaded
     */
    abstract fun show(activity: Activity): Boolean

    /**
     *  This is to release the ad and its resources
     */
    abstract fun destroy()
}
