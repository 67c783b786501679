/*
 * Static helpers that classify a media-session PlaybackStateCompat as loading, playing or either,
 * and turn its state code into a readable name. A null state counts as neither loading nor
 * playing.
 */
package com.garlano.ituner.media.service2.session;

import android.support.v4.media.session.PlaybackStateCompat;

public class PlaybackStateUtils {
    /**
     * The private constructor keeps the class from being instantiated outside itself.
     */
    private PlaybackStateUtils() {}

    public static boolean isLoading(PlaybackStateCompat playbackState) {
        if (playbackState == null) return false;

        int state = playbackState.getState();
        // Connecting and buffering both count as loading; playing, paused and every other state do
        // not.
        return state == PlaybackStateCompat.STATE_CONNECTING ||
                state == PlaybackStateCompat.STATE_BUFFERING;
    }

    public static boolean isLoadingOrPlaying(PlaybackStateCompat playbackState) {
        if (playbackState == null) return false;

        int state = playbackState.getState();
        // Equals isLoading or isPlaying combined: true for connecting, buffering or playing.
        return state == PlaybackStateCompat.STATE_CONNECTING ||
                state == PlaybackStateCompat.STATE_BUFFERING ||
                state == PlaybackStateCompat.STATE_PLAYING;
    }

    public static boolean isPlaying(PlaybackStateCompat playbackState) {
        if (playbackState == null) return false;
        return playbackState.getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    public static String toStateString(PlaybackStateCompat playbackState) {
        // A null state yields the literal text "null" instead of throwing.
        if (playbackState == null) return "null";

        switch (playbackState.getState()) {
            // STATE_NONE is reported as STATE_IDLE, so this label does not match the constant's
            // name.
            case PlaybackStateCompat.STATE_NONE:
                return "STATE_IDLE";
            case PlaybackStateCompat.STATE_STOPPED:
                return "STATE_STOPPED";
            case PlaybackStateCompat.STATE_PAUSED:
                return "STATE_PAUSED";
            case PlaybackStateCompat.STATE_PLAYING:
                return "STATE_PLAYING";
            case PlaybackStateCompat.STATE_FAST_FORWARDING:
                return "STATE_FAST_FORWARDING";
            case PlaybackStateCompat.STATE_REWINDING:
                return "STATE_REWINDING";
            case PlaybackStateCompat.STATE_BUFFERING:
                return "STATE_BUFFERING";
            case PlaybackStateCompat.STATE_ERROR:
                return "STATE_ERROR";
            case PlaybackStateCompat.STATE_CONNECTING:
                return "STATE_CONNECTING";
            case PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS:
                return "STATE_SKIPPING_TO_PREVIOUS";
            case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:
                return "STATE_SKIPPING_TO_NEXT";
            case PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM:
                return "STATE_SKIPPING_TO_QUEUE_ITEM";
            // Any state code without a case above gets this label.
            default:
                return "DEFAULT (unknown)";
        }
    }
}
