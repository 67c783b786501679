/*
 * Wraps a MediaPlayer info listener so that each info or warning event is first handed to a
 * callback and then passed on to the wrapped listener, whose return value becomes the result. A
 * throwable from the callback is caught and sent to the error reporter with two decoded strings,
 * so the wrapped listener still runs. decryptChars turns an encoded string into text by shifting
 * each char and then optionally rotating and reversing it, using shared cursor fields under a
 * lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * MediaPlayer {@link android.media.MediaPlayer.OnInfoListener} class.
 */
public final class ErrorEvent extends BaseListener implements MediaPlayer.OnInfoListener {

    public static int stateG = 1;
    public static int stateH = 0;
    public static int xorKey = 120;
    public ErrorListener callback;

    /**
     * Generate listener.
     *
     * @param listener original listener
     * @param callback Callback
     */
    public ErrorEvent(MediaPlayer.OnInfoListener listener, ErrorListener callback) {
        super(listener);
        this.callback = callback;
    }

    /**
     * Called to indicate an info or a warning.
     *
     * @param mediaPlayer MediaPlayer
     * @param what what
     * @param extra extra
     * @return boolean
     */
    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // The callback's boolean result is discarded; only the wrapped listener decides whether
        // the event counts as handled.
        try {
            this.callback.onInfo2(this, mediaPlayer, what, extra);
            stateH = (stateG + 41) % 128;
        } catch (Throwable e) {
            ErrorReporter2.report(decryptChars(23 - KeyEvent.normalizeMetaState(0), false, 221 - TextUtils.indexOf("", '0'), "", 20 - (ViewConfiguration.getScrollBarSize() >> 8)).intern(),
                    decryptChars(27 + (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), true, 215 + (ViewConfiguration.getEdgeSlop() >> 16), "", View.MeasureSpec.makeMeasureSpec(0, 0) + 18).intern(),
                    e, false);
        }
        // With no wrapped listener, the event is reported as not handled.
        if (getListener() != null) {
            boolean handled = ((MediaPlayer.OnInfoListener) getListener()).onInfo(mediaPlayer, what, extra);
            int next = stateG + 39;
            stateH = next % 128;
            if (next % 2 != 0) {
                int unused = 74 / 0;
            }
            return handled;
        }
        return false;
    }

    /**
     * Each of the first length chars becomes char + shift - xorKey; for example, with shift 221
     * and xorKey 120 an input char of 10 becomes 111. A positive rotation then moves the first
     * rotation chars to the end, and reverse flips the whole result. The input must hold at least
     * length chars, and rotation must not exceed length.
     */
    public static String decryptChars(int length, boolean reverse, int shift, String encoded, int rotation) {
        char[] input = (encoded != null) ? encoded.toCharArray() : null;
        synchronized (SharedState3.lock) {
            char[] output = new char[length];
            // The cursor is shared static state, so it is reset here and used only while the lock
            // is held.
            SharedState3.cursorIndex = 0;
            while (SharedState3.cursorIndex < length) {
                SharedState3.blockLength = input[SharedState3.cursorIndex];
                output[SharedState3.cursorIndex] = ((char) (SharedState3.blockLength + shift));
                output[SharedState3.cursorIndex] = ((char) (output[SharedState3.cursorIndex] - xorKey));
                SharedState3.cursorIndex += 1;
            }
            char[] buffer;
            if (rotation > 0) {
                SharedState3.rounds = rotation;
                buffer = new char[length];
                System.arraycopy(output, 0, buffer, 0, length);
                // The first rotation chars of the copy go to the tail, and the remainder is
                // shifted to the front, giving a left rotation.
                System.arraycopy(buffer, 0, output, length - SharedState3.rounds, SharedState3.rounds);
                System.arraycopy(buffer, SharedState3.rounds, output, 0, length - SharedState3.rounds);
            }
            if (reverse) {
                buffer = new char[length];
                SharedState3.cursorIndex = 0;
                while (SharedState3.cursorIndex < length) {
                    buffer[SharedState3.cursorIndex] = output[(length - SharedState3.cursorIndex - 1)];
                    SharedState3.cursorIndex += 1;
                }
                output = buffer;
            }
            return new String(output);
        }
    }

    /**
     * Raw callback.
     */
    public interface ErrorListener {

        /**
         * Called to indicate an info or a warning.
         *
         * @param listener original listener
         * @param mediaPlayer   MediaPlayer
         * @param what          what
         * @param extra         extra
         */
        boolean onInfo2(ErrorEvent listener, MediaPlayer mediaPlayer, int what, int extra);
    }
}
