/*
 * Checks that an ad unit id asked for at runtime exists in the loaded Config and has the expected
 * ad type. Each validator looks the id up in adUnits, passes the result to createAdUnitError, and
 * wraps either the error in Failure or the unit, cast to its subtype, in Success. The cast is
 * reached only when the helper returned null, meaning the unit was found and its toAdType equals
 * the expected type.
 */
package io.cloudx.sdk.internal.config

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.toCloudXError

/**
 * Maps a configured ad unit to its [AdType]
 */
internal fun Config.AdUnit.toAdType(): AdType? = when (this) {
    is Config.AdUnit.AdView.MREC -> AdType.AdView.MREC
    is Config.AdUnit.AdView.Banner -> AdType.AdView.Banner
    is Config.AdUnit.Interstitial -> AdType.Interstitial
    is Config.AdUnit.AppOpen -> AdType.AppOpen
    is Config.AdUnit.Rewarded -> AdType.Rewarded
    is Config.AdUnit.Native -> AdType.Native
}

/**
 * Returns null when the unit passes; otherwise an INVALID_AD_UNIT error telling a missing id apart
 * from one with the wrong type.
 */
private fun Config.createAdUnitError(
    adUnitId: String,
    foundAdUnit: Config.AdUnit?,
    expectedAdType: AdType,
): CloudXError? {
    return when {
        foundAdUnit == null -> {
            // Lists only ids of the expected type, for example adUnits {"b1": Banner, "i1":
            // Interstitial} with Banner expected gives "[b1]"; with none of that type it gives
            // "[]".
            val availableAdUnits = adUnits
                .filter { (_, adConfig) -> adConfig.toAdType() == expectedAdType }
                .keys
                .joinToString(", ")
            CloudXErrorCode.INVALID_AD_UNIT.toCloudXError(
                message = "Ad unit '$adUnitId' not found in SDK configuration. Available ${expectedAdType.name} ad units: [$availableAdUnits].",
            )
        }

        // Reached only for a non-null unit, so the smart cast lets toAdType be called directly.
        foundAdUnit.toAdType() != expectedAdType -> {
            CloudXErrorCode.INVALID_AD_UNIT.toCloudXError(
                message = "Ad unit '$adUnitId' exists but has wrong ad type. Requested: ${expectedAdType::class.java.simpleName}, Actual: ${
                    foundAdUnit.toAdType()?.let { it::class.java.simpleName } ?: "Unknown"
                }.",
            )
        }

        else -> null
    }
}

/**
 * Validate ad view ad unit at Config level
 */
internal fun Config.validateAdViewAdUnit(adUnitId: String, expectedAdType: AdType): CXResult<Config.AdUnit.AdView> {
    // Callers pass MREC or Banner here; the AdView cast in the success branch assumes the expected
    // type is an AdView type.
    val foundAdUnit = adUnits[adUnitId]

    return createAdUnitError(
        adUnitId = adUnitId,
        foundAdUnit = foundAdUnit,
        expectedAdType = expectedAdType,
    )?.let { CXResult.Failure(it) } ?: CXResult.Success(foundAdUnit as Config.AdUnit.AdView)
}

/**
 * Validate app open ad unit at Config level
 */
internal fun Config.validateAppOpenAdUnit(adUnitId: String): CXResult<Config.AdUnit.AppOpen> {
    val foundAdUnit = adUnits[adUnitId]

    return createAdUnitError(
        adUnitId = adUnitId,
        foundAdUnit = foundAdUnit,
        expectedAdType = AdType.AppOpen,
    )?.let { CXResult.Failure(it) } ?: CXResult.Success(foundAdUnit as Config.AdUnit.AppOpen)
}

/**
 * Same lookup-then-check flow as the other validators, fixed to Interstitial.
 */
internal fun Config.validateInterstitialAdUnit(adUnitId: String): CXResult<Config.AdUnit.Interstitial> {
    val foundAdUnit = adUnits[adUnitId]

    return createAdUnitError(
        adUnitId = adUnitId,
        foundAdUnit = foundAdUnit,
        expectedAdType = AdType.Interstitial,
    )?.let { CXResult.Failure(it) } ?: CXResult.Success(foundAdUnit as Config.AdUnit.Interstitial)
}

/**
 * Same flow, fixed to Native.
 */
internal fun Config.validateNativeAdUnit(adUnitId: String): CXResult<Config.AdUnit.Native> {
    val foundAdUnit = adUnits[adUnitId]

    return createAdUnitError(
        adUnitId = adUnitId,
        foundAdUnit = foundAdUnit,
        expectedAdType = AdType.Native,
    )?.let { CXResult.Failure(it) } ?: CXResult.Success(foundAdUnit as Config.AdUnit.Native)
}

/**
 * Validate rewarded ad unit at Config level
 */
internal fun Config.validateRewardedAdUnit(adUnitId: String): CXResult<Config.AdUnit.Rewarded> {
    // Same flow, fixed to Rewarded.
    val foundAdUnit = adUnits[adUnitId]

    return createAdUnitError(
        adUnitId = adUnitId,
        foundAdUnit = foundAdUnit,
        expectedAdType = AdType.Rewarded,
    )?.let { CXResult.Failure(it) } ?: CXResult.Success(foundAdUnit as Config.AdUnit.Rewarded)
}
