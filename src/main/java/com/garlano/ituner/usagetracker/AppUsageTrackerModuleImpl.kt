/*
 * Keeps session counts, session and exit timestamps, rater state and play times in the app's
 * preferences. Every method reads or writes a single key through PreferencesHelpers and the
 * application instance. A getter and setter for the same value share one key, so values persist
 * across process restarts. The increment methods read the current value and write it back plus
 * one. The reset methods write 0 or false, which are the same values an unset key reads as.
 */
package com.garlano.ituner.usagetracker

import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Radio

/**
 * Backed by the app preferences. Unset values read as 0 or false.
 */
class AppUsageTrackerModuleImpl: AppUsageTrackerModule {
    /**
     * Reads the stored count, which is 0 when unset, so the first call stores 1 and the next
     * stores 2.
     */
    override fun incrementSessionsCount() {
        PreferencesHelpers.setIntSetting(MyApplication.getInstance(), R.string.pref_key_other_sessions_count,
                getSessionsCount() + 1)
    }

    override fun setSessionStartedTimestamp(value: Long) {
        PreferencesHelpers.setLongSetting(MyApplication.getInstance(), R.string.pref_key_other_started_last_session_at, value)
    }

    override fun setLastExitedAppTimestamp(value: Long) {
        PreferencesHelpers.setLongSetting(MyApplication.getInstance(), R.string.pref_key_other_last_left_app_at, value)
    }

    override fun getLastExitedAppTimestamp(): Long {
        return PreferencesHelpers.getLongSetting(MyApplication.getInstance(), R.string.pref_key_other_last_left_app_at, 0)
    }

    override fun getSessionStartedTimestamp(): Long {
        return PreferencesHelpers.getLongSetting(MyApplication.getInstance(), R.string.pref_key_other_started_last_session_at, 0)
    }

    override fun getSessionsCount(): Int {
        return PreferencesHelpers.getIntSetting(MyApplication.getInstance(), R.string.pref_key_other_sessions_count, 0)
    }

    /**
     * The lifecycle observer calls this at each new session, so the rater play count and error
     * flag cover only the current session.
     */
    override fun resetRaterSuccessfulPlayCount() {
        PreferencesHelpers.setIntSetting(MyApplication.getInstance(), R.string.pref_key_other_rater_successfull_plays, 0)
    }

    override fun resetRaterStreamError() {
        PreferencesHelpers.setBooleanSetting(MyApplication.getInstance(), R.string.pref_key_other_rater_errors, false)
    }

    override fun incrementRaterSuccessfulPlayCount() {
        PreferencesHelpers.setIntSetting(MyApplication.getInstance(), R.string.pref_key_other_rater_successfull_plays,
                getRaterSuccessfulPlayCount() + 1)
    }

    /**
     * Stores the caller's session number as given; getRaterLastDisplayedSession returns it, or 0
     * before the first call.
     */
    override fun raterDisplayed(session: Int) {
        PreferencesHelpers.setIntSetting(MyApplication.getInstance(), R.string.pref_key_other_rater_last_session, session)
    }

    override fun raterReceivedStreamError() {
        PreferencesHelpers.setBooleanSetting(MyApplication.getInstance(), R.string.pref_key_other_rater_errors, true)
    }

    override fun hasRaterReceivedStreamError(): Boolean {
        return PreferencesHelpers.getBooleanSetting(MyApplication.getInstance(), R.string.pref_key_other_rater_errors, false)
    }

    override fun getRaterSuccessfulPlayCount(): Int {
        return PreferencesHelpers.getIntSetting(MyApplication.getInstance(), R.string.pref_key_other_rater_successfull_plays, 0)
    }

    override fun getRaterLastDisplayedSession(): Int {
        return PreferencesHelpers.getIntSetting(MyApplication.getInstance(), R.string.pref_key_other_rater_last_session, 0)
    }

    /**
     * Reads the rater dismissed key, which raterUsed sets to true; nothing in this class sets it
     * back to false.
     */
    override fun wasRaterUsedBefore(): Boolean {
        return PreferencesHelpers.getBooleanSetting(MyApplication.getInstance(), R.string.pref_key_other_rater_dismissed, false)
    }

    override fun raterUsed() {
        PreferencesHelpers.setBooleanSetting(MyApplication.getInstance(), R.string.pref_key_other_rater_dismissed, true)
    }

    override fun getTotalPlayTime(): Long {
        return PreferencesHelpers.getLongSetting(MyApplication.getInstance(), R.string.pref_key_other_played_time, 0)
    }

    /**
     * The lifecycle observer zeroes the session value when a new session starts, while the total
     * has no reset here.
     */
    override fun getSessionPlayTime(): Long {
        return PreferencesHelpers.getLongSetting(MyApplication.getInstance(), R.string.pref_key_other_session_played_time, 0)
    }

    override fun setTotalPlayTime(value: Long) {
        PreferencesHelpers.setLongSetting(MyApplication.getInstance(), R.string.pref_key_other_played_time, value)
    }

    override fun setSessionPlayTime(value: Long) {
        PreferencesHelpers.setLongSetting(MyApplication.getInstance(), R.string.pref_key_other_session_played_time, value)
    }

    /**
     * Only Radio playables are stored, by objectId; any other Playable leaves the previous id in
     * place.
     */
    override fun setLastHeardStation(playable: Playable) {
        if(playable is Radio) {
            PreferencesHelpers.setLongSetting(MyApplication.getInstance(), R.string.pref_key_other_previous_radio_id,
                    playable.objectId)
        }
    }
}
