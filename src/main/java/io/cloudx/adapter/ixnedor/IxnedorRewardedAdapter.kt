/*
 * Adapts one Ixnedor rewarded ad to the CloudX rewarded adapter contract. load checks the
 * placement ID and SDK state, creates a new SDK ad with rewarded-video preferences, and hands
 * results to a load listener that sets isReady. show checks that flag, installs a reward callback
 * and a display listener, then passes the activity to the SDK ad. The fields isReady, rewardedAd
 * and hasGrantedReward are shared between these calls and the SDK callbacks, so a successful load
 * must come before show.
 */
package io.cloudx.adapter.ixnedor

import android.content.Context
import android.os.Bundle

import com.ixnedor.sdk.adsbase.Ad
import com.ixnedor.sdk.adsbase.IxnedorInterstitialAd
import com.ixnedor.sdk.adsbase.IxnedorRewardedAd
import com.ixnedor.sdk.adsbase.adlisteners.AdDisplayListener
import com.ixnedor.sdk.adsbase.adlisteners.AdEventListener
import com.ixnedor.sdk.adsbase.model.AdPreferences

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.adapter.CloudXAdapterShowParams
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener

/**
 * Wraps one Ixnedor rewarded ad for one load and show. The reward is reported only when the ad
 * closes, and only if the user-rewarded callback fired during that show.
 */
