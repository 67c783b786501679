/*
 * Receives the Smaato SDK's initialization result and only logs it: success at debug level,
 * failure at warning level with the SDK's error text.
 */
package com.garlano.coreprovider.ads.networks.smaato

import com.smaato.sdk.core.SmaatoSdk
import timber.log.Timber

class SmaatoInitListener : SmaatoSdk.SmaatoSdkInitialisationListener {

    override fun onInitialisationSuccess() {
        Timber.d("Smaato Network initialization succeeded")
    }

    override fun onInitialisationFailure(error: String) {
        Timber.w("Smaato Network initialization failed ($error)")
    }
}
