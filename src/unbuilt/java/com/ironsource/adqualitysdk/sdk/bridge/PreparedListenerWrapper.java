/*
 * Wraps a MediaPlayer.OnPreparedListener so that a PreparedCallback sees each prepare event before
 * the wrapped listener does. An exception from the callback is caught and logged, so the wrapped
 * listener is still called. That call is skipped only when no listener is held. The static guard
 * fields are counters updated around these calls. The static decode helper runs 16 TEA-like
 * inverse rounds over char pairs using four static key chars.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.KeyEvent;

public final class PreparedListenerWrapper
        extends ListenerHolder
        implements MediaPlayer.OnPreparedListener {
    public static int guardState;
    public static int guardCounter;
    public static char cipherKeyB;
    public static char cipherKeyC;
    public static char cipherKeyA;
    public static char cipherKeyD;

    static {
        guardState = 1;
        guardCounter = 0;

        cipherKeyA = 47691;
        cipherKeyB = 50587;
        cipherKeyC = 21721;
        cipherKeyD = 45469;
    }

    public PreparedCallback callback;

    public PreparedListenerWrapper(MediaPlayer.OnPreparedListener listener, PreparedCallback callback) {
        super(listener);
        this.callback = callback;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        try {
            callback.handlePrepared(this, mp);
            guardCounter = (guardState + 19) % 128;
        } catch (Throwable e) {
            ErrorLogger.log(decode("", KeyEvent.getDeadChar(0, 0) + 27).intern(),
                    decode("", 30 - TextUtils.lastIndexOf("", '0')).intern(), e, false);
        }
        // The null check lets a wrapper created without a listener still run the callback.
        if (getListener() != null) {
            ((MediaPlayer.OnPreparedListener) getListener()).onPrepared(mp);
            guardState = (guardCounter + 75) % 128;
        }
    }

    // Decodes an obfuscated string with a 16-round block cipher over pairs of chars.
    public static String decode(String encoded, int length) {
        Object chars;
        if (encoded == null) {
            chars = null;
        } else {
            chars = encoded.toCharArray();
        }

        // The lock is needed because counter is a shared static. Two chars are read per step, so
        // the input must have an even length.
        synchronized (SharedState.lock) {
            char[] output = new char[((char[]) chars).length];
            SharedState.counter = 0;
            char[] block = new char[2];

            while (SharedState.counter < ((char[]) chars).length) {
                block[0] = ((char[]) chars)[SharedState.counter];
                block[1] = ((char[]) chars)[SharedState.counter + 1];
                int sum = 58224;

                int i;
                for (i = 0; i < 16; ++i) {
                    // The compound assignment casts back to char, so each half wraps modulo 65536
                    // after every subtraction.
                    block[1] -= (char) (block[0] + sum ^ (block[0] << 4) + cipherKeyC ^ (block[0] >>> 5) + cipherKeyD);
                    block[0] -= (char) ((block[1] + sum ^ (block[1] << 4) + cipherKeyA) ^ (block[1] >>> 5) + cipherKeyB);
                    sum -= 40503;
                }

                output[SharedState.counter] = block[0];
                output[SharedState.counter + 1] = block[1];
                SharedState.counter += 2;
            }

            // Only the first length chars are returned, which drops padding in the last pair. A
            // length greater than the input length throws IndexOutOfBoundsException.
            return new String(output, 0, length);
        }
    }

    /**
     * Receives the wrapper itself along with the player, so a handler can reach the wrapped
     * listener.
     */
    public interface PreparedCallback {
        void handlePrepared(PreparedListenerWrapper holder, MediaPlayer mp);
    }
}
