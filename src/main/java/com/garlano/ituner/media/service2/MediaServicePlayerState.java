/*
 * Pairs a player state code with a playback position, giving the media service one value to map to
 * its session and notification. The six codes are plain ints, and the State annotation limits
 * callers to them at compile time. toStateString turns a code into its constant name for logging.
 */
package com.garlano.ituner.media.service2;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MediaServicePlayerState {

    /**
     * With SOURCE retention this annotation exists only for lint and compile-time checks, so at
     * runtime any int can still reach these fields.
     */
    @IntDef({STATE_ERROR, STATE_IDLE, STATE_CONNECTING, STATE_PLAYING, STATE_PAUSED, STATE_STOPPED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {}
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_STOPPED = 4;

    private long currentPosition;
    private @State int state;

    public MediaServicePlayerState(@State int state, long currentPosition) {
        this.state = state;
        this.currentPosition = currentPosition;
    }

    @State
    public int getState() {
        return state;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public static String toStateString(@State int state) {
        switch (state) {
            case STATE_ERROR: return "STATE_ERROR";
            case STATE_IDLE: return "STATE_IDLE";
            case STATE_CONNECTING: return "STATE_CONNECTING";
            case STATE_PLAYING: return "STATE_PLAYING";
            case STATE_PAUSED: return "STATE_PAUSED";
            case STATE_STOPPED: return "STATE_STOPPED";
        }
        // Any code outside the six constants, for example 7, falls through to this text instead of
        // throwing.
        return "DEFAULT (uknown)";
    }

}
