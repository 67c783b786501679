/*
 * Receives the result of loading an app-open ad: either the loaded AppOpenAdBase or an error with
 * no details.
 */
package com.garlano.coreprovider.ads.appopen

interface AppOpenAdLoadListener {
    fun onLoadSuccess(appOpenAdBase: AppOpenAdBase)
    fun onLoadError()
}
