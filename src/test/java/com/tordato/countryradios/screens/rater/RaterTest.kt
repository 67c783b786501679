package com.tordato.countryradios.screens.rater

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garlano.ituner.MyApplication
import com.garlano.testing.runUntil
import com.tordato.countryradios.common.RaterConfig
import com.tordato.radios.gb.R
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.app.Activity
import org.junit.After
import org.robolectric.android.controller.ActivityController
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The app rater: RaterConfig's rule (the in-app default: from the second session, more than five
 * zappings after the last prompt) opens RaterActivity, whose answers are stored in the usage
 * tracker.
 */
@OptIn(ExperimentalCoroutinesApi::class, kotlinx.coroutines.DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class RaterTest {
    /** The screens a test opens are closed after it (AppCompat keeps open ones in a process-wide list). */
    private val opened = mutableListOf<ActivityController<*>>()
    private fun <T : Activity> ActivityController<T>.tracked() = also { opened += it }

    @After
    fun closeScreens() = opened.forEach { runCatching { it.pause().stop().destroy() } }

    private val tracker = MyApplication.getInstance().appUsageTracker
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().tracked().get()

    /** The rule runs off the main thread and starts the rater on it, so the main looper runs meanwhile. */
    private fun rater(): Boolean {
        val asked = GlobalScope.async { RaterConfig.startRaterActivity(host) }
        runUntil { asked.isCompleted }
        return asked.getCompleted()
    }

    @Test
    fun theRaterAsksOnlyWhenTheRulesSaySo() {
        tracker.skipCount = 2
        tracker.zappingCount = 5
        assertFalse(rater())

        tracker.zappingCount = 6
        assertTrue(rater())
        assertEquals(RaterActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)

        // Not again in the same count, nor before six more zappings.
        assertFalse(rater())
        tracker.zappingCount = 11
        assertFalse(rater())
        tracker.zappingCount = 12
        assertTrue(rater())

        // Not in the first session.
        tracker.skipCount = 1
        tracker.zappingCount = 30
        assertFalse(rater())
    }

    @Test
    fun aUserWhoDoesNotEnjoyTheAppIsNotAskedAgain() {
        tracker.skipCount = 2
        tracker.zappingCount = 6
        assertTrue(rater())
        val screen = Robolectric.buildActivity(RaterActivity::class.java, shadowOf(host).nextStartedActivity).setup().tracked()

        screen.get().findViewById<TextView>(R.id.tv_rater_no).performClick()

        assertTrue(screen.get().isFinishing)
        tracker.zappingCount = 20
        assertFalse(rater())
    }

    @Test
    fun aUserWhoEnjoysItIsAskedToRateAndTheStoreOpens() {
        val screen = Robolectric.buildActivity(RaterActivity::class.java, RaterActivity.createIntent(host)).setup().tracked()

        screen.get().findViewById<TextView>(R.id.tv_rater_yes).performClick()
        ShadowLooper.idleMainLooper()
        runUntil { screen.get().supportFragmentManager.fragments.any { it is RateFragment } }
        shadowOf(screen.get().packageManager).addResolveInfoForIntent(
            android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(com.garlano.ituner.application.AppState.appStoreUrl)),
            android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "store"; name = "Store" } })
        screen.get().supportFragmentManager.fragments.filterIsInstance<RateFragment>().single()
            .requireView().findViewById<TextView>(R.id.tv_rater_yes).performClick()

        assertEquals(android.content.Intent.ACTION_VIEW, shadowOf(screen.get()).nextStartedActivity.action)
        assertTrue(screen.get().isFinishing)
        assertTrue(tracker.hasTrackedUsage)
    }
}
