package io.cloudx.sdk.internal.config

/**
 * Default timeout for fullscreen show confirmation
 */
internal const val DEFAULT_FULLSCREEN_SHOW_CONFIRMATION_TIMEOUT_MS = 30 * 1000

/**
 * Extension function to check if arbiter is enabled
 * Checks both the ad unit's arbiterEnabled flag and that the arbiterEndpointUrl is not null/blank
 */
internal fun Config.isArbiterEnabledFor(adUnit: Config.AdUnit): Boolean {
    // A blank or missing arbiter URL disables arbitration even when the ad unit's flag is set.
    return adUnit.arbiterEnabled && !arbiterEndpointUrl.isNullOrBlank()
}

/**
 * Extension function to check if post-bid is enabled
 * Checks both the ad unit's postBidEnabled flag and that the sdkAdRevenueEndpointUrl is not null/blank
 */
internal fun Config.isPostBidEnabledFor(adUnit: Config.AdUnit): Boolean {
    // Post-bid needs the revenue endpoint, so a blank URL turns it off whatever the ad unit says.
    return adUnit.postBidEnabled && !this.sdkAdRevenueEndpointUrl.isNullOrBlank()
}
