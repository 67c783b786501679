package com.garlano.coreprovider.ads.appopen

import android.app.Activity
import android.app.Application
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener

/**
 * One ad network's app open ad. The wrapper puts networkName into the name of its first-load
 * performance trace.
 */
abstract class AppOpenAdBase(
    val networkName: String,
    val adUnitId: String
) {
    /**
     * Preloads an appopen ad
     *
     * @param arePersonalizedAdsDisabled When true, an ad that does not include targeting based on previous user history will be requested.
     */
    abstract fun load(application: Application, arePersonalizedAdsDisabled: Boolean, loadListener: AppOpenAdLoadListener, paidEventListener: AdsPaidEventListener)

    /**
     * Return true if it was able to show an App Open ad
     */
    abstract fun show(activity: Activity, showListener: AppOpenAdShowListener): Boolean

    /**
     * The wrapper also applies its own four-hour age limit on top of this.
     */
    abstract fun isAdAvailable(): Boolean
}
