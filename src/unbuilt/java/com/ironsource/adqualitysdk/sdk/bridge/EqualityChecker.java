/*
 * Gives DecoderBase a tag and three tests for the two BaseNode operands passed to super: zero,
 * reference identity, and String equality. decode rebuilds the tag text with a shift, an optional
 * rotation and an optional reversal. It keeps its loop state in static ShiftCipherState fields, so
 * it runs under that class's lock. Every method moves the static flowCounter and flowOffset, and
 * in isZero, isSame and isEqual the parity of the computed step picks the branch that runs.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

public final class EqualityChecker extends DecoderBase {
    public static int shift = 140;
    // Counters that drive the obfuscated branch selection.
    public static int flowCounter;
    public static int flowOffset = 1;

    public EqualityChecker(final BaseNode arg1, final BaseNode arg2) {
        super(arg1, arg2);
    }

    // Decodes a string by shifting each char, then optionally rotating and reversing the result.
    public static String decode(int length, boolean reverse, int offset, String text, int rotation) {
        final char[] charArray = text != null ? text.toCharArray() : null;
        synchronized (ShiftCipherState.lock) {
            // length may not exceed the text's length, or the read below goes out of bounds. A
            // null text fails at that read.
            char[] decoded = new char[length];
            ShiftCipherState.index = 0;
            while (ShiftCipherState.index < length) {
                ShiftCipherState.current = charArray[ShiftCipherState.index];
                decoded[ShiftCipherState.index] = (char) (ShiftCipherState.current + offset);
                // Each char becomes char + offset - 140, and the char type wraps any result modulo
                // 65536.
                decoded[ShiftCipherState.index] -= shift;
                ShiftCipherState.index++;
            }
            if (rotation > 0) {
                ShiftCipherState.rotation = rotation;
                final char[] copy = new char[length];
                System.arraycopy(decoded, 0, copy, 0, length);
                // Rotates left by rotation, which must not exceed length. For example, "abcd" with
                // rotation 1 becomes "bcda".
                System.arraycopy(copy, 0, decoded, length - ShiftCipherState.rotation, ShiftCipherState.rotation);
                System.arraycopy(copy, ShiftCipherState.rotation, decoded, 0, length - ShiftCipherState.rotation);
            }
            if (reverse) {
                final char[] reversed = new char[length];
                ShiftCipherState.index = 0;
                while (ShiftCipherState.index < length) {
                    reversed[ShiftCipherState.index] = decoded[length - ShiftCipherState.index - 1];
                    ShiftCipherState.index++;
                }
                decoded = reversed;
            }
            return new String(decoded);
        }
    }

    @Override
    public final String getTag() {
        flowOffset = (flowCounter + 79) % 128;
        final long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        // The sign of the timeout plus one gives a length of 0, 1 or 2, which never exceeds the
        // two-char source. The byte cast keeps only the low 8 bits of the mask, sign-extended.
        final String tag = decode((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 1, true,
                (byte) KeyEvent.getModifierMetaStateMask() + 202, "\0\0", -TextUtils.lastIndexOf("", '0')).intern();
        flowCounter = (flowOffset + 53) % 128;
        return tag;
    }

    @Override
    public final boolean isZero(final int arg) {
        final int step = flowCounter + 109;
        int next = step % 128;
        flowOffset = next;
        if (step % 2 == 0) {
            // always throws ArithmeticException
            int failure = 56 / 0;
            if (arg != 0) {
                return false;
            }
        } else if (arg != 0) {
            return false;
        }
        // The counter moves on only when arg is zero.
        next += 25;
        flowCounter = next % 128;
        return true;
    }

    @Override
    public final boolean isSame(final Object arg1, final Object arg2) {
        int counter = flowCounter;
        final int step = counter + 5;
        flowOffset = step % 128;
        if (step % 2 == 0) {
            // always throws ArithmeticException
            int failure = 92 / 0;
            if (arg1 != arg2) {
                return false;
            }
        } else if (arg1 != arg2) {
            return false;
        }
        // After a match this update starts from the counter read at entry, not from step, and it
        // writes flowOffset a second time.
        counter += 71;
        flowOffset = counter % 128;
        return true;
    }

    @Override
    public final boolean isEqual(final String arg1, final String arg2) {
        final int step = flowCounter + 87;
        flowOffset = step % 128;
        if (step % 2 == 0) {
            arg1.equals(arg2);
            throw null;
        }
        // A null arg1 throws a NullPointerException, while a null arg2 just gives false.
        return arg1.equals(arg2);
    }
}
