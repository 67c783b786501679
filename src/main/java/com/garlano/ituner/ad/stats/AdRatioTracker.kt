/*
 * Keeps counts of successful plays, shown interstitials and sessions in companion-object fields,
 * saves them to SharedPreferences and sends derived ratios to analytics. loadState restores the
 * counters from stored values. onSessionStarted, onInterstitialShown and onSuccessfulPlay then
 * update the counters and queue writes on the IO dispatcher. A five-slot circular buffer holds the
 * interstitial count of each finished session, and a slot is filled when the next session starts.
 * Every instance, including shared, reads and writes the same companion fields.
 */
package com.garlano.ituner.ad.stats

import android.content.SharedPreferences
import androidx.core.content.edit
import com.garlano.ituner.managers.analytics.AnalyticsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AdRatioTracker {

    companion object {

        // session analytics stuff
        var totalSuccessfulPlaysInSession: Long = 0
        var totalInterstitialsShownInSession: Long = 0
        /**
         * Only onSessionStarted increments this, and it is the divisor for both per-session
         * averages.
         */
        var totalSessions: Long = 0

        /**
         * Interstitials shown in the session in progress; onSessionStarted copies this into the
         * buffer and resets it to zero.
         */
        var currentSessionInterstitialsShow: Int = 0
        // initial value and fallback when the stored sessions can't be read
        private val emptyLastFiveSessions: IntArray = intArrayOf(0, 0, 0, 0, 0)
        var interstitialsInLastFiveSessions: IntArray = emptyLastFiveSessions // last five sessions interstitials
        /**
         * -1 means no slot holds a session yet, so the first onSessionStarted writes nothing and
         * moves to slot 0.
         */
        var lastFiveSessionsIndex: Int = -1 // the index to write the next session data in

        val shared = AdRatioTracker()

    }

    /**
     * Sends the raw interstitial total as the second argument, between the two per-session
     * averages, and the buffer sum as the fourth.
     */
    fun reportRatios(analyticsManager: AnalyticsManager) {
        val successfulPerSession = successfulPlaysPerSession()
        val interstitials = totalInterstitialsShownInSession
        val interstitialsPerSession = interstitialsPerSession()
        val lastFiveRatio = averageInterstitialsLastFive()
        analyticsManager.setPlaySessionStats(successfulPerSession, interstitials, interstitialsPerSession, lastFiveRatio)

    }


    fun onInterstitialShown(prefs: SharedPreferences) {
        currentSessionInterstitialsShow++
        totalInterstitialsShownInSession++
        GlobalScope.launch(Dispatchers.IO) {
            // commit = false makes the KTX edit call apply(), so the disk write is queued; the
            // values put are whatever the companion fields hold when the coroutine runs.
            prefs.edit(commit = false) {
                putInt("pref_ads_ratio_current_session_interstitials", currentSessionInterstitialsShow)
                putLong("pref_ads_ratio_total_interstitials", totalInterstitialsShownInSession)
            }
        }
    }

    fun onSessionStarted(prefs: SharedPreferences) {
        // With index 4 and three interstitials this session, slot 4 becomes 3 and the index wraps
        // to 0.
        if (lastFiveSessionsIndex != -1) {
            interstitialsInLastFiveSessions[lastFiveSessionsIndex] = currentSessionInterstitialsShow
        }
        // increment and modulo by 5 to always be in range (0..4) giving the circular buffer effect
        lastFiveSessionsIndex = (++lastFiveSessionsIndex) % interstitialsInLastFiveSessions.size
        currentSessionInterstitialsShow = 0
        totalSessions++
        saveState(prefs)
    }

    fun onSuccessfulPlay(prefs: SharedPreferences) {
        totalSuccessfulPlaysInSession++
        GlobalScope.launch(Dispatchers.IO) {
            prefs.edit(commit = false) {
                putLong("pref_ads_ratio_total_successful_plays", totalSuccessfulPlaysInSession)
            }
        }
    }

    fun loadState(prefs: SharedPreferences) {
        totalSuccessfulPlaysInSession = prefs.getLong("pref_ads_ratio_total_successful_plays", 0)
        totalInterstitialsShownInSession = prefs.getLong("pref_ads_ratio_total_interstitials", 0)
        totalSessions = prefs.getLong("pref_ads_ratio_total_sessions", 0)
        currentSessionInterstitialsShow = prefs.getInt("pref_ads_ratio_current_session_interstitials", 0)
        // A missing string makes !! throw and a non-numeric entry makes toInt throw; runCatching
        // turns either into the five-zero default. A stored "1,0,2,0,0" gives [1, 0, 2, 0, 0].
        interstitialsInLastFiveSessions = runCatching {
            prefs.getString("pref_ads_ratio_last_five_sessions", null)!!.split(',').map(String::toInt).toIntArray()
        }.getOrDefault(emptyLastFiveSessions)
        lastFiveSessionsIndex = prefs.getInt("pref_ads_ratio_next_write_index", -1)
    }

    fun saveState(prefs: SharedPreferences) {
        GlobalScope.launch(Dispatchers.IO) {
            prefs.edit(commit = false) {
                putLong("pref_ads_ratio_total_successful_plays", totalSuccessfulPlaysInSession)
                putLong("pref_ads_ratio_total_interstitials", totalInterstitialsShownInSession)
                putLong("pref_ads_ratio_total_sessions", totalSessions)
                putInt("pref_ads_ratio_current_session_interstitials", currentSessionInterstitialsShow)
                putString("pref_ads_ratio_last_five_sessions", interstitialsInLastFiveSessions.joinToString(","))
                putInt("pref_ads_ratio_next_write_index", lastFiveSessionsIndex)
            }
        }
    }

    fun loadAndReport(preferences: SharedPreferences, analyticsManager: AnalyticsManager) {
        loadState(preferences)
        reportRatios(analyticsManager)
    }

    fun successfulPlaysPerSession(): Float {
        // Zero sessions returns 0 instead of dividing; 30 plays over 10 sessions gives 3.0.
        return if (totalSessions > 0) totalSuccessfulPlaysInSession.toFloat() / totalSessions else 0f
    }

    fun interstitialsPerSession(): Float {
        return if (totalSessions > 0) totalInterstitialsShownInSession.toFloat() / totalSessions else 0f
    }

    /**
     * Returns the plain sum of the buffer slots: slots 1, 0, 2, 0, 0 give 3.0.
     */
    fun averageInterstitialsLastFive(): Float {
        return interstitialsInLastFiveSessions.sum().toFloat()
    }

}
