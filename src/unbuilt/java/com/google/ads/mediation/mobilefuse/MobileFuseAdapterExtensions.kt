/*
 * Extension helpers that read MobileFuse values (app key, placement id, muted flag) from the
 * mediation configurations' server parameters, build the adapter's AdError values, report load
 * failures and map ad sizes to MobileFuse banner sizes. Each public parameter lookup goes through
 * one private Bundle reader, and every step is wrapped so that any thrown error is logged through
 * StabilityHelper and becomes null. initializeSdkForAdLoad combines these pieces. It reads both
 * keys and fails the load callback when either is missing; otherwise it starts the shared SDK
 * initialization in MobileFuseHelper and then passes the placement id to the caller's block.
 */
package com.google.ads.mediation.mobilefuse

import android.os.Bundle
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.VersionInfo
import com.mobilefuse.sdk.MobileFuse
import com.mobilefuse.sdk.MobileFuseBannerAd
import com.mobilefuse.sdk.StabilityHelper
import org.json.JSONObject

internal val MobileFuseAdapter.adapterVersionInfo: VersionInfo
    get() = try {
        val versionString = "1.11.0.0".split("-").last()
        val versionParts = versionString.split(".")
        if (versionParts.size >= 4) {
            val major = versionParts[0].toInt()
            val minor = versionParts[1].toInt()
            val micro = versionParts[2].toInt() * 100 + versionParts[3].toInt()
            VersionInfo(major, minor, micro)
        } else {
            VersionInfo(0, 0, 0)
        }
    } catch (e: Throwable) {
        StabilityHelper.logException(this, e)
        VersionInfo(0, 0, 0)
    }

/**
 * Reads the version the SDK reports and drops anything before the last "-". It then uses the first
 * three dot-separated numbers and ignores any extra parts. A string with fewer than three parts
 * gives 0.0.0, and so does a parse error, after it is logged.
 */
internal val MobileFuseAdapter.mobileFuseSdkVersionInfo: VersionInfo
    get() = try {
        val versionString = MobileFuse.getSdkVersion().split("-").last()
        val versionParts = versionString.split(".")
        if (versionParts.size >= 3) {
            val major = versionParts[0].toInt()
            val minor = versionParts[1].toInt()
            val micro = versionParts[2].toInt()
            VersionInfo(major, minor, micro)
        } else {
            VersionInfo(0, 0, 0)
        }
    } catch (e: Throwable) {
        StabilityHelper.logException(this, e)
        VersionInfo(0, 0, 0)
    }

/**
 * Gives every error built by the adapter the same fixed domain string, with only the code and
 * message varying.
 */
internal fun AdMobError(code: Int, message: String): AdError =
    AdError(code, message, "com.google.ads.mediation.mobilefuse")

internal fun MediationConfiguration.getParamOrNull(paramName: String): String? = try {
    serverParameters?.getParamOrNull(paramName)
} catch (e: Throwable) {
    StabilityHelper.logException(this, e)
    null
}

internal fun MediationAdConfiguration.getParamOrNull(paramName: String): String? = try {
    serverParameters?.getParamOrNull(paramName)
} catch (e: Throwable) {
    StabilityHelper.logException(this, e)
    null
}

/**
 * Looks the name up directly first and parses the string under "parameter" as JSON only when the
 * key is absent. A key that is present with a null or non-string value returns null without trying
 * the JSON. Malformed JSON throws, and that error is logged and becomes null.
 */
@Suppress("DEPRECATION")
private fun Bundle.getParamOrNull(paramName: String): String? = try {
    when {
        containsKey(paramName) -> {
            getString(paramName)
        }
        // Falls back to a JSON object stored under the "parameter" key
        getString("parameter") != null -> {
            val parameterJsonString = getString("parameter")
            val parameters = JSONObject(parameterJsonString)
            if (parameters.has(paramName)) parameters.getString(paramName) else null
        }
        else -> {
            null
        }
    }
} catch (e: Throwable) {
    StabilityHelper.logException(this, e)
    null
}

