/*
 * Forwards one string payload to the SDK's event source as a single-element list, under a key
 * built by decryptString. ReportCallback creates it with itself, and run reaches the shared
 * SdkConfig through that callback's SdkStartTask.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.View;
import android.widget.ExpandableListView;

import java.util.Collections;

public final class DeferredReportTask extends Task3 {
    public static long cipherKey;
    public static int cipherOffset;
    public static char cipherMask = '\u8c54';
    public static int stateCounter;
    public static int stateIndex = 1;
    public ReportCallback callback;
    public String payload;

    public DeferredReportTask(ReportCallback callback, String payload) {
        this.callback = callback;
        this.payload = payload;
    }

    // Decodes an obfuscated string constant.
    public static String decryptString(String data, char seed, String stateText, String keyText, int shift) {
        char[] keyChars = keyText != null ? keyText.toCharArray() : null;
        char[] stateChars = stateText != null ? stateText.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;
        synchronized (StreamCipherState.lock) {
            char[] key = (char[]) keyChars.clone();
            char[] state = (char[]) stateChars.clone();
            key[0] = (char) (seed ^ key[0]);
            state[2] += (char) shift;
            int length = dataChars.length;
            char[] result = new char[length];
            StreamCipherState.index = 0;

            while (StreamCipherState.index < length) {
                int position = StreamCipherState.index;
                int nextIndex = (position + 2) % 4;
                int lastIndex = (position + 3) % 4;
                // Slots rotate with position: step 0 reads key[0] and state[2] and writes slot 3,
                // while step 1 reads key[1] and state[3] and writes slot 0.
                int scaled = key[position % 4] * 32718;
                char carry = state[nextIndex];
                char mixed = (char) ((scaled + carry) % 65535);
                StreamCipherState.current = mixed;
                // This uses the old key[lastIndex] before the next line overwrites it with mixed,
                // so swapping the two lines changes every later char.
                state[lastIndex] = (char) ((key[lastIndex] * 32718 + carry) / 65535);
                key[lastIndex] = mixed;
                result[position] = (char) (int) (mixed ^ dataChars[position] ^ cipherKey ^ cipherOffset ^ cipherMask);
                StreamCipherState.index = position + 1;
            }

            return new String(result);
        }
    }

    @Override
    public final void run() {
        stateIndex = (stateCounter + 69) % 128;
        // The event source read here is the one SdkStartTask.run installs on this SdkConfig.
        SdkStartTask startTask = this.callback.startTask;
        SdkConfig.getEventSource(startTask.sdkConfig)
                .sendEvent(decryptString("", (char) View.MeasureSpec.getSize(0), "", "",
                        ExpandableListView.getPackedPositionType(0L) + 840987649).intern(), Collections.singletonList(this.payload));
        int counter = stateCounter + 121;
        stateIndex = counter % 128;
        if (counter % 2 == 0) {
            int unused = 79 / 0;
        }

    }
}
