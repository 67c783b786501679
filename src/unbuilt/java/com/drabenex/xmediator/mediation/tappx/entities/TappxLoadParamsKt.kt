/*
 * Builds a Tappx AdRequest from validated load params, setting the test flag, SDK type tag and
 * optional endpoint. It also calls applyConsent with the stored consent and a
 * SharedPreferencesProvider for the application context.
 */
package com.drabenex.xmediator.mediation.tappx.entities

import android.content.Context
import com.drabenex.xmediator.mediation.tappx.utils.SharedPreferencesProvider
import com.drabenex.xmediator.mediation.tappx.utils.applyConsent
import com.tappx.sdk.android.AdRequest

internal fun TappxLoadParams.createAdRequest(applicationContext: Context): AdRequest {
    return AdRequest().also {
        it.useTestAds(test)
        it.sdkType("weldedor_android")
        it.setEndpoint(endpoint)
        applyConsent(
            applicationContext = applicationContext,
            consent = consent,
            sharedPreferencesProvider = SharedPreferencesProvider(applicationContext),
        )
    }
}
