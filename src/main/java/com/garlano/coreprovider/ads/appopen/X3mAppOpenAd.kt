/*
 * Wraps the XMediator app open API for one ad unit and turns its callbacks, which cover every
 * placement, into AppOpenListener calls. load2 registers a new callback object with
 * XMediatorAds.getAppOpen() and then asks for a load. That object resets adInfo when it is built,
 * and the load and impression callbacks then update it. show depends on the SDK's own readiness
 * check and on the isShowing flag, which the callbacks maintain. destroy unregisters the last
 * callback object and clears the flag.
 */
package com.garlano.coreprovider.ads.appopen

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork
import com.weldedor.android.xmediator.core.api.AppOpenAds
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.garlano.coreprovider.ads.domain.AdFailureReason
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.levelplay.AdQualityManager
import com.garlano.x3m.extensions.ImpressionMapper
import timber.log.Timber
import java.time.Duration
import java.time.Instant
import java.util.UUID

internal class X3mAppOpenAd(
    val configuration: SimpleAdsConfiguration,
) : AppOpenAdProvider {

    /**
     * Only the onShowed callback sets this to true; dismiss, a failed show and destroy set it back
     * to false, so show refuses while an ad is on screen.
     */
    private var isShowing = false
    private var listener: AppOpenAds.Listener? = null

    /**
     * Replaced as a whole through copy on each change, and destroy does not clear it.
     */
    var adInfo: AdRequestLoadMetadata? = null
        private set

    override fun load2(application: Application, debugMode: Boolean?, listener: AppOpenListener) {
        // If the SDK already holds a ready ad for this unit, no callback object is created and
        // adInfo is not reset.
        if (isAdLoaded()) {
            return
        }

        // Creating the callback object resets adInfo to a new, uninitialized request, so this must
        // happen before the load call.
        this.listener = createListener(listener).also {
            XMediatorAds.getAppOpen().addListener(it)
        }

        XMediatorAds.getAppOpen().load(configuration.adUnitId)
        Timber.v("Loading ${configuration.nickname} admob appopen ad....")
    }

    private fun createListener(
        listener: AppOpenListener
    ): AppOpenAds.Listener = object : AppOpenAds.Listener {

        private val requestStarted = Instant.now()

        // Runs on creation, so each load starts with a new request UUID, success false and zero
        // duration. The callbacks below copy this value through adInfo!!, so they depend on this
        // init having run.
        init {
            adInfo = AdRequestLoadMetadata(
                requestUuid = UUID.randomUUID().toString(),
                initialized = false,
                success = false,
                errorCause = null,
                shouldRetryRequest = false,
                requestStarted = requestStarted,
                requestDuration = Duration.ZERO,
                requestedNetwork = AdNetwork2.X3M,
                fillNetworkAdapter = "",
                admobKvpFloorParameters = null,
                paidAdValue = null,
            )
        }

        override fun onClicked(placementId: String?) {
            super.onClicked(placementId)
        }

        override fun onDismissed(placementId: String) {
            // The SDK listener receives events for every app open placement, so each callback
            // drops events for other ad units.
            if (placementId != configuration.adUnitId) return
            Timber.v("Admob AppOpen ad dismissed")
            isShowing = false
            listener.onDismiss()
        }

        override fun onFailedToShow(placementId: String, showError: ShowError) {
            if (placementId != configuration.adUnitId) return
            Timber.v("Admob AppOpen ad failed to show: ${showError.message}")
            isShowing = false
            listener.onAdFailedToShow(adInfo!!.errorCause)
        }

        override fun onImpression(placementId: String, impressionData: ImpressionData) {
            if (placementId != configuration.adUnitId) return
            Timber.v("Impression found for placementId: $placementId. impressionData: $impressionData")
            // Converted once and reused for the stored metadata, the caller's paid event and the
            // revenue report, so all three carry the same value.
            val mappedImpression = ImpressionMapper.toAdValue(impressionData)

            adInfo = adInfo!!.copy(
                fillNetworkAdapter = impressionData.adNetwork,
                paidAdValue = mappedImpression
            )
            listener.onPaidEvent(mappedImpression)
            AdQualityManager.sendMediationRevenue(
                adUnit = configuration.adUnitId,
                adType = ISAdQualityAdType.UNKNOWN,
                revenueMicros = mappedImpression.valueMicros,
                mediationNetwork = ISAdQualityMediationNetwork.OTHER,
            )
        }

        override fun onLoaded(placementId: String, loadResult: LoadResult) {
            // Logged before the placement check, so loads of other units also show up in the log.
            Timber.v("XMediator app open ad loaded: ${loadResult.isSuccessful}.")

            if (placementId != configuration.adUnitId) {
                Timber.v("Id for loaded AppOpen ad doesn't match: $placementId. Expected: ${configuration.adUnitId}")
                return
            }

            // Any unsuccessful result becomes NETWORK_FAILED, and retry is always false here, so
            // the !! further down holds.
            val failureReason = if (loadResult.isSuccessful) {
                null
            } else {
                AdFailureReason.NETWORK_FAILED
            }

            // Measured from when the callback object was created in load2. For example, a callback
            // created at 12.0 s and loaded at 13.4 s gives 1.4 s.
            val requestDuration = Duration.between(requestStarted, Instant.now())

            val newInfo = adInfo!!.copy(
                initialized = true,
                success = loadResult.isSuccessful,
                errorCause = failureReason,
                shouldRetryRequest = false,
                requestDuration = requestDuration
            )

            adInfo = newInfo

            if (newInfo.success) {
                listener.onAdLoaded()
            } else {
                listener.onAdFailedToLoad(newInfo.errorCause!!, newInfo.shouldRetryRequest)
            }
        }

        override fun onShowed(placementId: String) {
            if (placementId != configuration.adUnitId) return
            Timber.v("Showed Admob AppOpen ad")
            isShowing = true
            listener.onAdExpired()
        }
    }

    override fun destroy() {
        listener?.let {
            XMediatorAds.getAppOpen().removeListener(it)
        }
        this.listener = null
        isShowing = false
    }

    /**
     * Readiness comes from the SDK for this ad unit, not from adInfo.
     */
    override fun isAdLoaded(): Boolean = XMediatorAds.getAppOpen().isReady(configuration.adUnitId)

    override fun show(activity: Activity): Boolean {
        if (isShowing) {
            Timber.v("Admob AppOpen ad is already showing")
            return false
        }

        if (!isAdLoaded()) {
            Timber.v("Admob AppOpen ad unavailable. Won't be shown.")
            return false
        }

        Timber.v("Showing Admob AppOpen ad")
        XMediatorAds.getAppOpen().show(
            configuration.adUnitId,
            activity
        )
        // True means the show was requested. The outcome arrives later through onShowed or
        // onFailedToShow.
        return true
    }

    override fun toString(): String = "X3mAppOpen(nickname=${configuration.nickname})"
}
