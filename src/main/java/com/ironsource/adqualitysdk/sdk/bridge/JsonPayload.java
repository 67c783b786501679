/*
 * Holds a JSON payload together with a session id and turns both into one JSON object. toJson gets
 * its two keys from the static unscrambleString, which decodes character pairs against the static
 * table, read as a grid whose width is separator. unscrambleString keeps its scratch values in
 * CipherState2's static fields while holding that class's lock. The static nextIndex and lastIndex
 * counters are stepped modulo 128 by the accessors and by toJson, and every instance shares them.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonPayload {
    public String sessionId;
    public JSONObject payload;
    public static int nextIndex;
    public static int lastIndex;
    public static char separator;
    public static char[] table;

    /**
     * A payload built without an id gets a fresh random UUID string, so two such instances get
     * different session ids.
     */
    public JsonPayload(final JSONObject payload) {
        this(payload, UUID.randomUUID().toString());
    }

    public JsonPayload(JSONObject payload, String sessionId) {
        this.payload = payload;
        this.sessionId = sessionId;
    }

    // Decodes character pairs through a square lookup table of side "separator"
    public static String unscrambleString(int length, final String text, final byte key) {
        char[] charArray = text != null ? text.toCharArray() : null;

        // The pair loop keeps its position and grid coordinates in CipherState2's static fields,
        // so holding this lock stops concurrent calls that take the same lock from overwriting
        // each other's progress.
        synchronized (CipherState2.lock) {
            char separatorLocal = JsonPayload.separator;
            char[] tableLocal = JsonPayload.table;
            char[] result = new char[length];

            // With an odd length the last character has no partner, so it is decoded alone by
            // subtracting key and the pair loop stops one short; for length 5, index 4 is handled
            // here and pairs 0-1 and 2-3 are handled below.
            if (length % 2 != 0) {
                length--;
                result[length] = (char) ((charArray[length]) - key);
            }

            // Handle pairs
            if (length > 1) {
                CipherState2.pairIndex = 0;
                while (CipherState2.pairIndex < length) {
                    CipherState2.firstChar = charArray[CipherState2.pairIndex];
                    CipherState2.secondChar = charArray[CipherState2.pairIndex + 1];

                    // Two identical characters are not looked up in the table; each is only
                    // shifted down by key.
                    if (CipherState2.firstChar == CipherState2.secondChar) {
                        result[CipherState2.pairIndex] = (char) (CipherState2.firstChar - key);
                        result[CipherState2.pairIndex + 1] = (char) (CipherState2.secondChar - key);
                    } else {
                        // Each character code is read as a cell of a grid separator wide: with
                        // separator 3, code 7 is row 2, column 1.
                        CipherState2.firstRow = CipherState2.firstChar / separatorLocal;
                        CipherState2.firstCol = CipherState2.firstChar % separatorLocal;
                        CipherState2.secondRow = CipherState2.secondChar / separatorLocal;
                        CipherState2.secondCol = CipherState2.secondChar % separatorLocal;

                        if (CipherState2.firstCol == CipherState2.secondCol) {
                            // When both characters share a column, both rows step back by one with
                            // wraparound: with separator 3, row 0 becomes row 2 and row 2 becomes
                            // row 1.
                            CipherState2.firstRow = (CipherState2.firstRow + separatorLocal - 1) % separatorLocal;
                            CipherState2.secondRow = (CipherState2.secondRow + separatorLocal - 1) % separatorLocal;

                            int dec1 = CipherState2.firstRow * separatorLocal + CipherState2.firstCol;
                            int dec2 = CipherState2.secondRow * separatorLocal + CipherState2.secondCol;

                            result[CipherState2.pairIndex] = tableLocal[dec1];
                            result[CipherState2.pairIndex + 1] = tableLocal[dec2];
                        } else if (CipherState2.firstRow == CipherState2.secondRow) {
                            // When both characters share a row, both columns step back by one with
                            // the same wraparound.
                            CipherState2.firstCol = (CipherState2.firstCol + separatorLocal - 1) % separatorLocal;
                            CipherState2.secondCol = (CipherState2.secondCol + separatorLocal - 1) % separatorLocal;

                            int dec1 = CipherState2.firstRow * separatorLocal + CipherState2.firstCol;
                            int dec2 = CipherState2.secondRow * separatorLocal + CipherState2.secondCol;

                            result[CipherState2.pairIndex] = tableLocal[dec1];
                            result[CipherState2.pairIndex + 1] = tableLocal[dec2];
                        } else {
                            // When row and column both differ, each character takes the other's
                            // column in its own row; with separator 3, codes 1 (row 0, col 1) and
                            // 5 (row 1, col 2) give cells 2 and 4.
                            int dec1 = CipherState2.firstRow * separatorLocal + CipherState2.secondCol;
                            int dec2 = CipherState2.secondRow * separatorLocal + CipherState2.firstCol;

                            result[CipherState2.pairIndex] = tableLocal[dec1];
                            result[CipherState2.pairIndex + 1] = tableLocal[dec2];
                        }
                    }

                    CipherState2.pairIndex += 2;
                }
            }

            return new String(result);
        }
    }

    public final JSONObject getPayload() {
        // Moves the shared counter by 51 and then by 31, modulo 128, and stores the midpoint in
        // lastIndex; the payload reference is read in between.
        int localLastIndex = (JsonPayload.nextIndex + 51) % 128;
        JsonPayload.lastIndex = localLastIndex;
        JSONObject ret = payload;
        JsonPayload.nextIndex = ((((localLastIndex + 31)) % 128));
        if ((((localLastIndex + 31)) % 2 == 0)) {
            throw null;
        }
        return ret;
    }

    public final String getSessionId() {
        // nextIndex advances by 9 twice, modulo 128; the returned id does not depend on the
        // counters.
        int next = ((JsonPayload.nextIndex + 9) % 128);
        JsonPayload.lastIndex = next;
        String sessionId = this.sessionId;
        JsonPayload.nextIndex = ((next + 9) % 128);
        return sessionId;
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        // The first decoded key maps to the payload object and the second to the session id; if
        // both keys decoded to the same string, JSONObject.put would keep only the session id.
        json.put(
                (JsonPayload.unscrambleString((
                        android.text.TextUtils.indexOf("", '0') + 9), "",
                        ((byte) (android.text.TextUtils.getCapsMode("", 0, 0) + 8))
                )).intern(), payload
        );
        json.put(
                (JsonPayload.unscrambleString((
                        3 - android.view.MotionEvent.axisFromString("")), "",
                        ((byte) (102 - android.view.View.getDefaultSize(0, 0)))
                )).intern(), sessionId
        );
        JsonPayload.nextIndex = ((JsonPayload.lastIndex + 111) % 128);
        return json;
    }

    static {
        // A side of 3 makes unscrambleString read character codes as cells of a three-column grid.
        separator = (char) 3;
        table = new char[]{};
        nextIndex = 1;
        lastIndex = 0;
    }
}
