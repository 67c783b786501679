/*
 * Reads a remote test configuration with up to three branches, branch_default, branch_admob and
 * branch_x3m, each holding optional banner, medium-rectangle, interstitial and app-open groups.
 * parseRemoteConfig is the only public entry point: it builds the JSON object, parses each branch
 * that is present, and turns any thrown exception into a logged report and a null result. Unlike
 * the banner and interstitial mapper, this reader tolerates missing arrays and networks, but a
 * space without ad_space still throws and discards the whole configuration.
 */
package com.garlano.ituner.ad.usecase.remote.parse

import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.ituner.ad.usecase.remote.RemoteX3mTestAdUnits
import com.garlano.ituner.ad.usecase.remote.RemoteX3mTestAdUnits.FormatAdUnits
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONObject
import timber.log.Timber

object AdRemoteConfigReader {

    /**
     * One bad entry in any branch makes the whole result null, not just that branch.
     */
    fun parseRemoteConfig(json: String): RemoteX3mTestAdUnits? =
        runCatching { parseRemoteConfigJson(json) }
            .onFailure { logError(it) }
            .getOrNull()

    /**
     * Unknown or empty names silently become ADMOB, so every space gets a network.
     */
    private fun parseAdNetwork(value: String): AdNetwork2 = when (value) {
        "admob", "ADMOB"   -> AdNetwork2.ADMOB
        "cloudx", "CLOUDX" -> AdNetwork2.CLOUDX
        "huawei", "HUAWEI" -> AdNetwork2.HUAWEI
        "x3m", "X3M", "loomit", "LOOMIT" -> AdNetwork2.X3M
        else -> AdNetwork2.ADMOB
    }

    private fun parseAppOpenSpaces(obj: JSONObject): List<SimpleAdsConfiguration> {
        // A missing array yields an empty list, which the branch parser turns into a null app-open
        // entry.
        val spaces = obj.optJSONArray("ad_spaces") ?: return emptyList()
        val configs = mutableListOf<SimpleAdsConfiguration>()
        for (i in 0 until spaces.length()) {
            val space = spaces.getJSONObject(i)
            // An untagged second space is named appopen_1.
            val nickname = space.optString("tag").ifEmpty { "appopen_$i" }
            val adUnitId = space.getString("ad_space")
            // optString returns an empty string for a missing network key, which falls through to
            // ADMOB.
            val adSdk = parseAdNetwork(space.optString("network"))
            configs.add(
                SimpleAdsConfiguration(
                    nickname = nickname,
                    adSdk = adSdk,
                    adUnitId = adUnitId,
                    fromRemoteConfig = true,
                )
            )
        }
        return configs.toList()
    }

    private fun parseBannerGroup(obj: JSONObject, isMediumRectangle: Boolean): FormatAdUnits<BannerAdsConfiguration>? {
        val spaces = obj.optJSONArray("ad_spaces") ?: return null
        // The mrec group passes true here, which gives every entry a 300 by 250 custom size.
        val customSize = if (isMediumRectangle) BannerAdsConfiguration.CustomSize(300, 250) else null
        val configurations = mutableListOf<BannerAdsConfiguration>()
        for (i in 0 until spaces.length()) {
            val space = spaces.getJSONObject(i)
            val nickname = space.optString("tag").ifEmpty { "banner_$i" }
            val adUnitId = space.getString("ad_space")
            val adSdk = parseAdNetwork(space.optString("network"))
            configurations.add(
                BannerAdsConfiguration(
                    nickname,
                    adSdk,
                    adUnitId,
                    true,
                    customSize,
                    null,
                )
            )
        }
        val list = configurations.toList()
        // A missing array and an empty array both give null, so a group that is present always has
        // at least one configuration.
        if (list.isEmpty()) return null
        return FormatAdUnits(
            configurations = list,
            networksOrder = list.map { it.nickname },
        )
    }

    /**
     * Each format key is optional and maps to null when absent.
     */
    private fun parseBranch(obj: JSONObject): RemoteX3mTestAdUnits.BranchFormats {
        val banners = obj.optJSONObject("banners")?.let { parseBannerGroup(it, false) }
        val mrec = obj.optJSONObject("mrec")?.let { parseBannerGroup(it, true) }
        val interstitials = obj.optJSONObject("interstitials")?.let { parseInterstitialGroup(it) }
        // Only the first app-open space is kept; later entries are still parsed, and can still
        // throw, but are dropped.
        val appopen = obj.optJSONObject("appopen")
            ?.let { parseAppOpenSpaces(it).firstOrNull() }
        return RemoteX3mTestAdUnits.BranchFormats(
            banners = banners,
            mrec = mrec,
            interstitials = interstitials,
            appopen = appopen,
        )
    }

    /**
     * A missing branch key gives a null branch, and JSONObject throws on malformed text, which
     * parseRemoteConfig catches.
     */
    private fun parseRemoteConfigJson(json: String): RemoteX3mTestAdUnits {
        val obj = JSONObject(json)
        return RemoteX3mTestAdUnits(
            branchDefault = obj.optJSONObject("branch_default")?.let { parseBranch(it) },
            branchAdmob = obj.optJSONObject("branch_admob")?.let { parseBranch(it) },
            branchX3m = obj.optJSONObject("branch_x3m")?.let { parseBranch(it) },
        )
    }

    /**
     * Works like parseBannerGroup without a custom size, and the networks order follows the array
     * order of nicknames.
     */
    private fun parseInterstitialGroup(obj: JSONObject): FormatAdUnits<InterstitialAdsConfiguration>? {
        val spaces = obj.optJSONArray("ad_spaces") ?: return null
        val configurations = mutableListOf<InterstitialAdsConfiguration>()
        for (i in 0 until spaces.length()) {
            val space = spaces.getJSONObject(i)
            val nickname = space.optString("tag").ifEmpty { "interstitial_$i" }
            val adUnitId = space.getString("ad_space")
            val adSdk = parseAdNetwork(space.optString("network"))
            configurations.add(
                InterstitialAdsConfiguration(
                    nickname = nickname,
                    adSdk = adSdk,
                    adUnitId = adUnitId,
                    fromRemoteConfig = true,
                    amazonSlotId = null,
                )
            )
        }
        val list = configurations.toList()
        if (list.isEmpty()) return null
        return FormatAdUnits(
            configurations = list,
            networksOrder = list.map { it.nickname },
        )
    }

    private fun logError(e: Throwable) {
        Timber.e(e)
        FirebaseCrashlytics.getInstance().recordException(e)
    }
}
