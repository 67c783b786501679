/*
 * Attaches an Android equalizer to one audio session and applies the preset index stored in
 * preferences. init replaces any earlier instance and applies the stored preset. changePreset
 * disables the effect for -1 and otherwise applies and enables the given preset. release disables
 * it and drops the reference, so changePreset does nothing until init runs again.
 */
package com.garlano.ituner.media.player.equalizer

import android.media.audiofx.Equalizer

import com.garlano.ituner.preference.Preferences
import com.garlano.itunerlib.R
import com.google.firebase.crashlytics.FirebaseCrashlytics

class AndroidEqualizer : BaseEqualizer {
    private var equalizer: Equalizer? = null

    override fun init(audioSessionId: Int) {
        try {
            if (equalizer != null && equalizer != null) {
                equalizer?.release()
            }

            // Priority 0 is used when attaching to the session.
            equalizer = Equalizer(0, audioSessionId)
            changePreset(getEqualizerPreset())
        } catch (e: Exception) {
            // A failure in creating the equalizer or reading the preset is only reported and never
            // rethrown.
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }

    override fun release() {
        equalizer?.enabled = false
        equalizer = null
    }

    override fun changePreset(presetIndex: Short) {
        equalizer?.let {eq ->
            if (presetIndex == (-1).toShort()) {
                eq.enabled = false
            } else {
                eq.usePreset(presetIndex)
                eq.enabled = true
            }
        }
    }

    private fun getEqualizerPreset(): Short {
        // The preset is stored as a string, so "-1" turns into the disabled value and non-numeric
        // text throws.
        return Preferences.getStringSetting(R.string.pref_key_eq, "-1").toShort()
    }

}
