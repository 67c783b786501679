package com.garlano.coreprovider.utils

import android.app.Activity
import com.google.android.gms.ads.AdActivity

/**
 * Google Mobile Ads' AdActivity; isAdActivity below also matches its subclasses.
 */
val adActivityClass: Class<*>
    /**
     * The expected class of the Activity that will be presenting the ad.
     */
    get() = AdActivity::class.java

/**
 * Determines if the activity is an AdActivity.
 * @return true if the activity is an AdActivity.
 */
fun Activity.isAdActivity(): Boolean = this is AdActivity
