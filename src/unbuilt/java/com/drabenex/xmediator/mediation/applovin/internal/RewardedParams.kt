/*
 * Wraps a single RewardedAdLoader as one immutable value with value equality.
 */
package com.drabenex.xmediator.mediation.applovin.internal

internal data class RewardedParams(
    val rewarded: RewardedAdLoader,
)
