/*
 * Declares the fixed set of playback states that player listeners receive.
 */
package com.obrazo.sdk.shortformvideo;

public class PlayerConstants {
    public enum PlayerState {
        UNKNOWN,
        UNSTARTED,
        ENDED,
        PLAY,
        PLAYING,
        PAUSED,
        BUFFERING,
        STALLED
    }
}
