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
            String str = "";
            float length = PointF.length(0.0F, 0.0F);
            long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
            ErrorLogger.log(decodeString((length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 24, str, (byte) (10 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1))).intern(), decodeString(28 - KeyEvent.normalizeMetaState(0), str, (byte) (122 - ImageFormat.getBitsPerPixel(0))).intern(), th, false);
        }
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
        synchronized (UnscrambleState.lock) {
            char[] encoded = (char[]) (str == null ? str : str.toCharArray());
            char[] appAlphabet = alphabet;
            char appSize = alphabetSize;
            int i = count;
            original = new char[i];
            int pairEnd = count;
            if (count % 2 != 0) {
                int last = pairEnd - 1;
                original[last] = (char) (encoded[last] - seed);
                pairEnd = last;
            }
            if (pairEnd > 1) {
                for (UnscrambleState.pairIndex = 0; UnscrambleState.pairIndex < pairEnd; UnscrambleState.pairIndex += 2) {
                    UnscrambleState.firstChar = encoded[UnscrambleState.pairIndex];
                    UnscrambleState.secondChar = encoded[UnscrambleState.pairIndex + 1];
                    if (UnscrambleState.firstChar == UnscrambleState.secondChar) {
                        original[UnscrambleState.pairIndex] = (char) (UnscrambleState.firstChar - seed);
                        original[UnscrambleState.pairIndex + 1] = (char) (UnscrambleState.secondChar - seed);
                    } else {
                        UnscrambleState.firstRow = UnscrambleState.firstChar / appSize;
                        UnscrambleState.firstCol = UnscrambleState.firstChar % appSize;
                        UnscrambleState.secondRow = UnscrambleState.secondChar / appSize;
                        UnscrambleState.secondCol = UnscrambleState.secondChar % appSize;
                        if (UnscrambleState.firstCol == UnscrambleState.secondCol) {
                            UnscrambleState.firstRow = ((UnscrambleState.firstRow + appSize) - 1) % appSize;
                            UnscrambleState.secondRow = ((UnscrambleState.secondRow + appSize) - 1) % appSize;
                            int firstPos = (UnscrambleState.firstRow * appSize) + UnscrambleState.firstCol;
                            int secondPos = (UnscrambleState.secondRow * appSize) + UnscrambleState.secondCol;
                            original[UnscrambleState.pairIndex] = appAlphabet[firstPos];
                            original[UnscrambleState.pairIndex + 1] = appAlphabet[secondPos];
                        } else if (UnscrambleState.firstRow == UnscrambleState.secondRow) {
                            UnscrambleState.firstCol = ((UnscrambleState.firstCol + appSize) - 1) % appSize;
                            UnscrambleState.secondCol = ((UnscrambleState.secondCol + appSize) - 1) % appSize;
                            int firstPos2 = (UnscrambleState.firstRow * appSize) + UnscrambleState.firstCol;
                            int secondPos2 = (UnscrambleState.secondRow * appSize) + UnscrambleState.secondCol;
                            original[UnscrambleState.pairIndex] = appAlphabet[firstPos2];
                            original[UnscrambleState.pairIndex + 1] = appAlphabet[secondPos2];
                        } else {
                            int firstPos3 = (UnscrambleState.firstRow * appSize) + UnscrambleState.secondCol;
                            int secondPos3 = (UnscrambleState.secondRow * appSize) + UnscrambleState.firstCol;
                            original[UnscrambleState.pairIndex] = appAlphabet[firstPos3];
                            original[UnscrambleState.pairIndex + 1] = appAlphabet[secondPos3];
                        }
                    }
                }
            }
            length = original.length;
        }
        return new String(original, 0, length);
    }
}
