/*
 * Bridges the P3Crowd SDK to the consent partner lifecycle: starting runs SDK initialization and
 * hands its Boolean outcome to test, while stopping calls the SDK's stop with the given context.
 */
package com.ixdatra.adapters.p3crowd

import android.content.Context
import com.ixdatra.IxdatraLog
import com.ixdatra.extensions.resumeIfActive
import com.ixdatra.partners.ConsentPartnerAdapter
import com.ixdatra.partners.extensions.test
import kotlinx.coroutines.suspendCancellableCoroutine
import sdk.network.CrowdSDK

class CrowdAdapter : ConsentPartnerAdapter("p3crowd", "P3Crowd", "1.6.0.0") {
    override val consentConfig: CrowdConsent = CrowdConsent

    /**
     * Suspends, cancellably, until one init callback fires; the success callback yields true and
     * the failure callback yields false.
     */
    private suspend fun initializeSdk(context: Context): Boolean = suspendCancellableCoroutine { continuation ->
        CrowdSDK.init(context.applicationContext, {
            IxdatraLog.v("P3Crowd SDK has been initialized successfully: $it")
            continuation.resumeIfActive(true)
        }, {
            IxdatraLog.v("P3Crowd SDK could not be initialized", it)
            continuation.resumeIfActive(false)
        })
    }

    /**
     * Initialization happens on start here, not in a separate initialize step.
     */
    override suspend fun onStart(context: Context) {
        test(initializeSdk(context))
    }

    override suspend fun onStop(context: Context) {
        CrowdSDK.stop(context)
    }
}
