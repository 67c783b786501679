/*
 * Groups one platform's modifier rules and per-format floor lists, and exposes each list's
 * default-marked entry as a lazily resolved property.
 */
package com.garlano.coreprovider.ads.remoteconfig.internal

data class PlatformConfig(
    val modifiers: List<FloorModifierRules>,
    val bannerFloors: List<FloorEntry>,
    val mrecFloors: List<FloorEntry>,
    val appOpenFloors: List<FloorEntry>,
    val interstitialFloors: List<FloorEntry>,
    val rewardedFloors: List<FloorEntry>,
) {
    companion object {
        /**
         * The parser uses EMPTY for ios, and reading any single-entry property on it throws
         * NoSuchElementException, because first finds no match.
         */
        val EMPTY = PlatformConfig(
            modifiers = emptyList(),
            bannerFloors = emptyList(),
            mrecFloors = emptyList(),
            appOpenFloors = emptyList(),
            interstitialFloors = emptyList(),
            rewardedFloors = emptyList(),
        )
    }

    // Active floors are always the default-marked entry
    val banner: FloorEntry by lazy { bannerFloors.first { it.defaultValue } }
    val mrec: FloorEntry by lazy { mrecFloors.first { it.defaultValue } }
    val appOpen: FloorEntry by lazy { appOpenFloors.first { it.defaultValue } }
    val interstitial: FloorEntry by lazy { interstitialFloors.first { it.defaultValue } }
    /**
     * The parser always leaves rewardedFloors empty, so on parsed configs this throws on its first
     * read, not at construction.
     */
    val rewarded: FloorEntry by lazy { rewardedFloors.first { it.defaultValue } }
}
