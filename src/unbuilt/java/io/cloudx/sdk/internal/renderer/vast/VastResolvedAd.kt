package io.cloudx.sdk.internal.renderer.vast

/** A resolved VAST ad: the terminal [ad] plus how many wrappers it took to reach it. */
internal data class VastResolvedAd(val ad: VastAd, val wrapperDepth: Int)
