/*
 * Expression node that maps parsed keys to child nodes and evaluates them into a JSONObject with
 * one property per entry. The constructor parses each raw key once. evaluate executes every value
 * node with the same context and session, and an entry the JSONObject rejects is reported and
 * skipped rather than ending the loop. decodeText builds the text fragments used by the error
 * message and by toString, while equality and hashing rest only on the entries map.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonEventSerializer extends BaseNode {

    /**
     * Subtracted from every table lookup in decodeText, and read once per call under the lock.
     */
    public static int keyOffset = 219;

    /**
     * Keyed by the parsed form of each constructor key; HashMap iteration order is unspecified, so
     * property order in evaluate and toString can differ from the input map.
     */
    public final Map entries = new HashMap();

    /**
     * Lookup table shared by all decodeText calls, and every index computed there must fall inside
     * it.
     */
    public static char[] charTable = {};

    /**
     * Mode flags for decodeText: raw bytes are tried first, then chars, then the int codes.
     */
    public static boolean useRawBytes = true;
    public static boolean useCharTable = true;

    public static int counter;
    public static int seed = 1;

    public JsonEventSerializer(Map map) {

        // If two raw keys parse to the same value, the later put replaces the earlier entry.
        for (String key : (Set<String>) map.keySet()) {

            entries.put(ItemParser.parse(key), map.get(key));
        }
    }

    // Decodes an obfuscated string by looking up its reversed codes in the character table.
    public static String decodeText(String chars, int offset, int[] codes, String bytes) {
        try {
            byte[] byteData = bytes != null ? bytes.getBytes("") : null;
            char[] charData = chars != null ? chars.toCharArray() : null;
            // TableDecoderState's index and length are static, so the lock keeps concurrent calls
            // from overwriting each other's loop state.
            synchronized (TableDecoderState.lock) {
                char[] table = charTable;
                int base = keyOffset;
                // With both flags at their initial true, only the byte branch runs, and each
                // branch needs its own input to be non-null.
                if (useRawBytes) {
                    char[] decoded = new char[TableDecoderState.length = byteData.length];
                    TableDecoderState.index = 0;
                    while (TableDecoderState.index < TableDecoderState.length) {
                        int position = TableDecoderState.index;
                        // Output is read back to front: for three inputs, position 0 takes
                        // input[2] and position 2 takes input[0], each shifted by offset before
                        // the lookup and reduced by keyOffset after it.
                        decoded[position] = (char) (table[byteData[TableDecoderState.length - 1 - position] + offset] - base);
                        TableDecoderState.index = position + 1;
                    }
                    return new String(decoded);
                }
                if (useCharTable) {
                    char[] decoded = new char[TableDecoderState.length = charData.length];
                    TableDecoderState.index = 0;
                    while (TableDecoderState.index < TableDecoderState.length) {
                        int position = TableDecoderState.index;
                        decoded[position] = (char) (table[charData[TableDecoderState.length - 1 - position] - offset] - base);
                        TableDecoderState.index = position + 1;
                    }
                    return new String(decoded);
                }
                char[] decoded = new char[TableDecoderState.length = codes.length];
                TableDecoderState.index = 0;
                while (TableDecoderState.index < TableDecoderState.length) {
                    int position = TableDecoderState.index;
                    decoded[position] = (char) (table[codes[TableDecoderState.length - 1 - position] - offset] - base);
                    TableDecoderState.index = position + 1;
                }
                return new String(decoded);
            }
        } catch (Throwable thrown) {
            // Any failure, including an index outside the table, is rethrown unchecked.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final ResultValue evaluate(ExecutionContext executionContext, Session session) {

        JSONObject json = new JSONObject();
        Iterator iterator = entries.keySet().iterator();
        counter = (seed + 63) % 128;

        while (iterator.hasNext()) {

            int step = counter + 51;
            seed = step % 128;
            String key = (String) iterator.next();
            // Each value must be a BaseNode, and it is evaluated outside the try, so a failing
            // child propagates out of evaluate rather than into the catch below.
            ResultValue result = ((BaseNode) entries.get(key)).execute(executionContext, session);

            try {

                // org.json rejects a null key or a non-finite number with JSONException, which is
                // handled below.
                json.put(key, result.getValue());
                if (step % 2 == 0) {
                    throw null;
                }
            } catch (JSONException exception) {
                // The message joins a decoded fragment, the rejected value, another fragment and
                // the key; the entry is left out of the result and the loop goes on.
                String errorMsg = new StringBuilder().append(decodeText(null, 127 - (ViewConfiguration.getFadingEdgeLength() >> 16), (int[]) null, "").intern()).append(result.getValue()).append(decodeText(null, -16777089 - Color.rgb(0, 0, 0), (int[]) null, "").intern()).append(key).toString();
                new ErrorReporter(session, executionContext, errorMsg).report(session.getSessionInfo());
            }
        }
        // The JSONObject may be partial if any put failed.
        return new ResultValue(json);
    }

    @Override
    public final boolean equals(Object object) {

        if (this == object) {
            counter = (seed + 49) % 128;

            return true;
        } else if (object == null) {
            return false;
        }

        Class type = object.getClass();

        // This is an exact class match, so only another JsonEventSerializer can be equal.
        if (JsonEventSerializer.class != type) {

            return false;
        } else {
            JsonEventSerializer jsonEventSerializer = (JsonEventSerializer) object;

            Map myEntries = this.entries;
            Map theirEntries = jsonEventSerializer.entries;

            // entries is final and set at construction, so equality comes down to Map.equals on
            // the two maps.
            if (myEntries != null) {
                return myEntries.equals(theirEntries);
            } else if (theirEntries != null) {
                return false;
            } else {
                counter = (seed + 65) % 128;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {

        Map map = this.entries;
        if (map != null) {
            int step = seed + 79;
            counter = step % 128;
            int primitiveHashCode = map.hashCode();

            if (step % 2 != 0) {
                throw null;
            }
            return primitiveHashCode;
        } else {
            int step = counter + 113;
            seed = step % 128;

            if (step % 2 == 0) {
                throw null;
            }
        }
        return 0;
    }

    @Override
    public final String toString() {

        // An empty map yields a single decoded fragment on its own.
        if (entries.isEmpty()) {
            seed = (counter + 47) % 128;
            return decodeText(null, (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 127, (int[]) null, "").intern();
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(decodeText(null, (ViewConfiguration.getJumpTapTimeout() >> 16) + 127, (int[]) null, "").intern());

        boolean isFirstEntry = true;

        for (String key : (Set<String>) entries.keySet()) {

            if (!isFirstEntry) {
                stringBuilder.append(decodeText(null, 126 - ((byte) KeyEvent.getModifierMetaStateMask()), (int[]) null, "").intern());
            }

            stringBuilder.append(decodeText(null, 127 - (android.os.Process.myTid() >> 22), (int[]) null, "").intern());
            stringBuilder.append(key);
            isFirstEntry = false;
            long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
            // The offset here is 126 minus the signum of the packed child position.
            stringBuilder.append(decodeText(null, 126 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1), (int[]) null, "").intern());
            stringBuilder.append(entries.get(key));
            counter = (seed + 111) % 128;
        }

        stringBuilder.append(decodeText(null, (ViewConfiguration.getTapTimeout() >> 16) + 127, (int[]) null, "").intern());

        String result = stringBuilder.toString();
        seed = (counter + 61) % 128;

        return result;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
