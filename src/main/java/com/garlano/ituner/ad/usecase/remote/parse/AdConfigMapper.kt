/*
 * Builds remote banner and interstitial ad-unit lists from a JSON object. The internal parse
 * functions delegate to private builders, which check the enabled flag, read the ad_spaces array
 * and map each entry through a per-space parser. Required keys are read with throwing getters and
 * nothing here catches, so callers such as AdConfigParser wrap these calls and pass failures to
 * logError.
 */
package com.garlano.ituner.ad.usecase.remote.parse

import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.ituner.ad.usecase.remote.RemoteBannerAdUnits
import com.garlano.ituner.ad.usecase.remote.RemoteInterstitialAdUnits
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONObject
import timber.log.Timber

/**
 * Parse + config builders for banner, interstitial.
 */
internal fun parseBannerConfig(
    obj: JSONObject,
    isMediumRectangle: Boolean
): RemoteBannerAdUnits? {
    return buildBannerConfig(obj, isMediumRectangle)
}

internal fun parseInterstitialConfig(
    obj: JSONObject
): RemoteInterstitialAdUnits? {
    return buildInterstitialConfig(obj)
}

/**
 * Reports to both Timber and Crashlytics; AdConfigParser calls this when parsing throws.
 */
internal fun logError(e: Throwable) {
    reportException(e)
}

// Unknown network names map to null.
internal fun parseAdNetwork(value: String): AdNetwork2? = when (value) {
    "admob", "ADMOB"   -> AdNetwork2.ADMOB
    "cloudx", "CLOUDX" -> AdNetwork2.CLOUDX
    "huawei", "HUAWEI" -> AdNetwork2.HUAWEI
    "x3m", "X3M", "loomit", "LOOMIT" -> AdNetwork2.X3M
    else -> null
}

private fun parseBannerSpace(
    obj: JSONObject,
    index: Int,
    customSize: BannerAdsConfiguration.CustomSize?,
): BannerAdsConfiguration {
    val rawTag = obj.optString("tag")
    // A missing or empty tag falls back to the array index, so an untagged third entry is named
    // banner_2.
    val nickname = rawTag.ifEmpty { "banner_$index" }
    // getString throws when ad_space or network is absent, which aborts the whole banner parse
    // rather than skipping this entry.
    val adUnitId = obj.getString("ad_space")
    val networkStr = obj.getString("network")
    // An unrecognized network still yields a configuration, defaulting to ADMOB after a warning.
    val adSdk = parseAdNetwork(networkStr) ?: AdNetwork2.ADMOB.also {
        Timber.w("Unknown ad network in remote config: '%s'", networkStr)
    }
    return BannerAdsConfiguration(
        nickname,
        adSdk,
        adUnitId,
        true,
        customSize,
        null,
    )
}

private fun parseInterstitialSpace(obj: JSONObject, index: Int): InterstitialAdsConfiguration {
    val rawTag = obj.optString("tag")
    val nickname = rawTag.ifEmpty { "interstitial_$index" }
    val adUnitId = obj.getString("ad_space")
    val networkStr = obj.getString("network")
    val adSdk = parseAdNetwork(networkStr) ?: AdNetwork2.ADMOB.also {
        Timber.w("Unknown ad network in remote config: '%s'", networkStr)
    }
    return InterstitialAdsConfiguration(
        nickname = nickname,
        adSdk = adSdk,
        adUnitId = adUnitId,
        fromRemoteConfig = true,
        amazonSlotId = null,
    )
}

private fun buildBannerConfig(obj: JSONObject, isMediumRectangle: Boolean): RemoteBannerAdUnits? {
    // getBoolean throws if enabled is missing, and a false value means there are no remote banner
    // units.
    if (!obj.getBoolean("enabled")) return null

    val spaces = obj.getJSONArray("ad_spaces")
    val count = spaces.length()
    // An empty array is treated like disabled, so a non-null result always holds at least one
    // configuration.
    if (count == 0) return null

    // Medium-rectangle placements share one 300 by 250 custom size, and standard banners pass
    // null.
    val customSize = if (isMediumRectangle) BannerAdsConfiguration.CustomSize(300, 250) else null

    val configurations = (0 until count)
        .map { i -> parseBannerSpace(spaces.getJSONObject(i), i, customSize) }
        .toList()

    // The networks order is the nicknames in array order, so the first ad_spaces entry comes
    // first.
    return RemoteBannerAdUnits(
        enabled = true,
        defaultNetworksOrder = configurations.map { it.nickname },
        configurations = configurations,
    )
}

private fun buildInterstitialConfig(obj: JSONObject): RemoteInterstitialAdUnits? {
    if (!obj.getBoolean("enabled")) return null

    val spaces = obj.getJSONArray("ad_spaces")
    val count = spaces.length()
    if (count == 0) return null

    val configurations = (0 until count)
        .map { i -> parseInterstitialSpace(spaces.getJSONObject(i), i) }
        .toList()

    return RemoteInterstitialAdUnits(
        enabled = true,
        defaultNetworksOrder = configurations.map { it.nickname },
        configurations = configurations,
    )
}

private fun reportException(e: Throwable) {
    Timber.e(e)
    FirebaseCrashlytics.getInstance().recordException(e)
}
