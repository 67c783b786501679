/*
 * Wraps a MediaPlayer completion listener. On completion it first calls a CompletionCallback, then
 * passes the event on to the listener held by BaseListener, if there is one. Any throwable from
 * the callback is caught and sent to ErrorReporter2 along with two strings built by decodeString,
 * so the wrapped listener is still called when the callback fails. decodeString works under
 * DecodeState2.lock and rebuilds each character from the one before it.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class PlayerCompletionListener extends BaseListener implements MediaPlayer.OnCompletionListener {
    /**
     * These three constants are added to the table index, the length and the first character
     * inside decodeString.
     */
    public static int keyOffset = 1062735698;
    public static int keyShift = 57;
    public static int keyBase = 727584170;

    /**
     * shortTable is read only when byteTable is null.
     */
    public static short[] shortTable;
    public static byte[] byteTable = {};
    public static int stateCounter = 1;
    public static int pendingState = 0;
    /**
     * Called first in onCompletion; if it is null, the resulting NullPointerException is caught
     * and reported like any other callback failure.
     */
    public CompletionCallback callback;

    public interface CompletionCallback {
        void onCompleted(PlayerCompletionListener listener, MediaPlayer mediaPlayer);
    }

    public PlayerCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener, CompletionCallback cVar) {
        super(onCompletionListener);
        this.callback = cVar;
    }

    // 암호화된 문자열을 복호화한다.
    public static String decodeString(short keyOffsetParam, int indexOffset, int lengthOffset, int startIndex, byte maskOffset) {
        synchronized (DecodeState2.lock) {
            StringBuilder sb = new StringBuilder();

            int baseKey = keyShift;
            int length = lengthOffset + baseKey;
            boolean isBigString = length == -1;
            if (isBigString) {
                if (byteTable != null) {
                    length = (byte) (byteTable[keyOffset + startIndex] + baseKey);
                } else {
                    length = (short) (shortTable[keyOffset + startIndex] + baseKey);
                }
            }

            if (length > 0) {
                // Reading starts at the last entry of the run, startIndex + keyOffset + length -
                // 2, one further along when the length came from the table, and moves toward lower
                // indices.
                DecodeState2.position = startIndex + length - 2 + keyOffset + (isBigString ? 1 : 0);
                DecodeState2.mask = maskOffset;
                DecodeState2.currentChar = (char)(indexOffset + keyBase);
                sb.append(DecodeState2.currentChar);
                DecodeState2.previousChar = DecodeState2.currentChar;
                DecodeState2.counter = 1;

                while (DecodeState2.counter < length) {
                    if (byteTable != null) {
                        DecodeState2.currentChar = (char)(DecodeState2.previousChar + ((byte)(byteTable[DecodeState2.position--] + keyOffsetParam) ^ DecodeState2.mask));
                    } else {
                        DecodeState2.currentChar = (char)(DecodeState2.previousChar + ((short)(shortTable[DecodeState2.position--] + keyOffsetParam) ^ DecodeState2.mask));
                    }
                    sb.append(DecodeState2.currentChar);
                    DecodeState2.previousChar = DecodeState2.currentChar;
                    DecodeState2.counter++;
                }
            }
            return sb.toString();
        }
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // 콜백을 호출한다.
        try {
            this.callback.onCompleted(this, mediaPlayer);
            stateCounter = (pendingState + 65) % 128;
        } catch (Throwable th) {

            // 오류 메시지를 보내기 위해서 아래와 같이 하는 것이다.
            // first
            short keyOffset1 = (short) (KeyEvent.getMaxKeyCode() >> 16);
            int keyShift1 = View.MeasureSpec.makeMeasureSpec(0, 0) - 727584091;
            // Color.red(0) is 0, so keyBase1 is -28 and decodeString builds a string of -28 + 57 =
            // 29 characters.
            int keyBase1 = (-28) - Color.red(0);
            float volume = AudioTrack.getMinVolume();
            int keyOffset1Index = (int) (-1062735698 - (volume > 0.0f ? 1 : (volume == 0.0f ? 0 : -1)));
            byte keyOffset1Byte = (byte) ((Process.myPid() >> 22) + 126);
            String str1 = decodeString(keyOffset1, keyShift1, keyBase1, keyOffset1Index, keyOffset1Byte).intern();

            // second
            short keyOffset2 = (short) Gravity.getAbsoluteGravity(0, 0);
            int keyShift2 = -727584102 - TextUtils.indexOf("", '0', 0, 0);
            int keyBase2 = (ViewConfiguration.getScrollBarSize() >> 8) - 24;
            int keyOffset2Index = (ViewConfiguration.getFadingEdgeLength() >> 16) - 1062735670;
            byte keyOffset2Byte = (byte) (-76 - (ViewConfiguration.getScrollDefaultDelay() >> 16));
            String str2 = decodeString(keyOffset2, keyShift2, keyBase2, keyOffset2Index, keyOffset2Byte).intern();

            // The last argument to the report is false for both reported strings.
            ErrorReporter2.report(str1, str2, th, false);
        }
        // The event is passed on whether or not the callback threw.
        if (getListener() != null) {
            pendingState = (stateCounter + 71) % 128;
            ((MediaPlayer.OnCompletionListener) getListener()).onCompletion(mediaPlayer);
        }
    }
}