class IxnedorRewardedAdapter(
  private val context: Context,
  private val adm: String,
  private val serverExtras: Bundle,
  private val reward: CloudXReward,
  private var listener: CloudXRewardedAdapterListener?,
  private val logger: CloudXLogger,
) : CloudXRewardedAdapter() {

  /**
   * Set true only in onReceiveAd. Cleared at the start of a load that passes its checks, on load
   * failure and in destroy.
   */
  private var isReady: Boolean = false
  private var rewardedAd: IxnedorRewardedAd? = null
  /**
   * Reset at the start of each show, set by the SDK's user-rewarded callback, and read in adHidden
   * to decide whether onUserRewarded fires.
   */
  private var hasGrantedReward: Boolean = false

  override fun isAdReady(): Boolean = isReady && rewardedAd != null

  override fun load(params: CloudXAdapterLoadParams) {
    // Taken from "zone_id" when present, otherwise from "placement_id".
    val placementId = serverExtras.getIxnedorPlacementId()

    // Both early returns leave rewardedAd and isReady untouched, so an ad loaded earlier stays
    // showable after a rejected load.
    if (placementId.isNullOrEmpty()) {
      logger.e("Ixnedor placement ID is null or empty")
      listener?.onAdError(
        CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
          "Ixnedor placement ID is null or empty"
        )
      )
      return
    }

    if (!Initializer.isInitialized()) {
      logger.e("Ixnedor SDK not initialized")
      listener?.onAdError(
        CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError("Ixnedor SDK not initialized")
      )
      return
    }

    logger.d("Loading rewarded ad for Ixnedor placement: $placementId")
    // Cleared before the new request so isAdReady reports false until this request's onReceiveAd.
    isReady = false

    // Each load that gets this far replaces any earlier SDK ad object.
    rewardedAd = IxnedorRewardedAd(context)
    val adPreferences = AdPreferences().apply {
      setPlacementId(placementId)
      type = Ad.AdType.REWARDED_VIDEO
    }

    // The listener is captured now, so callbacks for this request report to the listener the
    // adapter held at this moment.
    val loadListener = createLoadListener(placementId, listener)

    // A non-empty adm is passed as the extra fourth argument; an empty one gives a plain placement
    // request. Both branches ask for REWARDED_VIDEO mode.
    if (adm.isNotEmpty()) {
      logger.d("Loading bidding rewarded with explicit rewarded mode for Ixnedor placement: $placementId")
      rewardedAd?.loadAd(
        IxnedorInterstitialAd.AdMode.REWARDED_VIDEO,
        adPreferences,
        loadListener,
        adm
      )
    } else {
      rewardedAd?.loadAd(
        IxnedorInterstitialAd.AdMode.REWARDED_VIDEO,
        adPreferences,
        loadListener
      )
    }
  }

  override fun show(params: CloudXAdapterShowParams) {
    val activity = params.activity
    val placementId = serverExtras.getIxnedorPlacementId().orEmpty()

    logger.d("Attempting to show rewarded ad for Ixnedor placement: $placementId")

    if (isReady && rewardedAd != null) {
      // Cleared so a reward from an earlier show of this adapter cannot be reported for this one.
      hasGrantedReward = false

      rewardedAd?.setOnUserRewardedListener {
        logger.d("User rewarded for Ixnedor placement: $placementId")
        hasGrantedReward = true
      }
      // The SDK ad was built with the adapter's context; it is switched to the showing activity
      // before showAd.
      rewardedAd?.context = activity

      val displayListener = createDisplayListener(placementId, listener)
      val result = rewardedAd?.showAd(displayListener)
      // Any result other than true, including null, reports ADAPTER_DISPLAY_FAILED here. Failures
      // reported later by the SDK arrive through adNotDisplayed instead.
      if (result != true) {
        logger.e("Rewarded ad failed to show for Ixnedor placement: $placementId")
        listener?.onAdError(
          CloudXErrorCode.ADAPTER_DISPLAY_FAILED.toCloudXError(
            "[Ixnedor] showAd returned false"
          )
        )
      }
    } else {
      logger.e("Rewarded ad not ready for Ixnedor placement: $placementId")
      listener?.onAdError(
        CloudXErrorCode.ADAPTER_AD_NOT_READY.toCloudXError("Rewarded ad is not loaded or ready to play")
      )
    }
  }

  /**
   * No listener callback is made here; the adapter only drops its state so isAdReady returns
   * false.
   */
  override fun destroy() {
    val placementId = serverExtras.getIxnedorPlacementId()
    logger.d("Destroying rewarded ad for Ixnedor placement: $placementId")
    isReady = false
    rewardedAd = null
    listener = null
  }

  /**
   * The returned object writes isReady on this adapter and reports to the listener given as the
   * argument, not to the field.
   */
  private fun createLoadListener(
    placementId: String,
    listener: CloudXRewardedAdapterListener?,
  ): AdEventListener {
    return object : AdEventListener {
      override fun onReceiveAd(ad: Ad) {
        logger.d("Rewarded ad loaded for Ixnedor placement: $placementId")
        isReady = true
        listener?.onAdLoaded()
      }

      override fun onFailedToReceiveAd(ad: Ad?) {
        logger.e("Rewarded ad failed to load for Ixnedor placement: $placementId")
        isReady = false
        listener?.onAdError(resolveAdError(ad))
      }
    }
  }

  private fun createDisplayListener(
    placementId: String,
    listener: CloudXRewardedAdapterListener?,
  ): AdDisplayListener {
    return object : AdDisplayListener {
      /**
       * Every display reports onAdDisplayed and then onAdImpression, so impressions are counted at
       * display time.
       */
      override fun adDisplayed(ad: Ad) {
        logger.d("Rewarded ad displayed for Ixnedor placement: $placementId")
        listener?.onAdDisplayed()
        listener?.onAdImpression()
      }

      /**
       * The reward is sent before onAdHidden, so the host sees it before the close.
       */
      override fun adHidden(ad: Ad) {
        logger.d("Rewarded ad hidden for Ixnedor placement: $placementId")
        if (hasGrantedReward) {
          listener?.onUserRewarded(reward)
        }
        listener?.onAdHidden()
      }

      override fun adClicked(ad: Ad) {
        logger.d("Rewarded ad clicked for Ixnedor placement: $placementId")
        listener?.onAdClicked()
      }

      override fun adNotDisplayed(ad: Ad) {
        // The reason is logged here and is also included in the message that resolveAdError
        // builds.
        val reason = ad.notDisplayedReason
        logger.e("Rewarded ad not displayed for Ixnedor placement: $placementId, reason: $reason")
        listener?.onAdError(resolveAdError(ad))
      }
    }
  }
}