internal val MediationConfiguration.appKeyOrNull: String?
    get() = getParamOrNull(MobileFuseHelper.PARAM_NAME_APP_KEY)

internal val MediationAdConfiguration.appKeyOrNull: String?
    get() = getParamOrNull(MobileFuseHelper.PARAM_NAME_APP_KEY)

internal val MediationAdConfiguration.placementIdOrNull: String?
    get() = getParamOrNull(MobileFuseHelper.PARAM_NAME_PLACEMENT_ID)

/**
 * Uses Kotlin's String.toBoolean, so only "true" in any letter case gives true, any other present
 * value gives false, and a missing parameter stays null.
 */
internal fun MediationAdConfiguration.getBooleanParamOrNull(
    paramName: String
): Boolean? = getParamOrNull(paramName)?.toBoolean()

internal val MediationAdConfiguration.initiallyMutedOrNull: Boolean?
    get() = getBooleanParamOrNull(MobileFuseHelper.PARAM_NAME_INITIALLY_MUTED)

internal inline fun MediationAdLoadCallback<*, *>.onAdapterInternalFailure() {
    onFailure(
        /* p0 = */ AdMobError(
            1,
            "Can't load MobileFuse Ad internal error"
        )
    )
}

internal inline fun MediationAdLoadCallback<*, *>.onAdNotFilledFailure() {
    onFailure(
        /* p0 = */ AdMobError(
            1,
            "Can't load MobileFuse Ad due no fill"
        )
    )
}

/**
 * The app key and the placement id must both be non-blank before the SDK is touched. Otherwise the
 * callback fails once and the block never runs. On init success the block receives the placement
 * id that was already checked, so it does not have to read it again.
 */
internal fun MobileFuseAdapter.initializeSdkForAdLoad(
    adConfiguration: MediationAdConfiguration,
    adLoadCallback: MediationAdLoadCallback<*, *>,
    sdkInitSuccessBlock: (placementId: String) -> Unit
) {
    val context = adConfiguration.context
    val appKey = adConfiguration.appKeyOrNull
    val placementId = adConfiguration.placementIdOrNull

    if (appKey.isNullOrBlank() || placementId.isNullOrBlank()) {
        adLoadCallback.onFailure(
            AdMobError(
                8,
                "Missing App ID"
            )
        )
        return
    }

    MobileFuseHelper.initSdk(context, appKey) { initSuccess ->
        if (initSuccess) {
            sdkInitSuccessBlock.invoke(placementId)
        } else {
            adLoadCallback.onFailure(
                AdMobError(
                    0,
                    "MobileFuse SDK initialization error"
                )
            )
        }
    }
}

/**
 * Exact matches for the four listed sizes come first, and other sizes fall to the ratio and width
 * rules. For example, 300x600 (ratio 0.5) becomes 300x250, 970x250 (ratio 3.88, width over 520)
 * becomes 728x90, and 320x100 (ratio 3.2, width 320) becomes 320x50.
 */
internal val AdSize.mobileFuseAdSize: MobileFuseBannerAd.AdSize
    get() {
        val aspectRatio = width.toFloat() / height

        if (width == 320 && height == 50) return MobileFuseBannerAd.AdSize.BANNER_320x50
        if (width == 300 && height == 50) return MobileFuseBannerAd.AdSize.BANNER_300x50
        if (width == 300 && height == 250) return MobileFuseBannerAd.AdSize.BANNER_300x250
        if (width == 728 && height == 90) return MobileFuseBannerAd.AdSize.BANNER_728x90

        return when {
            aspectRatio < 3.0f -> MobileFuseBannerAd.AdSize.BANNER_300x250 // MREC
            width > 520 -> MobileFuseBannerAd.AdSize.BANNER_728x90 // Leaderboard
            width <= 520 -> MobileFuseBannerAd.AdSize.BANNER_320x50 // Original banner size
            else -> MobileFuseBannerAd.AdSize.BANNER_320x50
        }
    }
