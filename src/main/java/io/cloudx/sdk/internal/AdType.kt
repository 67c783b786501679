/*
 * Names the SDK's ad kinds as singletons and maps the public ad format onto them.
 */
package io.cloudx.sdk.internal

import io.cloudx.sdk.CloudXAdFormat

/** The kinds of ad the SDK serves; banners and MRECs are both ad views. */
sealed class AdType(val name: String) {
    /**
     * Being sealed, a check for AdView covers both Banner and MREC.
     */
    sealed class AdView(name: String) : AdType(name) {
        object Banner : AdView("Banner")
        object MREC : AdView("MREC")
    }
    object Interstitial : AdType("Interstitial")
    object Rewarded : AdType("Rewarded")
    object Native : AdType("Native")
    object AppOpen : AdType("AppOpen")

    override fun toString(): String = name
}

/**
 * Each format maps to exactly one kind; a null format gives null rather than a default.
 */
internal fun CloudXAdFormat?.toAdTypeOrNull(): AdType? = when (this) {
    CloudXAdFormat.BANNER -> AdType.AdView.Banner
    CloudXAdFormat.MREC -> AdType.AdView.MREC
    CloudXAdFormat.INTERSTITIAL -> AdType.Interstitial
    CloudXAdFormat.REWARDED -> AdType.Rewarded
    CloudXAdFormat.NATIVE -> AdType.Native
    CloudXAdFormat.APP_OPEN -> AdType.AppOpen
    null -> null
}
