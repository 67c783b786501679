/*
 * Uncaught-exception handler that reports the crash through ErrorReporter2.reportCrash, lets the
 * owner run handleCrash, and then either passes the exception to the default handler the owner
 * kept or ends the process. decode expands its input with the static key and a seed through
 * KeyedXorState, then XOR-unmasks each character from index 4 on and returns only that tail.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.media.AudioTrack;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    // Key of the string decoder.
    public static long key = 2505939019195218751L;
    // Counters driving the opaque branches.
    public static int branchSeed;
    public static int branchState = 1;
    public AdQualityImpl owner;

    public CrashHandler(AdQualityImpl owner) {
        this.owner = owner;
    }

    // Decodes an obfuscated string; the first four characters of the expanded buffer act as salt.
    public static String decode(String encoded, int seed) {
        char[] input = encoded != null ? encoded.toCharArray() : null;
        // KeyedXorState.index and position are static, so the lock serializes decoders.
        synchronized (KeyedXorState.lock) {
            char[] output = KeyedXorState.expand(key, input, seed);
            KeyedXorState.index = 4;
            while (true) {
                int index = KeyedXorState.index;
                if (index >= output.length) {
                    // The first four characters serve only as a mask and are not returned; the
                    // expanded buffer must hold at least four characters or the String constructor
                    // throws.
                    return new String(output, 4, output.length - 4);
                }
                index -= 4;
                KeyedXorState.position = index;
                int current = KeyedXorState.index;
                // Character i is XORed with output[i % 4] and (i - 4) * key; at i = 4 the key term
                // is 0, so only output[0] masks it.
                output[current] = (char) (output[current] ^ output[current % 4] ^ KeyedXorState.position * key);
                KeyedXorState.index++;
            }
        }
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable exception) {
        float maxVolume = AudioTrack.getMaxVolume();
        // Each seed is derived from a platform value; the first maps the sign of the maximum
        // volume to 1, 0 or -1.
        ErrorReporter2.reportCrash(decode("",
                maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1).intern(),
                decode("",
                (ViewConfiguration.getTouchSlop() >> 8) + 1).intern(),
                decode("",
                -(byte) KeyEvent.getModifierMetaStateMask()).intern(), exception);
        // Runs before delegating, so it happens even if the default handler ends the process.
        this.owner.handleCrash();
        if (AdQualityImpl.getDefaultExceptionHandler(this.owner) != null) {
            branchState = (branchSeed + 59) % 128;
            // Passing the exception on keeps the previously installed crash handling working.
            AdQualityImpl.getDefaultExceptionHandler(this.owner).uncaughtException(thread, exception);
            int next = branchState + 117;
            branchSeed = next % 128;
            if (next % 2 != 0) {
                int trap = 66 / 0;
            }
            return;
        }
        try {
            // With no default handler, the process is killed and then exits with code 10; a
            // SecurityException is ignored.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        } catch (SecurityException ignored) {
            // Killing the process is not permitted; nothing more to do.
        }
    }

}
