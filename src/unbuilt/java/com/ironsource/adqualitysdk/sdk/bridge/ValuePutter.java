/*
 * Evaluates an assignment node: it computes a key and a value from child nodes, then stores the
 * value into the target node's result under that key or index. A JSONObject takes a String key, a
 * JSONArray, List or Object[] takes an integer index, and a Map takes any key. Other targets, and
 * failures while storing, are reported through ErrorReporter to the session's error sink instead
 * of being thrown. The node returns the evaluated value, so an assignment can be used as an
 * expression. decodeString builds the error text by decrypting pairs of characters with a 16-round
 * cipher keyed by key0 to key3.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores a value under a key or index of a JSON object, JSON array, map, list or array.
 */
public final class ValuePutter extends BaseOperation {
    /**
     * Four 16-bit key words mixed into every round of decodeString.
     */
    public static char key0 = '\uaabf';
    public static char key1 = '\ucd50';
    public static char key2 = '\u64f8';
    public static char key3 = '\u5f07';
    public static int flowState;
    public static int flowSeed = 1;

    public ValuePutter(BaseNode r, BaseNode q, BaseNode j2) {
        super(r, q);
        this.extra = j2;
    }

    /**
     * The value node; the key and target nodes are held by BaseOperation.
     */
    public final BaseNode extra;

    private BaseNode getExtra() {
        int i = flowSeed = (flowState + 47) % 128;
        BaseNode baseNode = this.extra;
        flowState = (i + 17) % 128;
        return baseNode;
    }

    @Override
    public final ScriptValue compute(ExecutionContext n, Session q) {
        flowState = (flowSeed + 73) % 128;
        // Key and value are evaluated before the try, so their failures reach the caller
        // unreported; the target is evaluated after them, inside the try.
        ScriptValue c = getKeyNode().evaluate(n, q);
        ScriptValue c2 = getExtra().evaluate(n, q);
        try {
            Object d = getTargetNode().evaluate(n, q).getValue();
            // Branches are tested in order; a non-String key for a JSONObject, an index a
            // JSONArray rejects, or a primitive array failing the Object[] cast all throw and are
            // reported by the catch below.
            if (d instanceof JSONObject) {
                ((JSONObject) d).put((String) c.getValue(), c2.getValue());
            } else if (d instanceof JSONArray) {
                ((JSONArray) d).put(c.asInteger().intValue(), c2.getValue());
            } else if (d instanceof Map) {
                int i = flowState + 13;
                flowSeed = i % 128;
                if (i % 2 != 0) {
                    ((Map) d).put(c.getValue(), c2.getValue());
                } else {
                    ((Map) d).put(c.getValue(), c2.getValue());
                    throw null;
                }
            } else if (d instanceof List) {
                // List.set never grows the list, so an index outside 0..size-1 throws and is
                // reported.
                int i = flowState + 113;
                flowSeed = i % 128;
                if (i % 2 != 0) {
                    ((List) d).set(c.asInteger().intValue(), c2.getValue());
                } else {
                    ((List) d).set(c.asInteger().intValue(), c2.getValue());
                    int i2 = 28 / 0;
                }
            } else if (d.getClass().isArray()) {
                ((Object[]) d)[c.asInteger().intValue()] = c2.getValue();
            } else {
                // Reached for targets of any other type; a null target never gets here, because
                // d.getClass() throws first and the catch reports it.
                StringBuilder sb = new StringBuilder(decodeString("", 43 - View.MeasureSpec.getSize(0)).intern());
                sb.append(this);
                sb.append(decodeString("", 45 - (ViewConfiguration.getJumpTapTimeout() >> 16)).intern());
                sb.append(d);
                new ErrorReporter(q, n, sb.toString()).report(q.getErrorSink());
            }
        } catch (Exception e) {
            // Any exception from evaluating the target or storing the value is reported here with
            // its cause, and compute still returns the value.
            StringBuilder sb2 = new StringBuilder(decodeString("", 43 - TextUtils.getTrimmedLength("")).intern());
            sb2.append(this);
            sb2.append(decodeString("", (android.os.Process.myTid() >> 22) + 1).intern());
            new ErrorReporter(q, n, sb2.toString(), e).report(q.getErrorSink());
        }
        flowSeed = (flowState + 109) % 128;
        // The evaluated value is returned whether or not the store succeeded.
        return c2;
    }

