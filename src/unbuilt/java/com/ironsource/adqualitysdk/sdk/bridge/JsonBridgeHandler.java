/*
 * Collects identifiers, result codes and a free-form JSON payload for a session, and serves them
 * to a bridge that calls methods by name. Calls arrive through handle, which matches the requested
 * name against names rebuilt at runtime by two private string routines and routes each match to an
 * adder, setter, getter or payload accessor. Five lists hold request, event, session, ad and error
 * ids in insertion order, with no duplicates or empty entries, and buildJson turns the lists, both
 * ResultCode fields and the payload into one JSONObject. Unknown names are passed to a Dispatcher,
 * and any exception is logged and answered with null. Two static counters, kept modulo 128, are
 * updated by many methods and shared by all instances.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBridgeHandler extends ArgUtils
implements RequestHandler {
    /**
     * Subtracted from every character in decodeString after the offset is added. For example, a
     * source char of 97 with offset 291 becomes 97 + 291 - 189 = 199.
     */
    public static int cipherShift = 189;
    /**
     * The four cipherKey chars are the round-key words mixed into each half-block in
     * decryptString. The static block assigns them before any instance exists.
     */
    public static char cipherKeyA;
    public static char cipherKeyB;
    public static char cipherKeyC;
    public static char cipherKeyD;
    /**
     * Shared static counters for the whole class, not per instance. Every assignment is a sum
     * taken % 128, so for non-negative sums they stay in 0..127.
     */
    public static int stateTokenA = 0;
    public static int stateTokenB = 1;
    /**
     * The five id lists are filled only through addUniqueString or addUniqueStrings, which keep
     * each list free of duplicates and of null or empty strings. buildJson serializes a list only
     * when it has at least one element.
     */
    public final List requestIds = new ArrayList();
    public final List eventIds = new ArrayList();
    public final List sessionIds = new ArrayList();
    public final List adIds = new ArrayList();
    public final List errorIds = new ArrayList();
    /**
     * Set by setPrimaryInfo and setSecondaryInfo, which both ignore null. A field stays null until
     * a non-null code is given, and buildJson leaves out the matching key while it is null.
     */
    public ResultCode primaryInfo;
    public ResultCode secondaryInfo;
    /**
     * Free-form JSON kept apart from the id lists. The write methods put single string keys into
     * it, and setPayload replaces it whole. buildJson embeds it as one JSON text string under its
     * own key, so its keys never collide with the top-level list keys.
     */
    public JSONObject payload;

    public JsonBridgeHandler() {
        // Starts with an empty object, so the read methods, the write methods and buildJson have
        // an object to use before any setPayload call.
        this.payload = new JSONObject();
    }

    // Decodes a string by offsetting each character, rotating the result and optionally reversing it.
    private static String decodeString(int length, boolean reverse, int offset, String text, int shift) {
        // A null text gives a null array. The loop below indexes the array directly, so text must
        // hold at least length characters.
        char[] chars = text != null ? text.toCharArray() : null;
        // The loop index and the scratch values live in static fields of SharedState3. Holding its
        // lock keeps two threads from moving the same cursor during one decode.
        synchronized (SharedState3.lock) {
            // The output size comes from the length argument, not from the text, so only the first
            // length source characters are used.
            char[] result = new char[length];
            SharedState3.cursorIndex = 0;
            while (SharedState3.cursorIndex < length) {
                SharedState3.blockLength = chars[SharedState3.cursorIndex];
                // Each output char is source + offset - cipherShift, truncated to 16 bits by the
                // char cast. This step comes before the rotation and the reversal, so those two
                // act on the shifted characters.
                result[SharedState3.cursorIndex] = (char)(SharedState3.blockLength + offset);
                int n = SharedState3.cursorIndex;
                result[n] = (char)(result[n] - cipherShift);
                ++SharedState3.cursorIndex;
            }
            // Rotates the result left by shift places, which must not exceed length. For example,
            // length 5 and shift 2 turn "abcde" into "cdeab": the first two chars move to the end
            // and the other three move to the front.
            if (shift > 0) {
                SharedState3.rounds = shift;
                char[] shifted = new char[length];
                System.arraycopy(result, 0, shifted, 0, length);
                // The snapshot copy is needed because both arraycopy calls write into result while
                // reading the pre-rotation order.
                System.arraycopy(shifted, 0, result, length - SharedState3.rounds, SharedState3.rounds);
                System.arraycopy(shifted, SharedState3.rounds, result, 0, length - SharedState3.rounds);
            }
            // Reversal happens last, so with both options "abcde" rotated by 2 gives "cdeab" and
            // then "baedc".
            if (reverse) {
                char[] reversed = new char[length];
                SharedState3.cursorIndex = 0;
                while (SharedState3.cursorIndex < length) {
                    reversed[SharedState3.cursorIndex] = result[length - SharedState3.cursorIndex - 1];
                    ++SharedState3.cursorIndex;
                }
                result = reversed;
            }
            return new String(result);
        }
    }

    /**
     * Appends value to list only when list is non-null, value is neither null nor empty by
     * TextUtils.isEmpty, and list does not already contain an equal string. The check uses
     * List.contains, so every insert scans the whole list. Every per-list adder in this class
     * relies on this rule.
     */
    public static void addUniqueString(String value, List list) {
        int counter = stateTokenA;
        stateTokenB = (counter + 125) % 128;
        if (list != null) {
            counter += 19;
            stateTokenB = counter % 128;
            if (counter % 2 == 0) {
                TextUtils.isEmpty(value);
                throw null;
            }
            // The emptiness check comes before contains, so an empty string is never stored even
            // once.
            if (!TextUtils.isEmpty(value) && !list.contains(value)) {
                list.add(value);
            }
        }
        int next = stateTokenB + 37;
        stateTokenA = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    /**
     * Adds one ad id to adIds, going through addUniqueString so that duplicates and empty values
     * are dropped.
     */
    private void addAdId(String adId) {
        int counter = stateTokenA + 115;
        stateTokenB = counter % 128;
        if (counter % 2 == 0) {
            JsonBridgeHandler.addUniqueString(adId, this.adIds);
            int n = 51 / 0;
        } else {
            JsonBridgeHandler.addUniqueString(adId, this.adIds);
        }
        int next = stateTokenB + 65;
        stateTokenA = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    /**
     * Merges a list of strings into errorIds under the same uniqueness rule.
     */
    private void addErrorIds(List list) {
        stateTokenA = (stateTokenB + 39) % 128;
        if ((stateTokenB + 39) % 2 != 0) {
            this.addUniqueStrings(list, this.errorIds);
            throw null;
        }
        this.addUniqueStrings(list, this.errorIds);
    }

    /**
     * Merges a list of strings into sessionIds. A null list leaves sessionIds unchanged.
     */
    private void addSessionIds(List list) {
        stateTokenB = (stateTokenA + 81) % 128;
        this.addUniqueStrings(list, this.sessionIds);
        stateTokenA = (stateTokenB + 9) % 128;
    }

    /**
     * Merges a list of strings into requestIds through addUniqueStrings.
     */
    private void addRequestIds(List list) {
        int counter = stateTokenA + 101;
        stateTokenB = counter % 128;
        if (counter % 2 == 0) {
            this.addUniqueStrings(list, this.requestIds);
            throw null;
        }
        this.addUniqueStrings(list, this.requestIds);
        stateTokenA = (stateTokenB + 73) % 128;
    }

    /**
     * Adds one error id to errorIds. A null, empty or repeated value is ignored.
     */
    private void addErrorId(String errorId) {
        stateTokenB = (stateTokenA + 111) % 128;
        JsonBridgeHandler.addUniqueString(errorId, this.errorIds);
        stateTokenA = (stateTokenB + 73) % 128;
    }

    /**
     * Copies each element of list into list2 through addUniqueString, so repeats and empty entries
     * in the source are dropped and entries already in list2 are kept. For example, merging ["a",
     * "", "a", "b"] into ["b"] gives ["b", "a"]. A null source does nothing, and each element is
     * cast to String, so a non-String element raises ClassCastException.
     */
    public static void addUniqueStrings(List list, List list2) {
        int counter = stateTokenB;
        stateTokenA = (counter + 17) % 128;
        if (list != null) {
            counter += 69;
            stateTokenA = counter % 128;
            Iterator iterator;
            if (counter % 2 != 0) {
                iterator = list.iterator();
                int n = 17 / 0;
            } else {
                iterator = list.iterator();
            }
            while (iterator.hasNext()) {
                int next = stateTokenA + 15;
                stateTokenB = next % 128;
                if (next % 2 == 0) {
                    JsonBridgeHandler.addUniqueString((String)iterator.next(), list2);
                    int n = 25 / 0;
                    continue;
                }
                JsonBridgeHandler.addUniqueString((String)iterator.next(), list2);
            }
        }
    }

    /**
     * Public entry that merges a list of strings into eventIds.
     */
    public final void addEventIds(List list) {
        stateTokenB = (stateTokenA + 115) % 128;
        this.addUniqueStrings(list, this.eventIds);
        int counter = stateTokenA + 93;
        stateTokenB = counter % 128;
        if (counter % 2 == 0) {
            throw null;
        }
    }

    /**
     * Public entry that merges a list of strings into adIds.
     */
    public final void addAdIds(List list) {
        int counter = stateTokenA + 9;
        stateTokenB = counter % 128;
        if (counter % 2 == 0) {
            this.addUniqueStrings(list, this.adIds);
            throw null;
        }
        this.addUniqueStrings(list, this.adIds);
        stateTokenA = (stateTokenB + 63) % 128;
    }

    /**
     * Stores the given code only when it is non-null, so passing null keeps the code already set.
     */
    public final void setPrimaryInfo(ResultCode primaryInfo) {
        int counter = stateTokenA;
        int next = counter + 87;
        stateTokenB = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        // The null check means a value that ResultCode.fromValue could not map cannot clear a code
        // that is already stored, if fromValue returns null for such a value.
        if (primaryInfo != null) {
            this.primaryInfo = primaryInfo;
        }
        counter += 119;
        stateTokenB = counter % 128;
        if (counter % 2 == 0) {
            throw null;
        }
    }

    /**
     * Adds one value to eventIds, not to adIds, through addUniqueString.
     */
    private void addAdIdValue(String adId) {
        int counter = stateTokenA + 99;
        stateTokenB = counter % 128;
        if (counter % 2 == 0) {
            JsonBridgeHandler.addUniqueString(adId, this.eventIds);
            throw null;
        }
        JsonBridgeHandler.addUniqueString(adId, this.eventIds);
        int next = stateTokenA + 21;
        stateTokenB = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    /**
     * Adds one request id to requestIds under the uniqueness rule.
     */
    private void addRequestId(String requestId) {
        stateTokenA = (stateTokenB + 87) % 128;
        JsonBridgeHandler.addUniqueString(requestId, this.requestIds);
        stateTokenA = (stateTokenB + 39) % 128;
        if ((stateTokenB + 39) % 2 != 0) {
            throw null;
        }
    }

    /**
     * Stores the second result code only when it is non-null, like setPrimaryInfo.
     */
    public final void setSecondaryInfo(ResultCode secondaryInfo) {
        int counter = stateTokenB;
        stateTokenA = (counter + 11) % 128;
        if (secondaryInfo != null) {
            counter += 11;
            stateTokenA = counter % 128;
            int parity = counter % 2;
            this.secondaryInfo = secondaryInfo;
            if (parity != 0) {
                throw null;
            }
        }
        stateTokenB = (stateTokenA + 39) % 128;
    }

    /**
     * Adds one session id to sessionIds through addUniqueString.
     */
    private void addSessionId(String sessionId) {
        stateTokenB = (stateTokenA + 81) % 128;
        JsonBridgeHandler.addUniqueString(sessionId, this.sessionIds);
        int counter = stateTokenA + 49;
        stateTokenB = counter % 128;
        if (counter % 2 == 0) {
            throw null;
        }
    }

    /**
     * Reads the payload entry stored under the SESSION_IDS key, which writeSessionKey sets.
     * org.json's optString returns an empty string when the key is absent.
     */
    private String readAdKey() {
        stateTokenB = (stateTokenA + 91) % 128;
        String string = this.payload.optString(BridgeKeys.SESSION_IDS);
        stateTokenA = (stateTokenB + 85) % 128;
        if ((stateTokenB + 85) % 2 != 0) {
            throw null;
        }
        return string;
    }

    /**
     * Returns the live adIds list itself. Changes a caller makes to it skip the uniqueness rule
     * and appear in later buildJson output.
     */
    public final List getAdIds() {
        int counter = stateTokenB = (stateTokenA + 51) % 128;
        List list = this.adIds;
        int next = counter + 87;
        stateTokenA = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return list;
    }

    /**
     * Returns the live sessionIds list, with the same aliasing as the other list getters.
     */
    private List getSessionIds() {
        int counter = stateTokenA = (stateTokenB + 51) % 128;
        List list = this.sessionIds;
        int next = counter + 3;
        stateTokenB = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return list;
    }

    /**
     * Reads the payload string under the AD_IDS key, the key that writeRequestKey writes.
     */
    private String readRequestKey() {
        int counter = stateTokenA + 111;
        stateTokenB = counter % 128;
        if (counter % 2 == 0) {
            this.payload.optString(BridgeKeys.AD_IDS);
            throw null;
        }
        return this.payload.optString(BridgeKeys.AD_IDS);
    }

    /**
     * Returns the payload object itself, so a caller can change the payload without going through
     * the write methods.
     */
    public final JSONObject getPayload() {
        int counter = stateTokenA + 119;
        stateTokenB = counter % 128;
        if (counter % 2 == 0) {
            JSONObject json = this.payload;
            int n = 64 / 0;
            return json;
        }
        return this.payload;
    }

    /**
     * Reads the payload string under the DEVICE key, the key that writeDeviceKey writes.
     */
    private String readDeviceKey() {
        stateTokenA = (stateTokenB + 75) % 128;
        String string = this.payload.optString(BridgeKeys.DEVICE);
        int counter = stateTokenA + 97;
        stateTokenB = counter % 128;
        if (counter % 2 == 0) {
            throw null;
        }
        return string;
    }

    /**
     * Puts value into the payload under the DEVICE key. In Android's org.json, putting a null
     * value removes the key instead of storing null.
     */
    public final void writeDeviceKey(String value) {
        int counter = stateTokenB + 91;
        stateTokenA = counter % 128;
        try {
            if (counter % 2 == 0) {
                this.payload.put(BridgeKeys.DEVICE, value);
                return;
            }
            this.payload.put(BridgeKeys.DEVICE, value);
        }
        catch (JSONException e) {
            return;
        }
        throw null;
    }

    /**
     * Reads the payload string under the ERROR_IDS key, the key that writeEventKey writes.
     */
    private String readEventKey() {
        stateTokenB = (stateTokenA + 41) % 128;
        String string = this.payload.optString(BridgeKeys.ERROR_IDS);
        int counter = stateTokenA + 37;
        stateTokenB = counter % 128;
        if (counter % 2 == 0) {
            int n = 57 / 0;
        }
        return string;
    }

    /**
     * Returns the live eventIds list.
     */
    public final List getEventIds() {
        int counter = stateTokenB + 121;
        int next = counter % 128;
        stateTokenA = next;
        if (counter % 2 != 0) {
            throw null;
        }
        List list = this.eventIds;
        next += 23;
        stateTokenB = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return list;
    }

    /**
     * Puts value into the payload under the AD_IDS key. On JSONException the method returns early
     * and skips the counter update that follows.
     */
    public final void writeRequestKey(String value) {
        stateTokenB = (stateTokenA + 31) % 128;
        try {
            this.payload.put(BridgeKeys.AD_IDS, value);
        }
        catch (JSONException e) {
            return;
        }
        stateTokenB = (stateTokenA + 5) % 128;
    }

    /**
     * Builds a fresh object in a fixed order: both result codes as their getValue() values, then
     * each non-empty id list as a JSONArray, then the payload as one string. Null codes and empty
     * lists are left out entirely, so a receiver must treat a missing key as "none". Nothing here
     * changes the handler's state.
     */
    public final JSONObject buildJson() {
        JSONObject json = new JSONObject();
        try {
            if (this.primaryInfo != null) {
                json.put(BridgeKeys.PRIMARY_INFO, this.primaryInfo.getValue());
            }
            if (this.secondaryInfo != null) {
                int n = stateTokenB + 87;
                stateTokenA = n % 128;
                if ((stateTokenB + 87) % 2 != 0) {
                    json.put(BridgeKeys.SECONDARY_INFO, this.secondaryInfo.getValue());
                    throw null;
                }
                json.put(BridgeKeys.SECONDARY_INFO, this.secondaryInfo.getValue());
            }
            if (this.requestIds.size() > 0) {
                // new JSONArray(collection) takes the list's elements at call time, so later
                // additions to requestIds do not show up in an object built earlier.
                json.put(BridgeKeys.REQUEST_IDS, new JSONArray(this.requestIds));
            }
            if (this.eventIds.size() > 0) {
                json.put(BridgeKeys.EVENT_IDS, new JSONArray(this.eventIds));
            }
            if (this.sessionIds.size() > 0) {
                json.put(BridgeKeys.SESSION_IDS, new JSONArray(this.sessionIds));
            }
            if (this.adIds.size() > 0) {
                json.put(BridgeKeys.AD_IDS, new JSONArray(this.adIds));
            }
            if (this.errorIds.size() > 0) {
                json.put(BridgeKeys.ERROR_IDS, new JSONArray(this.errorIds));
            }
            // An empty payload is left out. Otherwise it is stored as its toString() text rather
            // than as a nested object, so a receiver has to parse that string again.
            if (this.payload.length() > 0) {
                stateTokenB = (stateTokenA + 101) % 128;
                json.putOpt(BridgeKeys.PAYLOAD, this.payload.toString());
            }
        }
        catch (JSONException e) {
            return json;
        }
        return json;
    }

    /**
     * Returns the live errorIds list.
     */
    public final List getErrorIds() {
        int counter = stateTokenA;
        List list = this.errorIds;
        int next = counter + 117;
        stateTokenB = next % 128;
        if (next % 2 == 0) {
            int n = 83 / 0;
        }
        return list;
    }

    /**
     * Puts a string into the payload under the SESSION_IDS key. A JSONException is swallowed.
     */
    private void writeSessionKey(String string) {
        stateTokenA = (stateTokenB + 29) % 128;
        try {
            this.payload.put(BridgeKeys.SESSION_IDS, string);
            stateTokenB = (stateTokenA + 87) % 128;
            return;
        }
        catch (JSONException e) {}
    }

    /**
     * Reads the payload string under the EVENT_IDS key, the key that writeAdKey writes.
     */
    private String readSessionKey() {
        stateTokenB = (stateTokenA + 25) % 128;
        String string = this.payload.optString(BridgeKeys.EVENT_IDS);
        stateTokenA = (stateTokenB + 121) % 128;
        return string;
    }

    /**
     * Returns the live requestIds list.
     */
    public final List getRequestIds() {
        int counter = stateTokenB;
        List list = this.requestIds;
        int next = counter + 23;
        stateTokenA = next % 128;
        if (next % 2 != 0) {
            int n = 80 / 0;
        }
        return list;
    }

    /**
     * Reports whether any of requestIds, eventIds or errorIds holds an entry; sessionIds and adIds
     * are not checked. For example, with only sessionIds = ["s"] it returns false, and with
     * errorIds = ["e"] it returns true.
     */
    private boolean hasPendingIds() {
        int counter = stateTokenA + 67;
        stateTokenB = counter % 128;
        if (counter % 2 == 0) {
            this.requestIds.size();
            throw null;
        }
        boolean bl;
        // requestIds is checked first, so the other two lists are consulted only when it is empty.
        if (this.requestIds.size() <= 0) {
            int next = stateTokenA + 109;
            stateTokenB = next % 128;
            if (next % 2 == 0) {
                this.eventIds.size();
                throw null;
            }
            if (this.eventIds.size() <= 0 && this.errorIds.size() <= 0) {
                stateTokenA = (stateTokenB + 27) % 128;
                bl = false;
            } else {
                bl = true;
            }
        } else {
            bl = true;
        }
        return bl;
    }

    /**
     * Returns the stored second code, which is null until setSecondaryInfo gets a non-null value.
     */
    public final ResultCode getSecondaryInfo() {
        int counter = stateTokenB;
        int next = counter + 85;
        stateTokenA = next % 128;
        ResultCode resultCode;
        if (next % 2 != 0) {
            resultCode = this.secondaryInfo;
            int n = 21 / 0;
        } else {
            resultCode = this.secondaryInfo;
        }
        counter += 37;
        stateTokenA = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }
        return resultCode;
    }

    /**
     * Reads the payload string under the REQUEST_IDS key, the key that writeTrackKey writes.
     */
    private String readTrackKey() {
        int counter = stateTokenA + 97;
        stateTokenB = counter % 128;
        if (counter % 2 == 0) {
            this.payload.optString(BridgeKeys.REQUEST_IDS);
            throw null;
        }
        return this.payload.optString(BridgeKeys.REQUEST_IDS);
    }

    /**
     * Returns the stored first code, which is null until setPrimaryInfo gets a non-null value.
     */
    public final ResultCode getPrimaryInfo() {
        int counter = stateTokenA;
        int next = counter + 117;
        stateTokenB = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        ResultCode resultCode = this.primaryInfo;
        counter += 29;
        stateTokenB = counter % 128;
        if (counter % 2 == 0) {
            throw null;
        }
        return resultCode;
    }

    /**
     * Replaces the whole payload with the result of JsonUtils.copyJson on the argument. Keys
     * written earlier through the write methods are lost unless the new object holds them.
     */
    public final void setPayload(JSONObject payload) {
        int counter = stateTokenB + 49;
        stateTokenA = counter % 128;
        int parity = counter % 2;
        this.payload = JsonUtils.copyJson(payload);
        if (parity != 0) {
            throw null;
        }
        stateTokenB = (stateTokenA + 51) % 128;
    }

    /**
     * Puts a string into the payload under the REQUEST_IDS key. On JSONException the method
     * returns early.
     */
    private void writeTrackKey(String string) {
        stateTokenA = (stateTokenB + 17) % 128;
        try {
            this.payload.put(BridgeKeys.REQUEST_IDS, string);
        }
        catch (JSONException e) {
            return;
        }
        stateTokenB = (stateTokenA + 123) % 128;
    }

    /**
     * Puts a string into the payload under the EVENT_IDS key, which readSessionKey reads back.
     */
    public final void writeAdKey(String string) {
        int counter = stateTokenB + 47;
        stateTokenA = counter % 128;
        try {
            if (counter % 2 == 0) {
                this.payload.put(BridgeKeys.EVENT_IDS, string);
                return;
            }
            this.payload.put(BridgeKeys.EVENT_IDS, string);
        }
        catch (JSONException e) {
            return;
        }
        throw null;
    }

    /**
     * Puts a string into the payload under the ERROR_IDS key, which readEventKey reads back.
     */
    private void writeEventKey(String value) {
        stateTokenA = (stateTokenB + 83) % 128;
        try {
            if ((stateTokenB + 83) % 2 != 0) {
                this.payload.put(BridgeKeys.ERROR_IDS, value);
                throw null;
            }
            this.payload.put(BridgeKeys.ERROR_IDS, value);
        }
        catch (JSONException e) {
            return;
        }
        stateTokenA = (stateTokenB + 13) % 128;
    }

    // Decrypts a string in blocks of two characters using 16 rounds keyed by the cipher keys.
    private static String decryptString(String string, int i) {
        // Works on two-char blocks, so the input length is expected to be even. The second index
        // of the last block reads past the end for an odd length.
        char[] chars = string != null ? string.toCharArray() : null;
        // As in decodeString, the running index is a static field of SharedState, and the lock
        // keeps two callers from sharing it mid-decrypt.
        synchronized (SharedState.lock) {
            char[] result = new char[chars.length];
            SharedState.counter = 0;
            char[] block = new char[2];
            while (SharedState.counter < chars.length) {
                block[0] = chars[SharedState.counter];
                block[1] = chars[SharedState.counter + 1];
                // Each block gets 16 rounds, starting from a fixed sum that drops by a fixed step
                // after every round. Each round first updates the second half from the first, then
                // the first half from the updated second, undoing a matching two-half mixing step.
                // Every char cast keeps the arithmetic at 16 bits.
                int sum = 58224;
                int round = 0;
                while (round < 16) {
                    char first = block[0];
                    block[1] = (char)(block[1] - (first + sum ^ (first << 4) + cipherKeyC ^ (first >>> 5) + cipherKeyD));
                    char second = block[1];
                    block[0] = (char)(first - ((second >>> 5) + cipherKeyB ^ (second + sum ^ (second << 4) + cipherKeyA)));
                    sum -= 40503;
                    ++round;
                }
                result[SharedState.counter] = block[0];
                result[SharedState.counter + 1] = block[1];
                SharedState.counter += 2;
            }
            // Only the first i decrypted chars are returned, so padding beyond the requested
            // length is dropped.
            return new String(result, 0, i);
        }
    }

    static {
        // The four key words must be set before decryptString runs. A static initializer ensures
        // this, since handle cannot run before class initialization.
        cipherKeyA = 5723;
        cipherKeyB = 19727;
        cipherKeyC = 44709;
        cipherKeyD = 35941;
    }

    /**
     * Routes one bridge call by method name. The switch on hashCode narrows the choice, and each
     * case then checks the exact name with equals against a string rebuilt at runtime. Commands
     * take their input from the first element of list through ArgUtils.getArgument with the
     * expected type, and they return null. Queries return the list, string, object or code value.
     */
    @Override
    public final Object handle(Session session, String string, List list, ListEventCallback callback, ExecutionContext context) {
        try {
            // A name whose hash matches a case but fails the equals check breaks out of the
            // switch, so it is handled the same way as a name with no matching hash.
            switch (string.hashCode()) {
                case -1836320845: {
                    if (string.equals(JsonBridgeHandler.decodeString((ViewConfiguration.getScrollBarSize() >> 8) + 12, true, 291 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), "", 7 - View.MeasureSpec.getSize(0)).intern())) {
                        // Each String command casts the first argument to String. A wrong-typed
                        // argument throws, and the outer catch logs it and returns null.
                        this.addRequestId((String)ArgUtils.getArgument(list, 0, String.class));
                        return null;
                    }
                    break;
                }
                case -1833890347: {
                    if (string.equals(JsonBridgeHandler.decryptString("", Color.rgb(0, 0, 0) + 16777227).intern())) {
                        this.addAdIdValue((String)ArgUtils.getArgument(list, 0, String.class));
                        return null;
                    }
                    break;
                }
                case -1803337567: {
                    if (string.equals(JsonBridgeHandler.decryptString("", 19 - Color.alpha(0)).intern())) {
                        this.writeSessionKey((String)ArgUtils.getArgument(list, 0, String.class));
                        return null;
                    }
                    break;
                }
                case -1712168770: {
                    if (string.equals(JsonBridgeHandler.decryptString("", TextUtils.getTrimmedLength("") + 11).intern())) {
                        this.addAdIds((List)ArgUtils.getArgument(list, 0, List.class));
                        return null;
                    }
                    break;
                }
                case -1409157227: {
                    if (string.equals(JsonBridgeHandler.decryptString("", (android.os.Process.myTid() >> 22) + 13).intern())) {
                        return this.getRequestIds();
                    }
                    break;
                }
                case -1362450249: {
                    if (string.equals(JsonBridgeHandler.decodeString(Color.rgb(0, 0, 0) + 16777231, true, 291 - View.getDefaultSize(0, 0), "", (byte)KeyEvent.getModifierMetaStateMask() + 9).intern())) {
                        stateTokenA = (stateTokenB + 1) % 128;
                        // The boolean result is autoboxed, because handle returns Object.
                        return this.hasPendingIds();
                    }
                    break;
                }
                case -1273813711: {
                    if (string.equals(JsonBridgeHandler.decodeString(17 - Drawable.resolveOpacity(0, 0), false, 292 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), "", 10 - KeyEvent.keyCodeFromString("")).intern())) {
                        this.writeEventKey((String)ArgUtils.getArgument(list, 0, String.class));
                        return null;
                    }
                    break;
                }
                case -1249364341: {
                    if (string.equals(JsonBridgeHandler.decryptString("", 6 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)).intern())) {
                        return this.readDeviceKey();
                    }
                    break;
                }
                case -1245993915: {
                    int length = Color.green(0) + 17;
                    int offset = 291 - (ViewConfiguration.getPressedStateDuration() >> 16);
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    if (string.equals(JsonBridgeHandler.decodeString(length, false, offset, "", 17 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)).intern())) {
                        return this.readSessionKey();
                    }
                    break;
                }
                case -1190960472: {
                    if (string.equals(JsonBridgeHandler.decodeString(View.MeasureSpec.getSize(0) + 21, false, 291 - ImageFormat.getBitsPerPixel(0), "", AndroidCharacter.getMirror('0') - 27).intern())) {
                        return this.getPayload();
                    }
                    break;
                }
                case -1099149698: {
                    if (string.equals(JsonBridgeHandler.decryptString("", android.os.Process.getGidForName("") + 23).intern())) {
                        // getValue() is called on the stored code directly. If no second code was
                        // set, the NullPointerException goes to the outer catch, which logs it and
                        // returns null.
                        return this.getSecondaryInfo().getValue();
                    }
                    break;
                }
                case -1091371232: {
                    if (string.equals(JsonBridgeHandler.decodeString((ViewConfiguration.getPressedStateDuration() >> 16) + 13, false, 292 - (ViewConfiguration.getScrollDefaultDelay() >> 16), "", TextUtils.indexOf("", "", 0) + 1).intern())) {
                        int counter = stateTokenA + 45;
                        stateTokenB = counter % 128;
                        if (counter % 2 != 0) {
                            this.addRequestIds((List)ArgUtils.getArgument(list, 0, List.class));
                            return null;
                        }
                    }
                    break;
                }
                case -1016025794: {
                    int length = 12 - (ViewConfiguration.getWindowTouchSlop() >> 8);
                    float minVolume = AudioTrack.getMinVolume();
                    if (string.equals(JsonBridgeHandler.decodeString(length, true, 289 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), "", TextUtils.indexOf("", '0') + 6).intern())) {
                        stateTokenA = (stateTokenB + 43) % 128;
                        this.addEventIds((List)ArgUtils.getArgument(list, 0, List.class));
                        stateTokenB = (stateTokenA + 29) % 128;
                        return null;
                    }
                    break;
                }
                case -924327250: {
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    if (string.equals(JsonBridgeHandler.decryptString("", (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 14).intern())) {
                        this.addSessionIds((List)ArgUtils.getArgument(list, 0, List.class));
                        return null;
                    }
                    break;
                }
                case -905814529: {
                    int length = View.combineMeasuredStates(0, 0) + 6;
                    int offset = Gravity.getAbsoluteGravity(0, 0) + 293;
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    if (string.equals(JsonBridgeHandler.decodeString(length, true, offset, "", (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 4).intern())) {
                        this.writeDeviceKey((String)ArgUtils.getArgument(list, 0, String.class));
                        return null;
                    }
                    break;
                }
                case -890333697: {
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    if (string.equals(JsonBridgeHandler.decodeString((currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 14, true, 293 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1), "", 3 - TextUtils.indexOf("", '0', 0, 0)).intern())) {
                        stateTokenA = (stateTokenB + 7) % 128;
                        // Returns the numeric value of the first code, with the same null
                        // behaviour as the second-code query.
                        return this.getPrimaryInfo().getValue();
                    }
                    break;
                }
                case -887729623: {
                    float maxVolume = AudioTrack.getMaxVolume();
                    if (string.equals(JsonBridgeHandler.decryptString("", 13 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)).intern())) {
                        return this.getEventIds();
                    }
                    break;
                }
                case -869156349: {
                    if (string.equals(JsonBridgeHandler.decodeString(5 - TextUtils.lastIndexOf("", '0', 0, 0), true, (ViewConfiguration.getJumpTapTimeout() >> 16) + 295, "", 3 - View.MeasureSpec.getMode(0)).intern())) {
                        // Returns a new snapshot object each time. Repeated calls do not share
                        // state with one another.
                        return this.buildJson();
                    }
                    break;
                }
                case -747967915: {
                    if (string.equals(JsonBridgeHandler.decryptString("", (android.os.Process.getThreadPriority(0) + 20 >> 6) + 10).intern())) {
                        this.addAdId((String)ArgUtils.getArgument(list, 0, String.class));
                        return null;
                    }
                    break;
                }
                case -333660891: {
                    if (string.equals(JsonBridgeHandler.decryptString("", -16777199 - Color.rgb(0, 0, 0)).intern())) {
                        return this.readEventKey();
                    }
                    break;
                }
                case -259609707: {
                    int length = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 19;
                    int offset = 288 - TextUtils.lastIndexOf("", '0', 0, 0);
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    if (string.equals(JsonBridgeHandler.decodeString(length, false, offset, "", 13 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)).intern())) {
                        return this.readAdKey();
                    }
                    break;
                }
                case -140869031: {
                    int length = (android.os.Process.myTid() >> 22) + 18;
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    if (string.equals(JsonBridgeHandler.decodeString(length, true, 293 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1), "", TextUtils.indexOf("", '0', 0) + 13).intern())) {
                        return this.readTrackKey();
                    }
                    break;
                }
                case 20418827: {
                    if (string.equals(JsonBridgeHandler.decryptString("", 15 - (ViewConfiguration.getFadingEdgeLength() >> 16)).intern())) {
                        // The Integer argument is unboxed and mapped through ResultCode.fromValue
                        // before storing. Because setPrimaryInfo ignores null, an unmappable value
                        // leaves the old code in place if fromValue returns null for it.
                        this.setPrimaryInfo(ResultCode.fromValue(((Integer)ArgUtils.getArgument(list, 0, Integer.class)).intValue()));
                        return null;
                    }
                    break;
                }
                case 108267695: {
                    if (string.equals(JsonBridgeHandler.decryptString("", (ViewConfiguration.getPressedStateDuration() >> 16) + 16).intern())) {
                        this.writeRequestKey((String)ArgUtils.getArgument(list, 0, String.class));
                        return null;
                    }
                    break;
                }
                case 177098421: {
                    float complexToFloat = TypedValue.complexToFloat(0);
                    if (string.equals(JsonBridgeHandler.decryptString("", (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 11).intern())) {
                        this.addErrorId((String)ArgUtils.getArgument(list, 0, String.class));
                        return null;
                    }
                    break;
                }
                case 213978610: {
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    if (string.equals(JsonBridgeHandler.decryptString("", (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 21).intern())) {
                        // Mirrors the first-code setter for the second code, with the same Integer
                        // unboxing and null rule.
                        this.setSecondaryInfo(ResultCode.fromValue(((Integer)ArgUtils.getArgument(list, 0, Integer.class)).intValue()));
                        return null;
                    }
                    break;
                }
                case 779164621: {
                    int length = 18 - (ViewConfiguration.getEdgeSlop() >> 16);
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    if (string.equals(JsonBridgeHandler.decodeString(length, false, (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 292, "", 14 - KeyEvent.getDeadChar(0, 0)).intern())) {
                        this.writeTrackKey((String)ArgUtils.getArgument(list, 0, String.class));
                        return null;
                    }
                    break;
                }
                case 801466981: {
                    float maxVolume = AudioTrack.getMaxVolume();
                    if (string.equals(JsonBridgeHandler.decodeString(14 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1), true, Color.rgb(0, 0, 0) + 16777502, "", 9 - (KeyEvent.getMaxKeyCode() >> 16)).intern())) {
                        int counter = stateTokenA + 41;
                        stateTokenB = counter % 128;
                        if (counter % 2 != 0) {
                            this.addSessionId((String)ArgUtils.getArgument(list, 0, String.class));
                            return null;
                        }
                    }
                    break;
                }
                case 1195083870: {
                    int length = (ViewConfiguration.getTouchSlop() >> 8) + 12;
                    int offset = 289 - ImageFormat.getBitsPerPixel(0);
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    if (string.equals(JsonBridgeHandler.decodeString(length, true, offset, "", (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 4).intern())) {
                        stateTokenB = (stateTokenA + 117) % 128;
                        this.addErrorIds((List)ArgUtils.getArgument(list, 0, List.class));
                        return null;
                    }
                    break;
                }
                case 1323380041: {
                    int length = 12 - Color.red(0);
                    int offset = 292 - View.MeasureSpec.makeMeasureSpec(0, 0);
                    long uptimeMillis = SystemClock.uptimeMillis();
                    if (string.equals(JsonBridgeHandler.decodeString(length, false, offset, "", 10 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)).intern())) {
                        return this.getErrorIds();
                    }
                    break;
                }
                case 1340011123: {
                    if (string.equals(JsonBridgeHandler.decodeString(11 - KeyEvent.keyCodeFromString(""), false, 292 - TextUtils.getTrimmedLength(""), "", 3 - (ViewConfiguration.getPressedStateDuration() >> 16)).intern())) {
                        return this.getAdIds();
                    }
                    break;
                }
                case 1345250484: {
                    if (string.equals(JsonBridgeHandler.decodeString(21 - (android.os.Process.getThreadPriority(0) + 20 >> 6), false, TextUtils.getTrimmedLength("") + 293, "", TextUtils.getCapsMode("", 0, 0) + 15).intern())) {
                        // The argument must be a JSONObject. It replaces the whole payload, not
                        // just some of its keys.
                        this.setPayload((JSONObject)ArgUtils.getArgument(list, 0, JSONObject.class));
                        return null;
                    }
                    break;
                }
                case 1939710523: {
                    if (string.equals(JsonBridgeHandler.decodeString(16 - Color.red(0), true, (ViewConfiguration.getScrollBarSize() >> 8) + 291, "", Color.alpha(0) + 15).intern())) {
                        stateTokenB = (stateTokenA + 59) % 128;
                        return this.readRequestKey();
                    }
                    break;
                }
                case 2108820561: {
                    if (string.equals(JsonBridgeHandler.decodeString(16 - TextUtils.lastIndexOf("", '0'), true, 291 - View.resolveSizeAndState(0, 0, 0), "", 7 - TextUtils.indexOf("", "", 0)).intern())) {
                        this.writeAdKey((String)ArgUtils.getArgument(list, 0, String.class));
                        return null;
                    }
                    break;
                }
                case 2109208793: {
                    if (string.equals(JsonBridgeHandler.decodeString(MotionEvent.axisFromString("") + 15, true, 287 - TextUtils.indexOf("", '0', 0, 0), "", 10 - android.os.Process.getGidForName("")).intern())) {
                        int counter = stateTokenB + 71;
                        stateTokenA = counter % 128;
                        if (counter % 2 == 0) {
                            return this.getSessionIds();
                        }
                        return this.getPrimaryInfo().getValue();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            // Unrecognised method name
            new Dispatcher(session, context, JsonBridgeHandler.decryptString("", 12 - (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern(), string).dispatch(session.getName());
            return null;
        }
        catch (Exception e) {
            // Every exception thrown inside the routing ends here and is logged under the session
            // name, with a message built from two rebuilt fragments around the requested name. The
            // caller always gets null, so a failure cannot be told apart from a command's normal
            // null result.
            LogHelper.logError(session.getName(), new StringBuilder().append(JsonBridgeHandler.decryptString("", View.MeasureSpec.getMode(0) + 50).intern()).append(string).append(JsonBridgeHandler.decryptString("", (ViewConfiguration.getJumpTapTimeout() >> 16) + 1).intern()).toString(), e);
            return null;
        }
    }
}
