/*
 * Checks the configuration loadConfiguration builds from its in-app defaults alone: the country
 * timeout, two reset rules, an empty iOS section, and Android floors where banner and MREC each
 * start from a default entry while rewarded has no floors.
 */
package com.garlano.coreprovider.ads.remoteconfig

import com.garlano.coreprovider.ads.remoteconfig.internal.AdTimeout
import com.garlano.coreprovider.ads.remoteconfig.internal.PlatformConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AdsKvpConfigParserTest {

    @Test
    fun inAppDefaultsGiveAndroidFloorsWithOneDefaultPerFormatAndTheResetRules() {
        val config = AdsKvpConfigParser.loadConfiguration()

        assertEquals(5, config.countryTimeoutSeconds)
        // The comparison is list equality, so the order of the two rules matters as well as their
        // values.
        assertEquals(listOf(AdTimeout(168, -2), AdTimeout(24, -1)), config.resetFloorRules)
        assertEquals(PlatformConfig.EMPTY, config.ios)
        assertTrue(config.android.bannerFloors.isNotEmpty())
        // Each format has a default floor entry to start from.
        assertTrue(config.android.banner.defaultValue)
        assertTrue(config.android.mrec.defaultValue)
        assertTrue(config.android.rewardedFloors.isEmpty())
    }
}
