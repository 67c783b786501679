/*
 * Checks that a native ad slot created in an activity AdManager knows about sends at least one
 * AdLoader request when loaded, and adds no child view when nothing fills. The request count is
 * read before and after, so requests from earlier tests do not affect the result.
 */
package com.garlano.ituner.ad.natives

import android.app.Activity
import android.os.Looper
import com.garlano.ituner.ad.AdManager
import com.google.android.gms.ads.AdLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativeAdView2Test {

    @Test
    fun aListSlotRunsTheNativeWaterfallAndStaysEmptyOnNoFill() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdManager.onCreate(activity)
        val requestsBefore = AdLoader.requests
        val slot = NativeAdView2(activity)

        slot.load5()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(slot.isIdle())
        assertTrue(AdLoader.requests > requestsBefore)
        assertEquals(0, slot.childCount)
        // Balances the onCreate above on the shared AdManager.
        AdManager.onDestroy()
    }
}
