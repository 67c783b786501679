/*
 * Wraps a JSON array in an augmented report object away from the caller's thread, then hands the
 * result to a callback. EventReporter.sendArrayAsync posts this task to the reporter's handler.
 * There, execute asks the reporter for a base object, stores the array under a key that decodeText
 * produces, and posts a CallbackTask to TaskExecutor to deliver the object. If the put fails, the
 * error is logged and the object is still delivered without the array.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ArrayReportTask extends BackgroundTask {
    /**
     * Added to every table index that decodeText reads.
     */
    public static int tableOffset = 1667463238;
    public static int lengthBias = 11;
    public static int charBias = -708536083;
    /**
     * Read by decodeText only when decodeBytes is null.
     */
    public static short[] decodeShorts;
    public static int decodeState;
    public static int sequenceState = 1;
    /**
     * When non-null, decodeText reads this table instead of decodeShorts.
     */
    public static byte[] decodeBytes = {};
    public EventReporter reporter;
    public boolean flag;
    public JSONArray array;
    /**
     * Final because CallbackTask reads it later from another task to deliver the result.
     */
    public final EventReporter.ResultCallback callback;

    /**
     * Only stores its arguments; no work happens until the handler runs execute.
     */
    public ArrayReportTask(EventReporter eventReporter, boolean flag, JSONArray array, EventReporter.ResultCallback resultCallback) {
        this.reporter = eventReporter;
        this.flag = flag;
        this.array = array;
        this.callback = resultCallback;
    }

    // Rebuilds a string from per-char deltas stored backwards in the decode table.
    public static String decodeText(short shift, int firstChar, int lengthDelta, int start, byte xorKey) {
        String result;
        // Everything runs under DeltaDecodeState.lock because position, key, current, previous and
        // count are shared static fields, so two threads decoding at once would corrupt each
        // other's cursor.
        synchronized (DeltaDecodeState.lock) {
            StringBuilder builder = new StringBuilder();
            int bias = lengthBias;
            // A computed length of -1 is a signal to read the real length from the table entry at
            // tableOffset + start.
            int length = lengthDelta + bias;
            int fromTable;
            if (length == -1) {
                fromTable = 1;
            } else {
                fromTable = 0;
            }
            // fromTable also moves the starting position up by one, so the length entry itself is
            // never read back as character data.
            if (fromTable != 0) {
                byte[] bytes = decodeBytes;
                if (bytes != null) {
                    // The table entry is narrowed to byte or short after adding the bias, so large
                    // sums wrap around.
                    length = (byte) (bytes[tableOffset + start] + bias);
                } else {
                    length = (short) (decodeShorts[tableOffset + start] + bias);
                }
            }
            // A length of zero or less yields an empty string.
            if (length > 0) {
                // Reading runs backwards. With length 3 and fromTable 1, it reads tableOffset +
                // start + 2 and then tableOffset + start + 1.
                DeltaDecodeState.position = start + length - 2 + tableOffset + fromTable;
                DeltaDecodeState.key = xorKey;
                // The first char comes straight from firstChar + charBias and not from the table,
                // so a length of 1 reads nothing from the table.
                builder.append(DeltaDecodeState.current = (char) (firstChar + charBias));
                DeltaDecodeState.previous = DeltaDecodeState.current;
                DeltaDecodeState.count = 1;
                while (DeltaDecodeState.count < length) {
                    byte[] bytes = decodeBytes;
                    if (bytes != null) {
                        byte encoded = bytes[DeltaDecodeState.position--];
                        // Each later char is the previous char plus the shifted entry XOR key,
                        // narrowed to char. An error in one char therefore carries into every char
                        // after it.
                        DeltaDecodeState.current = (char) (DeltaDecodeState.previous + ((byte) (encoded + shift) ^ DeltaDecodeState.key));
                    } else {
                        short encoded = decodeShorts[DeltaDecodeState.position--];
                        DeltaDecodeState.current = (char) (DeltaDecodeState.previous + ((short) (encoded + shift) ^ DeltaDecodeState.key));
                    }
                    builder.append(DeltaDecodeState.current);
                    DeltaDecodeState.previous = DeltaDecodeState.current;
                    DeltaDecodeState.count++;
                }
            }
            result = builder.toString();
        }
        return result;
    }

    @Override // com.ironsource.adqualitysdk.sdk.bridge.BackgroundTask
    public final void execute() {
        // Updates only the shared counters and does not change the report built here.
        decodeState = (sequenceState + 55) % 128;
        // Requests a base object with no input data, the task's flag as the SDK-info switch, and
        // no device stats or error reportings.
        JSONObject augmentJson = this.reporter.augmentJson(null, this.flag, false, false);
        try {
            // Each argument is a constant combined with a platform call on zero or empty input.
            augmentJson.put(decodeText((short) Color.argb(0, 0, 0, 0), TextUtils.indexOf("", "", 0) + 708536184,
                    -5 - View.MeasureSpec.makeMeasureSpec(0, 0),
                    -1667463238 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
                    (byte) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 27)).intern(), this.array);
            sequenceState = (decodeState + 61) % 128;
        } catch (JSONException e) {
            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            String tag = decodeText((short) View.MeasureSpec.getSize(0), TextUtils.indexOf("", '0', 0, 0) + 708536149,
                    12 - KeyEvent.getDeadChar(0, 0), -1667463233 - TextUtils.getOffsetAfter("", 0),
                    (byte) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) - 25)).intern();
            short messageShift = (short) Color.blue(0);
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            Logger.error(tag, decodeText(messageShift, 708536152 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                    TextUtils.indexOf("", '0', 0) + 14, -1667463211 - (ViewConfiguration.getTouchSlop() >> 8),
                    (byte) (57 - ExpandableListView.getPackedPositionChild(0L))).intern(), e);
        }
        // Hands delivery to TaskExecutor instead of calling the callback on this handler thread.
        TaskExecutor.post(new CallbackTask(this, augmentJson));
    }
}
