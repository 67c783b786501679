/*
 * Places a SeekHandler in front of an existing MediaPlayer.OnSeekCompleteListener. onSeekComplete
 * runs the handler and reports any throwable to ErrorReporter2 with two decoded strings. It then
 * passes the event to the delegate kept by BaseListener if one exists. decodeString is the same
 * reversed table lookup used by the click wrapper, here subtracting decodeOffset, and it runs in
 * DecodeState3's static fields under its lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.KeyEvent;

public final class SeekCompleteWrapper extends BaseListener implements MediaPlayer.OnSeekCompleteListener {
    public SeekCompleteWrapper(MediaPlayer.OnSeekCompleteListener onSeekCompleteListener, SeekHandler seekHandler) {
        super(onSeekCompleteListener);
        this.handler = seekHandler;
    }

    @Override
    public final void onSeekComplete(MediaPlayer mediaPlayer) {
        // Catching Throwable keeps a failing handler from preventing the delegate from receiving
        // the event.
        try {
            this.handler.handle(this, mediaPlayer);
            // This counter step only runs when the handler returns normally.
            stateIndex = (stateSeed + 101) % 128;
        } catch (Throwable th) {
            // TextUtils.lastIndexOf on an empty string returns -1, so the second table offset is
            // 128 + (-1) = 127.
            ErrorReporter2.report(decodeString(null, 127 - KeyEvent.getDeadChar(0, 0), null, "").intern(), decodeString(null, 128 + TextUtils.lastIndexOf("", '0', 0, 0), null, "").intern(), th, false);
        }
        // The delegate is called after the handler, and only when BaseListener holds one.
        if (getDelegate() != null) {
            ((MediaPlayer.OnSeekCompleteListener) getDelegate()).onSeekComplete(mediaPlayer);
        }
        stateIndex = (stateSeed + 49) % 128;
    }

    public static int stateIndex;
    /**
     * If handler is null, onSeekComplete hits a NullPointerException, which is caught and
     * reported.
     */
    public SeekHandler handler;
    public static int stateSeed = 1;

    // Decodes an obfuscated string through the lookup table, reading the input backwards.
    public static String decodeString(String str, int i, int[] iArr, String str2) {
        try {
            byte[] bArr = str2 != null ? str2.getBytes("") : null;
            char[] toCharArray = str != null ? str.toCharArray() : null;
            synchronized (DecodeState3.lock) {
                char[] bArr2 = decodeTable;
                int i2 = decodeOffset;
                // useInputBytes takes precedence over useKeyTable; with both true, only the byte
                // branch runs.
                if (useInputBytes) {
                    DecodeState3.length = bArr.length;
                    char[] cArr = new char[DecodeState3.length];
                    DecodeState3.position = 0;
                    while (DecodeState3.position < DecodeState3.length) {
                        // For two bytes b0 and b1, the result is decodeTable[b1 + i] - 153
                        // followed by decodeTable[b0 + i] - 153, because reading starts from the
                        // end.
                        cArr[DecodeState3.position] = (char) ((char) (bArr2[bArr[(DecodeState3.length - 1) - DecodeState3.position] + i] - i2));
                        DecodeState3.position++;
                    }
                    return new String(cArr);
                } else if (useKeyTable) {
                    DecodeState3.length = toCharArray.length;
                    char[] cArr2 = new char[DecodeState3.length];
                    DecodeState3.position = 0;
                    while (DecodeState3.position < DecodeState3.length) {
                        cArr2[DecodeState3.position] = (char) ((char) (bArr2[toCharArray[(DecodeState3.length - 1) - DecodeState3.position] - i] - i2));
                        DecodeState3.position++;
                    }
                    return new String(cArr2);
                } else {
                    DecodeState3.length = iArr.length;
                    char[] cArr3 = new char[DecodeState3.length];
                    DecodeState3.position = 0;
                    while (DecodeState3.position < DecodeState3.length) {
                        cArr3[DecodeState3.position] = (char) ((char) (bArr2[iArr[(DecodeState3.length - 1) - DecodeState3.position] - i] - i2));
                        DecodeState3.position++;
                    }
                    return new String(cArr3);
                }
            }
        } catch (Throwable th) {
            // The original throwable propagates unchanged; the RuntimeException return type only
            // lets the call be written after throw.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * decodeOffset is subtracted from every entry looked up in decodeTable.
     */
    public static int decodeOffset = 153;
    public static char[] decodeTable = {};
    public static boolean useKeyTable = true;
    public static boolean useInputBytes = true;

    /**
     * The handler receives the wrapper itself as well as the player.
     */
    public interface SeekHandler {
        void handle(SeekCompleteWrapper seekCompleteWrapper, MediaPlayer mediaPlayer);
    }
}
