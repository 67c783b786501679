package com.weldedor.android.xmediator.core.internal

/**
 * Sampling configuration for events, per ad type.
 *
 * @property banner The sampling rules for banner ad events.
 * @property interstitial The sampling rules for interstitial ad events.
 * @property rewarded The sampling rules for rewarded ad events.
 * @property appOpen The sampling rules for app open ad events.
 * @property native The sampling rules for native ad events.
 */
data class EventsSampling(
    val banner: List<SamplingRule>?,
    val interstitial: List<SamplingRule>?,
    val rewarded: List<SamplingRule>?,
    val appOpen: List<SamplingRule>?,
    val native: List<SamplingRule>?,
)
