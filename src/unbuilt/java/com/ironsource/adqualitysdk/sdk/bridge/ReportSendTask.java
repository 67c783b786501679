/*
 * Builds one labelled report on the reporter's handler thread and hands it to a callback. execute
 * copies the payload and stamps it with the label, the reporter's retry count and a source. It
 * updates the reporter's counters through EventReporter's static helpers and has the reporter
 * augment the copy with device stats. It then posts a NotifyTask with the result to TaskExecutor.
 * Any failure is rethrown unchanged and nothing is posted.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public final class ReportSendTask extends BackgroundTask {
    public static int branchState;
    public static int sequenceState = 1;
    /**
     * decodeChars copies slices of this table selected by params[0] and params[1].
     */
    public static char[] decodeTable = {};
    public EventReporter reporter;
    public String label;
    public JSONObject payload;
    /**
     * Optional. When null, the source falls back to a decoded default and no source details are
     * copied.
     */
    public JSONObject extras;
    public boolean flag;
    public final EventReporter.ResultCallback callback;

    public ReportSendTask(EventReporter eventReporter, String label, JSONObject payload, JSONObject extras, boolean flag, EventReporter.ResultCallback resultCallback) {
        this.reporter = eventReporter;
        this.label = label;
        this.payload = payload;
        this.extras = extras;
        this.flag = flag;
        this.callback = resultCallback;
    }

    // Decodes a slice of the decode table: mask bits, rotation, optional reversal, then a shift.
    public static String decodeChars(String mask, int[] params, boolean reverse) throws UnsupportedEncodingException {
        byte[] maskBytes = mask != null ? mask.getBytes("") : null;
        String result;
        synchronized (MaskDecodeState.lock) {
            // params must hold four ints: start, length, shift and rotation.
            int start = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] table = decodeTable;
            char[] chars = new char[length];
            // Works on a fresh copy, so the later steps never modify the shared table.
            System.arraycopy(table, start, chars, 0, length);
            if (maskBytes != null) {
                char[] decoded = new char[length];
                MaskDecodeState.index = 0;
                char previous = '\0';
                while (true) {
                    int index = MaskDecodeState.index;
                    if (index >= length) {
                        break;
                    }
                    // Each decoded char is twice the stored char, plus the mask bit, minus the
                    // previous decoded char. For stored 50 with mask 1 and previous 0, the result
                    // is 101. A following stored 60 with mask 0 gives 120 - 101 = 19.
                    if (maskBytes[index] == 1) {
                        decoded[index] = (char) ((chars[index] << 1) + 1 - previous);
                    } else {
                        decoded[index] = (char) ((chars[index] << 1) - previous);
                    }
                    previous = decoded[index];
                    index++;
                    MaskDecodeState.index = index;
                }
                chars = decoded;
            }
            // Rotates left by rotation, which must not exceed length. With length 5 and rotation
            // 2, "abcde" becomes "cdeab".
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                int split = length - rotation;
                System.arraycopy(copy, 0, chars, split, rotation);
                System.arraycopy(copy, rotation, chars, 0, split);
            }
            // The order of steps matters: mask, then rotate, then reverse, then shift. Swapping
            // any two changes the result.
            if (reverse) {
                char[] reversed = new char[length];
                MaskDecodeState.index = 0;
                while (true) {
                    int index = MaskDecodeState.index;
                    if (index >= length) {
                        break;
                    }
                    reversed[index] = chars[length - index - 1];
                    index++;
                    MaskDecodeState.index = index;
                }
                chars = reversed;
            }
            // Subtracts params[2] from every char, but only when it is positive.
            if (shift > 0) {
                MaskDecodeState.index = 0;
                while (true) {
                    int index = MaskDecodeState.index;
                    if (index >= length) {
                        break;
                    }
                    chars[index] -= params[2];
                    index++;
                    MaskDecodeState.index = index;
                }
            }
            result = new String(chars);
        }
        return result;
    }

    @Override // com.ironsource.adqualitysdk.sdk.bridge.BackgroundTask
    public final void execute() {
        try {
            int next = sequenceState + 73;
            branchState = next % 128;
            // Both branches make the same comparison. The send count rises only when the label
            // matches the decoded string.
            if (next % 2 != 0
                    ? this.label.equals(decodeChars("", new int[]{}, false).intern())
                    : this.label.equals(decodeChars("", new int[]{}, false).intern())) {
                EventReporter.getAndIncrementSendCount(this.reporter);
            }
            // Read before nextRetryCount, so the report carries the retry count from before any
            // increment.
            int intHolder = EventReporter.getIntHolder(this.reporter);
            EventReporter.nextRetryCount(this.reporter);
            // Fields are added to the copy, not to payload itself.
            JSONObject copyJson = JsonUtils.copyJson(this.payload);
            copyJson.put(decodeChars("", new int[]{}, false).intern(), this.label);
            copyJson.put(decodeChars("", new int[]{}, false).intern(), intHolder);
            // The decoded default is replaced by extras' source when extras exist. optString
            // returns an empty string for a missing key, which the empty check below turns back
            // into a decoded default.
            String source = decodeChars("", new int[]{}, false).intern();
            if (this.extras != null) {
                source = this.extras.optString(BridgeKeys.SOURCE);
                // With a null fallback, a missing source-details key makes put remove the field.
                copyJson.put(BridgeKeys.SOURCE_DETAILS, this.extras.optString(BridgeKeys.SOURCE_DETAILS, null));
            }
            if (TextUtils.isEmpty(source)) {
                int step = branchState + 85;
                sequenceState = step % 128;
                if (step % 2 == 0) {
                    source = decodeChars("", new int[]{}, true).intern();
                } else {
                    source = decodeChars("", new int[]{}, false).intern();
                }
            }
            copyJson.put(BridgeKeys.EVENT_SOURCE, source);
            // An original source already in the payload is kept, so only the first source is
            // recorded.
            if (!copyJson.has(BridgeKeys.ORIGINAL_SOURCE)) {
                int step = sequenceState + 111;
                branchState = step % 128;
                if (step % 2 != 0) {
                    copyJson.put(BridgeKeys.ORIGINAL_SOURCE, source);
                    throw null;
                }
                copyJson.put(BridgeKeys.ORIGINAL_SOURCE, source);
            }
            // Device stats are always requested. The error-reportings switch is true only when the
            // label equals a decoded string.
            JSONObject augmented = this.reporter.augmentJson(copyJson, this.flag, true,
                    this.label.equals(decodeChars(null, new int[]{}, true).intern()));
            TaskExecutor.post(new NotifyTask(this, augmented));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any exception unchanged, checked ones included.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is. The RuntimeException
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
