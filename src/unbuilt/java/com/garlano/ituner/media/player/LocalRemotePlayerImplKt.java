/*
 * Holds a log tag taken from the player class's simple name, and a sentinel position of -1.
 */
package com.garlano.ituner.media.player;

public final class LocalRemotePlayerImplKt {
    static final String TAG = LocalRemotePlayerImpl.class.getSimpleName();
    static long POSITION_UNDEFINED = -1;
}
