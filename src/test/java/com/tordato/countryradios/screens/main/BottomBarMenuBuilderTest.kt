/*
 * Checks which bottom bar item ids BottomBarMenuBuilder.filterItems keeps for combinations of its
 * news, podcasts and world flags, against MainTabs' tab lists.
 */
package com.tordato.countryradios.screens.main

import com.tordato.countryradios.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BottomBarMenuBuilderTest {

    /**
     * BottomBarMenuConfig takes news first, then podcasts and world; news defaults to false.
     */
    private fun ids(podcasts: Boolean, world: Boolean, news: Boolean = false) =
        BottomBarMenuBuilder.filterItems(BottomBarMenuBuilder.BottomBarMenuConfig(news, podcasts, world)).map { it.id }

    @Test
    fun podcastsAndWorldTabsFollowTheirFlagsAndOtherTabsStay() {
        assertEquals(MainTabs.primaryTabs.map { it.id }, ids(podcasts = true, world = true))
        // With podcasts off, only R.id.L3 is expected to go; with world off as well, R.id.P3 also
        // goes, and the order is kept.
        assertEquals(MainTabs.primaryTabs.map { it.id } - R.id.L3, ids(podcasts = false, world = true))
        assertEquals(MainTabs.primaryTabs.map { it.id } - R.id.P3 - R.id.L3, ids(podcasts = false, world = false))
    }

    @Test
    fun newsVariantUsesTheSecondaryTabs() {
        assertEquals(MainTabs.secondaryTabs.map { it.id }, ids(podcasts = true, world = true, news = true))
    }
}
