package com.garlano.ituner.ad.usecase.remote.parse

import com.garlano.ituner.ad.usecase.remote.RemoteBannerAdUnits
import com.garlano.ituner.ad.usecase.remote.RemoteInterstitialAdUnits
import org.json.JSONObject

/**
 * JSON parsing entry points for banner and interstitial ad configuration.
 * Parse failures are reported and yield null.
 */
internal object AdConfigParser {

    /**
     * Any thrown error, such as malformed JSON or a missing required key, is logged and reported,
     * then becomes null. A disabled or empty config also gives null, but without a report.
     */
    fun parseBannerConfig(json: String, isMediumRectangle: Boolean): RemoteBannerAdUnits? =
        runCatching { parseBannerConfig(JSONObject(json), isMediumRectangle) }
            .onFailure { logError(it) }
            .getOrNull()

    fun parseInterstitialConfig(json: String): RemoteInterstitialAdUnits? =
        runCatching { parseInterstitialConfig(JSONObject(json)) }
            .onFailure { logError(it) }
            .getOrNull()
}
