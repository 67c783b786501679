/*
 * Receives CloudX setup results and only logs them with Timber: a debug line on success, and an
 * error with code and message on failure.
 */
package com.garlano.coreprovider.ads.network

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXInitializationListener
import io.cloudx.sdk.CloudXSdkConfiguration
import timber.log.Timber

class CloudXInitListener : CloudXInitializationListener {
    override fun onInitialized(configuration: CloudXSdkConfiguration) {
        Timber.d("CloudX initialized")
    }

    override fun onInitializationFailed(cloudXError: CloudXError) {
        Timber.e("CloudX init failed: ${cloudXError.code} ${cloudXError.message}")
    }
}
