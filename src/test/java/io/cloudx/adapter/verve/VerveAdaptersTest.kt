package io.cloudx.adapter.verve

import android.app.Activity
import android.os.Bundle
import com.garlano.testing.runUntil
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasListener
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterInitListener
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams
import io.cloudx.sdk.internal.CXLogger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VerveAdaptersTest {

    @Test
    fun aVerveInterstitialLoadsOnlyOnAStartedSdkWithABidPayloadAndTheNetworksNoFillIsReportedAndTheBidTokenFollowsTheStart() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val logger = CXLogger.forComponent("VerveTest")
        val results = mutableListOf<String>()
        val bidExtras = object : CloudXAdapterBidExtrasListener {
            override fun onExtrasProvided(extras: Map<String, String>) { results += "extras ${extras.keys}" }
            override fun onExtrasProvided(extras: Bundle) { results += "extras ${extras.keySet()}" }
            override fun onExtrasProvisionFailed(error: CloudXError) { results += "extras ${error.code}" }
        }
        fun provideExtras() = BidRequestExtrasProvider.provideExtras(
            CloudXAdapterBidExtrasParams(activity, "unit", CloudXAdFormat.INTERSTITIAL, Bundle(), bidExtras, logger),
        )
        val listener = object : CloudXInterstitialAdapterListener {
            override fun onAdLoaded(extraInfo: Bundle?) { results += "loaded" }
            override fun onAdError(error: CloudXError, extraInfo: Bundle?) { results += error.code.name }
            override fun onAdDisplayed(extraInfo: Bundle?) {}
            override fun onAdImpression(extraInfo: Bundle?) {}
            override fun onAdHidden(extraInfo: Bundle?) {}
            override fun onAdClicked(extraInfo: Bundle?) {}
        }
        fun load(adm: String) = InterstitialFactory.create(
            CloudXInterstitialAdapterParams(activity, "unit", adm, Bundle(), emptyMap(), listener, logger),
        ).load(CloudXAdapterLoadParams(null))

        load("<markup/>")
        provideExtras()
        Initializer.initialize(CloudXAdapterInitParams(activity, Bundle().apply { putString("app_token", "token-1") }, object : CloudXAdapterInitListener {
            override fun onInitialized() { results += "started" }
            override fun onInitializationFailed(error: CloudXError) { results += "start ${error.code}" }
        }, logger, false))
        provideExtras()
        load(" ")
        load("<markup/>")
        runUntil { results.size == 6 }
        assertEquals(
            listOf(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.name, "extras ADAPTER_INTERNAL_ERROR", "started",
                "extras [bid_token, sdk_version]", CloudXErrorCode.ADAPTER_BAD_REQUEST.name, CloudXErrorCode.ADAPTER_NO_FILL.name,
            ),
            results,
        )
    }
}