    @Override
    public final boolean equals(Object obj) {
        flowSeed = (flowState + 11) % 128;
        if (this == obj) {
            return true;
        }
        // Requires exactly the same class, not a subclass, and leaves the key and target
        // comparison to super.equals.
        if (obj != null && ValuePutter.class == obj.getClass()) {
            if (!super.equals(obj)) {
                flowSeed = (flowState + 29) % 128;
                return false;
            }
            ValuePutter other = (ValuePutter) obj;
            BaseNode baseNode = this.extra;
            // extra is compared null-safely, and two null extras count as equal.
            if (baseNode != null) {
                flowSeed = (flowState + 47) % 128;
                return baseNode.equals(other.extra);
            } else if (other.extra == null) {
                flowSeed = (flowState + 111) % 128;
                return true;
            } else {
                flowState = (flowSeed + 83) % 128;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        flowState = (flowSeed + 45) % 128;
        // Hash is 31 * super hash + extra hash, with 0 for a null extra, which keeps it consistent
        // with equals.
        int hashCode = super.hashCode() * 31;
        BaseNode baseNode = this.extra;
        int hashCode2;
        if (baseNode != null) {
            hashCode2 = baseNode.hashCode();
        } else {
            flowSeed = (flowState + 111) % 128;
            hashCode2 = 0;
        }
        return hashCode + hashCode2;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(decodeString("", TextUtils.indexOf("", '0', 0) + 4).intern());
        // extra must be non-null here, unlike in equals and hashCode.
        sb.append(getExtra().toString());
        String sb2 = sb.toString();
        flowSeed = (flowState + 43) % 128;
        return sb2;
    }

    /**
     * Decrypts a string with a TEA-style block cipher, two characters per block.
     */
    public static String decodeString(String r13T, int length) {
        // The source needs an even length because characters are read in pairs; length then limits
        // how many decrypted characters are returned.
        char[] charArray0 = (r13T != null ? r13T.toCharArray() : null);
        // SharedState.counter is static, so the lock keeps concurrent calls from sharing one
        // position.
        synchronized (SharedState.lock) {
            char[] sl = new char[charArray0.length];
            SharedState.counter = 0;
            char[] cArray = new char[2];
            while (true) {
                int index = SharedState.counter;
                if (index >= charArray0.length) {
                    return new String(sl, 0, length);
                }
                cArray[0] = charArray0[index];
                index++;
                cArray[1] = charArray0[index];
                // The running sum starts at 58224 and drops by 40503 in each of the 16 rounds; the
                // char casts cut the int arithmetic back to 16 bits.
                int i2 = 58224;
                for (int i4 = 0; i4 < 16; i4++) {
                    char high = cArray[1];
                    char low = cArray[0];
                    // Each round first undoes the second half, then undoes the first half using
                    // the new second half, running the mixing steps backwards.
                    char newHigh = (char) (high - (low + i2 ^ (low << 4) + key2 ^ (low >>> 5) + key3));
                    cArray[1] = newHigh;
                    int mixed = newHigh + i2 ^ (newHigh << 4) + key0;
                    cArray[0] = (char) (low - ((newHigh >>> 5) + key1 ^ mixed));
                    i2 -= 40503;
                }
                int position = SharedState.counter;
                sl[position] = cArray[0];
                sl[position + 1] = cArray[1];
                // The counter moves two characters per block, matching the pair read above.
                SharedState.counter = position + 2;
            }
        }
    }
}
