/*
 * Wraps an Android Equalizer on the player's audio session. It is created when none is held, and
 * it applies a numbered preset or disables itself. A null or zero session releases it.
 */
package com.garlano.mytunercustomplayer.equalizer;

import android.media.audiofx.Equalizer;

public final class AndroidEqualizer implements EqualizerControl {

    public Equalizer equalizer;

    @Override
    public void applyPreset(Integer audioSessionId, short level) {
        // No valid audio session: detach the equalizer
        if (audioSessionId == null || audioSessionId == 0) {
            release();
            return;
        }
        
        if (equalizer == null) {
            Equalizer created = new Equalizer(0, audioSessionId);
            // The equalizer starts disabled, so it only turns on once a preset other than -1 is
            // applied below.
            created.setEnabled(false);
            equalizer = created;
        }

        if (equalizer != null) {
            if (level == -1) { // Disabled
                equalizer.setEnabled(false);
            } else {
                equalizer.usePreset(level);
                equalizer.setEnabled(true);
            }
        }
    }

    @Override
    public void release() {
        if (equalizer != null) {
            equalizer.setEnabled(false);
            equalizer.release();
        }

        equalizer = null;
    }
}
