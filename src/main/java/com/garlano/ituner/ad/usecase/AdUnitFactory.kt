/*
 * Builds the ad unit configurations for the AdMob and X3M setups. Each AdMob id is read from the
 * optional Bundle under a key whose name comes from a string resource. When the bundle or the key
 * is missing, the id is the empty string. X3M ids come straight from string resources. AdMob units
 * come in premium and normal pairs, and X3M ones carry the single nickname x3m_single. Both
 * networks set MRECs to a custom 300 by 250 size, and every configuration here is marked as not
 * coming from remote config.
 */
package com.garlano.ituner.ad.usecase

import android.app.Application
import android.os.Bundle
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.networks.amazon.AmazonAdNetwork
import com.garlano.itunerlib.R

/**
 * Factory responsible for creating all ad unit configurations
 */
internal object AdUnitFactory {

    /**
     * Gets the Amazon bid token for interstitial ads
     */
    fun getAmazonBidToken(): String {
        // The property is read each time this method runs, so the amazonSlotId lambda of the
        // normal interstitial gets the value current when the lambda is invoked, not when the list
        // was built.
        return AmazonAdNetwork.interstitialSlotId
    }

    /**
     * Creates AdMob normal ad configuration
     */
    fun createAdmobNormalAd(application: Application, bundle: Bundle?): SimpleAdsConfiguration {
        // The bundle key is itself resolved from resources first; a null bundle short-circuits the
        // safe call, and the elvis operator turns the result into an empty adUnitId.
        return SimpleAdsConfiguration(
            nickname = "admob_normal",
            adSdk = AdNetwork2.ADMOB,
            adUnitId = bundle?.getString(application.getString(R.string.admob_normal_ad_key)) ?: "",
            fromRemoteConfig = false
        )
    }

    /**
     * Creates AdMob banner configurations
     */
    fun createAdmobGroupBanners(application: Application, bundle: Bundle?) = listOf(
        // Premium banners
        BannerAdsConfiguration(
            nickname = "admob_premium",
            adSdk = AdNetwork2.ADMOB,
            adUnitId = bundle?.getString(application.getString(R.string.admob_premium_banners_key)) ?: "",
            fromRemoteConfig = false,
            amazonSlotGroupId = "GROUP_BANNERS_PREMIUM"
        ),
        // Normal banners
        BannerAdsConfiguration(
            nickname = "admob_normal",
            adSdk = AdNetwork2.ADMOB,
            adUnitId = bundle?.getString(application.getString(R.string.admob_normal_banners_key)) ?: "",
            fromRemoteConfig = false,
            amazonSlotGroupId = "GROUP_BANNERS_NORMAL"
        )
    )

    /**
     * Creates AdMob mixed ad configurations (interstitials)
     */
    fun createAdmobMixedAds(application: Application, bundle: Bundle?): List<InterstitialAdsConfiguration> {

        // Only the normal interstitial is given an Amazon slot, as a lambda that calls
        // getAmazonBidToken. The premium one sets amazonSlotId to null.
        return listOf(
            // Premium mixed ads
            InterstitialAdsConfiguration(
                nickname = "admob_premium",
                adSdk = AdNetwork2.ADMOB,
                adUnitId = bundle?.getString(application.getString(R.string.admob_premium_interstitial_key)) ?: "",
                fromRemoteConfig = false,
                amazonSlotId = null
            ),
            // Normal mixed ads
            InterstitialAdsConfiguration(
                nickname = "admob_normal",
                adSdk = AdNetwork2.ADMOB,
                adUnitId = bundle?.getString(application.getString(R.string.admob_normal_interstitial_key)) ?: "",
                fromRemoteConfig = false,
                amazonSlotId = {
                    getAmazonBidToken()
                }
            )
        )
    }

    /**
     * Creates AdMob MREC configurations
     */
    fun createAdmobMrecs(application: Application, bundle: Bundle?) = listOf(
        // Premium MRECs
        BannerAdsConfiguration(
            nickname = "admob_premium",
            adSdk = AdNetwork2.ADMOB,
            adUnitId = bundle?.getString(application.getString(R.string.admob_premium_mrec_key)) ?: "",
            fromRemoteConfig = false,
            customSize = BannerAdsConfiguration.CustomSize(
                width = 300,
                height = 250
            ),
            amazonSlotGroupId = "GROUP_MREC_PREMIUM"
        ),
        // Normal MRECs
        BannerAdsConfiguration(
            nickname = "admob_normal",
            adSdk = AdNetwork2.ADMOB,
            adUnitId = bundle?.getString(application.getString(R.string.admob_normal_mrec_key)) ?: "",
            fromRemoteConfig = false,
            customSize = BannerAdsConfiguration.CustomSize(
                width = 300,
                height = 250
            ),
            amazonSlotGroupId = "GROUP_MREC_NORMAL"
        )
    )

    /**
     * Creates AdMob full-screen ad configurations
     */
    fun createAdmobFullscreenAds(application: Application, bundle: Bundle?) = listOf(
        // Premium fullscreen ads
        SimpleAdsConfiguration(
            nickname = "admob_premium",
            adSdk = AdNetwork2.ADMOB,
            adUnitId = bundle?.getString(application.getString(R.string.admob_premium_fullscreen_key)) ?: "",
            fromRemoteConfig = false
        ),
        // Normal fullscreen ads
        SimpleAdsConfiguration(
            nickname = "admob_normal",
            adSdk = AdNetwork2.ADMOB,
            adUnitId = bundle?.getString(application.getString(R.string.admob_normal_fullscreen_key)) ?: "",
            fromRemoteConfig = false
        )
    )

    /**
     * Creates X3M xMediator ad configuration for a single ad
     */
    fun createX3mSingleAd(application: Application): SimpleAdsConfiguration {
        // Unlike the AdMob builders, this takes no Bundle; the unit id is read directly from a
        // string resource.
        return SimpleAdsConfiguration(
            nickname = "x3m_single",
            adSdk = AdNetwork2.X3M,
            adUnitId = application.getString(R.string.x3m_single_ad_unit_id),
            fromRemoteConfig = false
        )
    }

    /**
     * Creates X3M xMediator banner configurations
     */
    fun createX3mBanners(application: Application) = listOf(
        BannerAdsConfiguration(
            nickname = "x3m_single",
            adSdk = AdNetwork2.X3M,
            adUnitId = application.getString(R.string.x3m_banner_ad_unit_id),
            fromRemoteConfig = false,
            customSize = null,
            amazonSlotGroupId = null
        )
    )

    /**
     * Creates X3M xMediator interstitial ad configurations
     */
    fun createX3mInterstitials(application: Application) = listOf(
        InterstitialAdsConfiguration(
            nickname = "x3m_single",
            adSdk = AdNetwork2.X3M,
            adUnitId = application.getString(R.string.x3m_interstitial_ad_unit_id),
            fromRemoteConfig = false,
            amazonSlotId = null
        )
    )

    /**
     * Creates X3M xMediator MREC configurations
     */
    fun createX3mMrecs(application: Application) = listOf(
        BannerAdsConfiguration(
            nickname = "x3m_single",
            adSdk = AdNetwork2.X3M,
            adUnitId = application.getString(R.string.x3m_mrec_ad_unit_id),
            fromRemoteConfig = false,
            customSize = BannerAdsConfiguration.CustomSize(
                width = 300,
                height = 250
            ),
            amazonSlotGroupId = null
        )
    )
}
