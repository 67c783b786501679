package com.ixdatra.adapters.draderia

import android.content.Context
import com.ixdatra.models.Extras
import com.ixdatra.partners.ConsentPartnerAdapter
import com.ixdatra.partners.extensions.test
import io.draderia.sdk.Draderia
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class DraderiaAdapter : ConsentPartnerAdapter("draderia", "Draderia", "1.1.3.0") {
    override val consentConfig: DraderiaConsent = DraderiaConsent

    /**
     * Not cancellable: suspends until Draderia calls back, and the callback's Boolean is the
     * result. A second callback would throw, as a continuation resumes only once.
     */
    private suspend fun initializeSdk(context: Context): Boolean = suspendCoroutine { continuation ->
        Draderia.initialize(context, continuation::resume)
    }

    override suspend fun onClearUserData(context: Context) {
        Draderia.clearData()
    }

    override suspend fun onInitialize(context: Context, extras: Extras) {
        test(initializeSdk(context))
    }

    override suspend fun onStart(context: Context) {
        Draderia.start()
    }

    override suspend fun onStop(context: Context) {
        Draderia.stop()
    }
}
