/*
 * A Choreographer frame callback that passes its stored task to TaskExecutor on each frame, and
 * the ticker reposts it while dispatch stays scheduled. An error during execution is logged with
 * decoded tag strings. Static counters are updated around each call. The static decode helper XORs
 * each char with step times its index and a fixed key while holding a shared lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.Choreographer;
import android.view.ViewConfiguration;

public final class FrameCallbackImpl implements Choreographer.FrameCallback {
    public Task2 callback;
    public static int state;
    public static long key;
    public static int counter;

    static {
        key = -8488018722857574746L;
        state = 1;
        counter = 0;
    }

    public FrameCallbackImpl(Task2 callback) {
        this.callback = callback;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        int next = state + 15;
        counter = next % 128;
        int parity = next % 2;
        try {
            if (parity != 0) {
                TaskExecutor.execute(callback);
                int unused = 51 / 0;
            } else {
                TaskExecutor.execute(callback);
            }
        } catch (Throwable e) {
            // A logged error returns at once, so the state update after the try block is skipped
            // for that frame.
            Logger2.logError(decode("", 10883 - (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern(),
                    decode("", (ViewConfiguration.getDoubleTapTimeout() >> 16) + 51229).intern(), e, false);
            return;
        }
        state = (counter + 59) % 128;
    }

    // Decodes an obfuscated string by XOR with a position-dependent key.
    public static String decode(String encoded, int step) {
        Object chars;
        if (encoded == null) {
            chars = null;
        } else {
            chars = encoded.toCharArray();
        }

        // The lock is needed because index and multiplier are shared static fields, and two
        // threads decoding at once would corrupt each other's loop.
        synchronized (CipherState3.lock) {
            CipherState3.multiplier = step;

            char[] recovered = new char[((char[]) chars).length];

            CipherState3.index = 0;

            for (; CipherState3.index < ((char[]) chars).length; ++CipherState3.index) {
                // Each output char is input XOR (step × index) XOR key, cut to 16 bits. Running
                // decode again with the same step restores the input, because XOR undoes itself.
                recovered[CipherState3.index] = (char) (((char[]) chars)[CipherState3.index] ^ CipherState3.multiplier * CipherState3.index ^ key);
            }

            return new String(recovered);
        }
    }
}
