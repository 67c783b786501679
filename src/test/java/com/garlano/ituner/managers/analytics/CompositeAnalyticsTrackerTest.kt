/*
 * Tests CompositeAnalyticsTracker and the event-to-payload mapping. Every event goes to each
 * listener it wraps. User properties are reported through onEvent as ranges. toLogPayloads turns
 * one AnalyticsEvent into one or more named payloads with bounded parameters. A recording listener
 * captures what the composite hands on.
 */
package com.garlano.ituner.managers.analytics

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.managers.analytics.internal.FirebaseAnalyticsTracker
import com.garlano.ituner.managers.analytics.internal.toLogPayloads
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CompositeAnalyticsTrackerTest {

    /**
     * Keeps tracked events and onEvent key/value pairs in separate lists. User-property and
     * consent calls are ignored, so only those two paths are checked.
     */
    private class RecordingTracker : AnalyticsListener {
        val events = mutableListOf<AnalyticsEvent>()
        val values = mutableListOf<Pair<String, String?>>()
        override fun onUserProperty(key: String, value: String?) {}
        override fun onEvent(key: String, value: String?) {
            values += key to value
        }
        override fun onConsentChanged(adStorage: Boolean, analyticsStorage: Boolean, adUserData: Boolean, adPersonalization: Boolean) {}
        override fun onEventTracked(event: AnalyticsEvent) {
            events += event
        }
    }

    private val application: Application = RuntimeEnvironment.getApplication()

    @Test
    fun eventReachesEveryTracker() {
        val recorder = RecordingTracker()
        // The Firebase tracker comes first in the list, so the test also shows that the recorder,
        // listed after it, still gets the event.
        val manager: AnalyticsManager = CompositeAnalyticsTracker(listOf(FirebaseAnalyticsTracker(application), recorder))

        manager.track(AnalyticsEvent.PlayedStation(42L))

        assertEquals(listOf<AnalyticsEvent>(AnalyticsEvent.PlayedStation(42L)), recorder.events)
    }

    @Test
    fun userPropertiesAreReportedAsRanges() {
        val recorder = RecordingTracker()
        val tracker = CompositeAnalyticsTracker(listOf(recorder))

        // 7 * 60 + 34 = 454 minutes, which is 07:34. It is reported in its ten-minute band,
        // "07:30-07:39".
        tracker.setAlarmTime(true, 7 * 60 + 34)
        // A disabled alarm and an empty connection type add no pair: values holds only the enabled
        // alarm's pair.
        tracker.setAlarmTime(false, 24 * 60)
        tracker.setConnectionType("")

        assertEquals(listOf("ALARM_TIME_ENABLED" to "07:30-07:39"), recorder.values)
        // Rates fall into quarter-wide bands: 2.3 is in 2.25 to 2.49, and 0.8 is in 0.75 to 0.99.
        assertEquals("2.25 to 2.49", tracker.formatRateRange(2.3f))
        assertEquals("0.75 to 0.99", tracker.formatRateRange(0.8f))
    }

    @Test
    fun eventsMapToTheirLoggedNames() {
        // A first-session play click yields two payloads. The first carries the clicked position,
        // 3.
        val play = AnalyticsEvent.FirstSessionClick(AnalyticsEvent.FirstSessionTarget.RadioPlayItemTarget(3)).toLogPayloads()
        assertEquals(listOf("FIRST_SESSION_PLAY", "FIRST_SESSION_CLICK"), play.map { it.eventName })
        assertEquals(3, play.first().params!!.getInt("FIRST_SESSION_PLAY_POSITION"))
        // The suffix follows the argument for 2, but 7 maps to suffix 0.
        assertEquals("NOTIF_SUGGESTED_PLAY_0", AnalyticsEvent.NotifSuggestedPlay(7).toLogPayloads().single().eventName)
        assertEquals("NOTIF_SUGGESTED_PLAY_2", AnalyticsEvent.NotifSuggestedPlay(2).toLogPayloads().single().eventName)
        // A 150-character tab name is cut to 100 characters in the logged parameter.
        val tab = AnalyticsEvent.ClickedHomeTab("x".repeat(150)).toLogPayloads().single()
        assertEquals(100, tab.params!!.getCharSequence("TAB_NAME")!!.length)
        assertEquals("LOCATION_GRANTED_POPUP_MAIN_ACTIVITY",
            AnalyticsEvent.LocationGranted(AnalyticsEvent.PopupMode.POPUP_AT_MAIN_ACTIVITY).toLogPayloads().single().eventName)
    }
}
