/*
 * Wraps a View.OnTouchListener so that a TouchCallback sees each touch first, and then forwards
 * the event to the listener kept by ListenerHolder, returning that listener's result. Any
 * Throwable from the callback step is caught and passed to ErrorLogger with two strings decoded by
 * the local pair decoder, so a failing callback does not stop the wrapped listener from running.
 * The static touchIndex/touchSeed counters are updated modulo 128 on each call.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

public final class TouchListenerWrapper extends ListenerHolder implements View.OnTouchListener {
    public static int touchIndex = 1;
    public static int touchSeed = 0;
    public static char alphabetSize = 5;
    public static char[] alphabet = {};
    /**
     * Hook run before the wrapped listener; onTouch ignores its boolean result.
     */
    public interface TouchCallback {
        boolean handleTouch(TouchListenerWrapper wrapper, View view, MotionEvent motionEvent);
    }
    public TouchCallback callback;
    public TouchListenerWrapper(View.OnTouchListener listener, TouchCallback callback2) {
        super(listener);
        callback = callback2;
    }
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // The parity of x selects a branch; both branches call handleTouch exactly once.
        int x = touchSeed + 31;
        touchIndex = x % 128;
        try {
            if (x % 2 == 0) {
                callback.handleTouch(this, view, event);
                int crash = 61 / 0;
            } else {
                callback.handleTouch(this, view, event);
            }
        } catch (Throwable th) {
            // PointF.length(0, 0) is 0, so its sign term adds 0 and the first count is 24;
            // normalizeMetaState(0) is 0, giving a second count of 28.
            String str = "";
            float length = PointF.length(0.0F, 0.0F);
            long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
            ErrorLogger.log(decodeString((length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 24, str, (byte) (10 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1))).intern(), decodeString(28 - KeyEvent.normalizeMetaState(0), str, (byte) (122 - ImageFormat.getBitsPerPixel(0))).intern(), th, false);
        }
        // Without a wrapped listener the touch is reported as not consumed.
        if (getListener() == null) {
            return false;
        }
        int x2 = touchSeed + 5;
        touchIndex = x2 % 128;
        boolean onTouch = ((View.OnTouchListener) getListener()).onTouch(view, event);
        int x3 = touchSeed + 1;
        touchIndex = x3 % 128;
        if (x3 % 2 == 0) {
            int crash2 = 68 / 0;
        }
        return onTouch;
    }
    // Decodes character pairs through the keyed alphabet grid
    private static String decodeString(int count, String str, byte seed) {
        int length;
        char[] original;
        // The lock guards the static CipherState2 scratch fields, which
        // LocalBroadcastHub.decodeString also uses, so two decodes cannot interleave.
        synchronized (CipherState2.lock) {
            // A null str leaves encoded null and the first index throws NullPointerException;
            // count must not exceed the length of str.
            char[] encoded = (char[]) (str == null ? str : str.toCharArray());
            char[] appAlphabet = alphabet;
            char appSize = alphabetSize;
            int i = count;
            original = new char[i];
            int pairEnd = count;
            // An odd count decodes its last char alone by subtracting seed and leaves an even
            // prefix for pairs; e.g. count 5 decodes index 4 alone, then pairs (0,1) and (2,3).
            if (count % 2 != 0) {
                int last = pairEnd - 1;
                original[last] = (char) (encoded[last] - seed);
                pairEnd = last;
            }
            if (pairEnd > 1) {
                for (CipherState2.pairIndex = 0; CipherState2.pairIndex < pairEnd; CipherState2.pairIndex += 2) {
                    CipherState2.firstChar = encoded[CipherState2.pairIndex];
                    CipherState2.secondChar = encoded[CipherState2.pairIndex + 1];
                    // Equal chars skip the grid and only subtract seed.
                    if (CipherState2.firstChar == CipherState2.secondChar) {
                        original[CipherState2.pairIndex] = (char) (CipherState2.firstChar - seed);
                        original[CipherState2.pairIndex + 1] = (char) (CipherState2.secondChar - seed);
                    } else {
                        // Each char is read as a cell of a grid that is alphabetSize wide: row = c
                        // / size, col = c % size.
                        CipherState2.firstRow = CipherState2.firstChar / appSize;
                        CipherState2.firstCol = CipherState2.firstChar % appSize;
                        CipherState2.secondRow = CipherState2.secondChar / appSize;
                        CipherState2.secondCol = CipherState2.secondChar % appSize;
                        // Same column: both move up one row with wraparound; e.g. with size 5, row
                        // 0 becomes (0 + 5 - 1) % 5 = 4.
                        if (CipherState2.firstCol == CipherState2.secondCol) {
                            CipherState2.firstRow = ((CipherState2.firstRow + appSize) - 1) % appSize;
                            CipherState2.secondRow = ((CipherState2.secondRow + appSize) - 1) % appSize;
                            int firstPos = (CipherState2.firstRow * appSize) + CipherState2.firstCol;
                            int secondPos = (CipherState2.secondRow * appSize) + CipherState2.secondCol;
                            original[CipherState2.pairIndex] = appAlphabet[firstPos];
                            original[CipherState2.pairIndex + 1] = appAlphabet[secondPos];
                        } else if (CipherState2.firstRow == CipherState2.secondRow) {
                            CipherState2.firstCol = ((CipherState2.firstCol + appSize) - 1) % appSize;
                            CipherState2.secondCol = ((CipherState2.secondCol + appSize) - 1) % appSize;
                            int firstPos2 = (CipherState2.firstRow * appSize) + CipherState2.firstCol;
                            int secondPos2 = (CipherState2.secondRow * appSize) + CipherState2.secondCol;
                            original[CipherState2.pairIndex] = appAlphabet[firstPos2];
                            original[CipherState2.pairIndex + 1] = appAlphabet[secondPos2];
                        } else {
                            // Otherwise each char keeps its own row and takes the other char's
                            // column.
                            int firstPos3 = (CipherState2.firstRow * appSize) + CipherState2.secondCol;
                            int secondPos3 = (CipherState2.secondRow * appSize) + CipherState2.firstCol;
                            original[CipherState2.pairIndex] = appAlphabet[firstPos3];
                            original[CipherState2.pairIndex + 1] = appAlphabet[secondPos3];
                        }
                    }
                }
            }
            // The result length always equals count.
            length = original.length;
        }
        return new String(original, 0, length);
    }
}
