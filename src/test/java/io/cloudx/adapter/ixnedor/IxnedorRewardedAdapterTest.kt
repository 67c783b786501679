package io.cloudx.adapter.ixnedor

import android.app.Activity
import android.os.Bundle
import com.garlano.testing.runUntil
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXAdapterInitListener
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams
import io.cloudx.sdk.internal.CXLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IxnedorRewardedAdapterTest {

    @Test
    fun anIxnedorRewardedAdLoadsOnlyWithAPlacementAndAStartedSdkAndTheNetworksNoFillIsReportedAsSuch() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val errors = mutableListOf<CloudXErrorCode>()
        val listener = object : CloudXRewardedAdapterListener {
            override fun onAdLoaded(extraInfo: Bundle?) {}
            override fun onAdError(error: CloudXError, extraInfo: Bundle?) { errors += error.code }
            override fun onAdDisplayed(extraInfo: Bundle?) {}
            override fun onAdImpression(extraInfo: Bundle?) {}
            override fun onAdHidden(extraInfo: Bundle?) {}
            override fun onAdClicked(extraInfo: Bundle?) {}
            override fun onUserRewarded(reward: CloudXReward, extraInfo: Bundle?) {}
        }
        val logger = CXLogger.forComponent("IxnedorRewardedAdapter")
        fun adapter(extras: Bundle) = RewardedFactory.create(
            CloudXRewardedAdapterParams(activity, "unit", "", extras, emptyMap(), CloudXReward("coins", 5), listener, logger),
        )
        val placement = Bundle().apply { putString("zone_id", "zone-1") }

        adapter(Bundle()).load(CloudXAdapterLoadParams(null))
        adapter(placement).load(CloudXAdapterLoadParams(null))
        assertEquals(listOf(CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS, CloudXErrorCode.ADAPTER_NOT_INITIALIZED), errors)

        var started = false
        Initializer.initialize(CloudXAdapterInitParams(activity, Bundle().apply { putString("appID", "app-1") }, object : CloudXAdapterInitListener {
            override fun onInitialized() { started = true }
            override fun onInitializationFailed(error: CloudXError) {}
        }, logger, false))
        val rewarded = adapter(placement)
        rewarded.load(CloudXAdapterLoadParams(null))
        runUntil { errors.size == 3 }
        assertEquals(true, started)
        assertEquals(CloudXErrorCode.ADAPTER_NO_FILL, errors.last())
        assertFalse(rewarded.isAdReady())
        rewarded.show(CloudXAdapterShowParams(activity))
        assertEquals(CloudXErrorCode.ADAPTER_AD_NOT_READY, errors.last())
    }

    @Test
    fun theNetworksErrorTextsMapToTheSdksErrorCodesFirstMatchWinning() {
        assertEquals(
            listOf(
                CloudXErrorCode.ADAPTER_NO_FILL, CloudXErrorCode.ADAPTER_SERVER_ERROR, CloudXErrorCode.ADAPTER_AD_NOT_READY,
                CloudXErrorCode.ADAPTER_AD_EXPIRED, CloudXErrorCode.ADAPTER_NO_CONNECTION, CloudXErrorCode.ADAPTER_INTERNAL_ERROR,
                CloudXErrorCode.ADAPTER_INTERNAL_ERROR,
            ),
            listOf("network error 204", "HTTP failure, status 503", "Ad not ready", "ad expired", "No internet", "odd", null)
                .map { resolveStringError(it).code },
        )
    }
}
