/*
 * Adapts the XMediator banner API to BannerAdProvider for one configured ad unit and keeps
 * AdRequestLoadMetadata for it. load registers a listener on the shared XMediatorAds banner object
 * and then asks it to create the banner. The listener filters callbacks by ad unit id and updates
 * adResult on load and impression before notifying BannerListener2. destroy only unregisters that
 * listener, and getBanner fetches the view from XMediator on demand.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import com.garlano.coreprovider.ads.domain.AdFailureReason
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.levelplay.AdQualityManager
import com.garlano.x3m.extensions.ImpressionMapper
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.time.Duration
import java.time.Instant
import java.util.UUID
import timber.log.Timber

internal class X3mBanner(
    private val configuration: BannerAdsConfiguration,
) : BannerAdProvider {

    /**
     * Kept so that destroy can unregister the same instance from the shared XMediatorAds banner
     * object.
     */
    private var bannerListener: BannerAds.Listener? = null
    private var adResult: AdRequestLoadMetadata? = null

    override fun load(activity: Activity, adSize: Boolean?, ad2Position: Pair<String, String>?, listener: BannerListener2) {
        val bannerSize = BannerSizes.getSize(activity, configuration.customSize)
        val bannerListener = createListener(listener)
        this.bannerListener = bannerListener
        // Registered before create is called, so the callbacks triggered by that create call reach
        // this listener.
        XMediatorAds.getBanner().addListener(bannerListener)
        XMediatorAds.getBanner().create(configuration.adUnitId, bannerSize)
        Timber.d("Requesting X3M banner $placementId")
    }

    override val placementId get() = configuration.nickname

    override fun destroy() {
        bannerListener?.let { XMediatorAds.getBanner().removeListener(it) }
        bannerListener = null
    }

    fun getAdResult() = adResult

    /**
     * Returns the view only while XMediator reports this ad unit as ready, and null otherwise.
     */
    override fun getBanner() = if (XMediatorAds.getBanner().isReady(configuration.adUnitId)) {
        XMediatorAds.getBanner().getView(configuration.adUnitId)
    } else {
        null
    }

    override fun toString() = "X3mBanner($placementId)"

    private fun createListener(listener: BannerListener2) = object : BannerAds.Listener {
        private val requestStarted = Instant.now()
        // Separates the first load, which keeps the initial UUID and real duration, from later
        // loads.
        private var loadedOnce = false

        // Seeds adResult when the listener is created; the later copy calls with !! depend on
        // this.
        init {
            adResult = AdRequestLoadMetadata(
                UUID.randomUUID().toString(),
                initialized = false,
                success = false,
                errorCause = null,
                shouldRetryRequest = false,
                requestStarted,
                requestDuration = Duration.ZERO,
                requestedNetwork = AdNetwork2.X3M,
                fillNetworkAdapter = "",
                null,
                paidAdValue = null
            )
        }

        override fun onClicked(placementId: String) {
            // The listener sees events for every placement on the shared banner object, so events
            // for other ad units are dropped.
            if (placementId != configuration.adUnitId) {
                return
            }
            Timber.d("X3M banner clicked")
            listener.onAdClicked()
        }

        override fun onImpression(placementId: String, impressionData: ImpressionData) {
            if (placementId != configuration.adUnitId) {
                return
            }
            Timber.d("X3M banner impression, ecpm: ${impressionData.ecpm}")
            val paidAdValue = ImpressionMapper.toAdValue(impressionData)
            // An impression marks the request successful and records the filling network; the UUID
            // and duration from the load are kept.
            adResult = getAdResult()!!.copy(
                initialized = true,
                success = true,
                errorCause = null,
                fillNetworkAdapter = impressionData.adNetwork,
                paidAdValue = paidAdValue
            )
            listener.onAdImpression()
            listener.onPaidEvent(paidAdValue)
            AdQualityManager.sendMediationRevenue(
                adUnit = configuration.adUnitId,
                adType = ISAdQualityAdType.BANNER,
                revenueMicros = paidAdValue.valueMicros,
                mediationNetwork = ISAdQualityMediationNetwork.OTHER
            )
        }

        override fun onLoaded(placementId: String, result: LoadResult) {
            Timber.d("X3M banner loaded, successful: ${result.isSuccessful}")
            when (placementId) {
                configuration.adUnitId -> {
                    val current = getAdResult()!!
                    // Example: the first onLoaded reuses the seeded UUID and measures from
                    // requestStarted, while a second onLoaded gets a new UUID and Duration.ZERO.
                    val uuid = if (loadedOnce) UUID.randomUUID().toString() else current.requestUuid
                    adResult = current.copy(
                        requestUuid = uuid,
                        initialized = true,
                        success = result.isSuccessful,
                        errorCause = if (!result.isSuccessful) AdFailureReason.NETWORK_FAILED else null,
                        shouldRetryRequest = false,
                        requestDuration = if (loadedOnce) Duration.ZERO else Duration.between(requestStarted, Instant.now()),
                        paidAdValue = null
                    )
                    loadedOnce = true
                    // On failure errorCause is always NETWORK_FAILED, so the !! holds, and
                    // shouldRetryRequest is always false for this network.
                    if (adResult!!.success) {
                        listener.onAdLoaded()
                    } else {
                        listener.onAdFailedToLoad(adResult!!.errorCause!!, adResult!!.shouldRetryRequest)
                    }
                }
                else -> {
                    // Load results for other ad units leave adResult untouched.
                    val bannerId = configuration.adUnitId
                    Timber.d("Ignoring X3M banner load for $placementId, expected $bannerId")
                }
            }
        }
    }
}
