/*
 * Tracks interstitial ad counts, successful plays and sessions in memory, mirrors them into
 * SharedPreferences, and reports derived ratios to analytics. loadAndReport should run first so
 * the counters resume from stored values. onInterstitialShowed and onPlaySuccess bump their
 * counters and persist only the changed keys on the IO dispatcher. startNewSession rolls the
 * finished session's interstitial count into a five-slot ring buffer and then writes the whole
 * state. All state lives in this singleton's fields, which callers and the background write
 * coroutines share.
 */
package com.garlano.ituner.ad.stats

import android.content.SharedPreferences
import androidx.core.content.edit
import com.garlano.ituner.analytics2.AnalyticsManager2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object CountInterstitialsAdsRatio {

    private var totalSuccessfulPlays = 0L
    private var totalInterstitials = 0L
    private var totalSessions = 0L

    // App session variables
    private var currentSessionInterstitials = 0
    private val emptySessions = intArrayOf(0, 0, 0, 0, 0)
    /**
     * Slot in lastFiveSessions that receives the current session's count when the next session
     * starts; -1 means no session has begun, so nothing has been stored yet.
     */
    private var nextWriteIndex : Int = -1
    private var lastFiveSessions : IntArray = emptySessions

    fun loadAndReport(preferences: SharedPreferences, analyticsManager: AnalyticsManager2) {
        loadFromPreferences(preferences)
        reportToAnalytics(analyticsManager)
    }

    fun onInterstitialShowed(preferences: SharedPreferences) {
        currentSessionInterstitials++
        totalInterstitials++
        GlobalScope.launch(Dispatchers.IO) {
            preferences.edit {
                putInt("pref_ads_ratio_current_session_interstitials", currentSessionInterstitials)
                putLong("pref_ads_ratio_total_interstitials", totalInterstitials)
            }
        }
    }

    fun onPlaySuccess(preferences: SharedPreferences) {
        totalSuccessfulPlays++
        GlobalScope.launch(Dispatchers.IO) {
            preferences.edit {
                putLong("pref_ads_ratio_total_successful_plays", totalSuccessfulPlays)
            }
        }
    }

    fun startNewSession(preferences: SharedPreferences) {
        // The first session after a fresh state has no previous session to record.
        if (nextWriteIndex != -1) {
            lastFiveSessions[nextWriteIndex] = currentSessionInterstitials
        }
        // Advances the ring index with wraparound: with five slots, index 4 becomes (4 + 1) % 5 =
        // 0, so the oldest session is overwritten next; from -1 it becomes 0.
        nextWriteIndex = (nextWriteIndex + 1) % lastFiveSessions.size
        currentSessionInterstitials = 0
        totalSessions++

        writeAllToDisk(preferences)
    }

    private fun loadFromPreferences(preferences: SharedPreferences) {
        totalSuccessfulPlays = preferences.getLong("pref_ads_ratio_total_successful_plays", 0L)
        totalInterstitials = preferences.getLong("pref_ads_ratio_total_interstitials", 0L)
        totalSessions = preferences.getLong("pref_ads_ratio_total_sessions", 0L)
        currentSessionInterstitials = preferences.getInt("pref_ads_ratio_current_session_interstitials", 0)
        // A missing key makes !! throw and a non-numeric entry makes toInt throw; either way the
        // catch substitutes the zero-filled array.
        lastFiveSessions = try {
            preferences.getString("pref_ads_ratio_last_five_sessions", null)!!
                .split(',').map{ it.toInt() }.toIntArray()
        }
        catch (t: Throwable) { emptySessions }

        nextWriteIndex = preferences.getInt("pref_ads_ratio_next_write_index", -1)
    }

    private fun reportToAnalytics(manager: AnalyticsManager2) {
        manager.reportAdsRatio(
            getPlaySuccessPerSession(),
            totalInterstitials,
            getInterstitialsPerSession(),
            getLastFiveSessionsTotal()
        )
    }

    private fun writeAllToDisk(preferences: SharedPreferences) {
        GlobalScope.launch(Dispatchers.IO) {
            preferences.edit {
                putLong("pref_ads_ratio_total_successful_plays", totalSuccessfulPlays)
                putLong("pref_ads_ratio_total_interstitials", totalInterstitials)
                putLong("pref_ads_ratio_total_sessions", totalSessions)
                putInt("pref_ads_ratio_current_session_interstitials", currentSessionInterstitials)
                putString("pref_ads_ratio_last_five_sessions", lastFiveSessions.joinToString(","))
                putInt("pref_ads_ratio_next_write_index", nextWriteIndex)
            }
        }
    }

    /**
     * Sums whatever counts sit in the buffer, so 1,0,2,0,3 gives 6.0.
     */
    fun getLastFiveSessionsTotal() = lastFiveSessions.sum().toFloat()
    /**
     * Returns 0 before any session is counted instead of dividing by zero; 12 interstitials over 4
     * sessions gives 3.0.
     */
    fun getInterstitialsPerSession() = if (totalSessions <= 0) 0F else totalInterstitials.toFloat() / totalSessions.toFloat()
    fun getPlaySuccessPerSession() = if (totalSessions <= 0) 0F else totalSuccessfulPlays.toFloat() / totalSessions.toFloat()
}
