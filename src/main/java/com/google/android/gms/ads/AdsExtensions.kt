package com.google.android.gms.ads

import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.AdType2
import com.garlano.coreprovider.ads.domain.AdValue2
import com.garlano.coreprovider.ads.domain.AdValue2.AdValuePrecision
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Any precision code not listed here, including PrecisionType.UNKNOWN, maps to the domain UNKNOWN.
 */
val AdValue.adValuePrecision: AdValuePrecision
    get() = when (precisionType) {
        AdValue.PrecisionType.ESTIMATED -> AdValuePrecision.ESTIMATED
        AdValue.PrecisionType.PRECISE -> AdValuePrecision.PRECISE
        AdValue.PrecisionType.PUBLISHER_PROVIDED -> AdValuePrecision.PUBLISHER_PROVIDED
        else -> AdValuePrecision.UNKNOWN
    }

/**
 * Unlike adValuePrecision, this tells UNKNOWN apart from an unrecognized code, which yields
 * "ELSE".
 */
val AdValue.precisionTypeString: String
    get() = when (precisionType) {
        AdValue.PrecisionType.ESTIMATED -> "ESTIMATED"
        AdValue.PrecisionType.PRECISE -> "PRECISE"
        AdValue.PrecisionType.PUBLISHER_PROVIDED -> "PUBLISHER_PROVIDED"
        AdValue.PrecisionType.UNKNOWN -> "UNKNOWN"
        else -> "ELSE"
    }

/**
 * Only the network error code counts as retryable, and every other code returns false.
 */
fun LoadAdError.shouldRetryRequest() = when (this.code) {
    AdRequest.ERROR_CODE_NETWORK_ERROR,
    -> true

    else -> false
}

/**
 * This when has no else branch, so it compiles only while it covers every AdFormat constant.
 */
fun AdFormat.toDomain() = when (this) {
    AdFormat.BANNER -> AdType2.BANNER
    AdFormat.INTERSTITIAL -> AdType2.INTERSTITIAL
    AdFormat.REWARDED -> AdType2.REWARDED
    AdFormat.REWARDED_INTERSTITIAL -> AdType2.REWARDED_INTERSTITIAL
    AdFormat.APP_OPEN_AD -> AdType2.APP_OPEN_AD
    AdFormat.NATIVE -> AdType2.NATIVE
}

/**
 * valueMicros is in millionths of the currency unit, so 1500000 means 1.5. The network is always
 * ADMOB, whichever mediated source served the ad.
 */
fun AdValue.toDomain() = AdValue2(
    valueMicros = valueMicros,
    currencyCode = currencyCode,
    adValuePrecision = adValuePrecision,
    adNetwork = AdNetwork2.ADMOB,
)

/**
 * Each safe call lets the getter return null when no response info or extras exist, and getString
 * returns null when the key is absent.
 */
val AdView.mediationGroupName: String?
    get() = responseInfo?.responseExtras?.getString("mediation_group_name")

val AdView.loadedAdapterSourceInstanceName: String?
    get() = responseInfo?.loadedAdapterResponseInfo?.adSourceInstanceName

val AdView.loadedAdapterSourceName: String?
    get() = responseInfo?.loadedAdapterResponseInfo?.adSourceName

/**
 * Here responseInfo is used without safe calls, so only the loaded adapter info can yield null.
 */
val InterstitialAd.mediationGroupName: String?
    get() = responseInfo.responseExtras.getString("mediation_group_name")

val InterstitialAd.loadedAdapterSourceInstanceName: String?
    get() = responseInfo.loadedAdapterResponseInfo?.adSourceInstanceName

val InterstitialAd.loadedAdapterSourceName: String?
    get() = responseInfo.loadedAdapterResponseInfo?.adSourceName

val AppOpenAd.mediationGroupName: String?
    get() = responseInfo.responseExtras.getString("mediation_group_name")

val AppOpenAd.loadedAdapterSourceInstanceName: String?
    get() = responseInfo.loadedAdapterResponseInfo?.adSourceInstanceName

val AppOpenAd.loadedAdapterSourceName: String?
    get() = responseInfo.loadedAdapterResponseInfo?.adSourceName

/**
 * Like AdView, NativeAd guards every step with safe calls.
 */
val NativeAd.mediationGroupName: String?
    get() = responseInfo?.responseExtras?.getString("mediation_group_name")

val NativeAd.loadedAdapterSourceInstanceName: String?
    get() = responseInfo?.loadedAdapterResponseInfo?.adSourceInstanceName

val NativeAd.loadedAdapterSourceName: String?
    get() = responseInfo?.loadedAdapterResponseInfo?.adSourceName
