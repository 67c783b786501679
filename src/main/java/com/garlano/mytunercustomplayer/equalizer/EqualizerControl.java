package com.garlano.mytunercustomplayer.equalizer;

/**
 * A null or 0 session makes applyPreset act as release(), so both calls must tolerate repetition.
 */
public interface EqualizerControl {

    /**
     * Apply equalizer w/ the given preset level.
     *
     * @param audioSessionId  audio session of the player, null or 0 releases the equalizer
     * @param level      selected preset level, -1 disables the equalizer
     */
    void applyPreset(Integer audioSessionId, short level);

    /**
     * Detach equalizer from the audio session.
     */
    void release();
}
