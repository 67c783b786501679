/*
 * Holds one ad's id, type, extras, item list, campaign and click URL, filled once from a JSON
 * object whose key names are produced at runtime by decodeString. Each string field passes through
 * ItemParser.parse, and the type string is parsed as an int and mapped through
 * ISAdQualityAdType.fromInt. The getters return fields unchanged, apart from advancing the two
 * static counters flowState and flowSeed. Every instance and every call shares these counters, and
 * % 128 keeps them in 0..127. decodeString builds text by looking up each source element, last to
 * first, in a static table while holding the DecodeState lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class AdQualityAdInfo2 {
    /**
     * Shared by all instances and rewritten by every getter; starts at 0, while flowSeed starts at
     * 1.
     */
    public static int flowState;
    public static int flowSeed = 1;

    public AdQualityAdInfo2(JSONObject jSONObject) {
        long uptimeMillis = SystemClock.uptimeMillis();
        // optString yields an empty string when the key is missing, so parse receives "" rather
        // than null; the decode offset is 126 plus the sign of the uptime.
        this.adId = ItemParser.parse(jSONObject.optString(decodeString(null, (uptimeMillis < 0L ? -1 : (uptimeMillis == 0L ? 0 : 1)) + 126, null, "").intern()));
        long uptimeMillis2 = SystemClock.uptimeMillis();
        String typeValue = ItemParser.parse(jSONObject.optString(decodeString(null, (uptimeMillis2 < 0L ? -1 : (uptimeMillis2 == 0L ? 0 : 1)) + 126, null, "").intern()));
        // Field initializers run before this body, so adType stays UNKNOWN when the type is
        // missing or empty; a non-numeric value makes parseInt throw NumberFormatException out of
        // the constructor.
        if (!TextUtils.isEmpty(typeValue)) {
            this.adType = ISAdQualityAdType.fromInt(Integer.parseInt(typeValue));
        }
        float scrollFriction = ViewConfiguration.getScrollFriction();
        // optJSONObject returns null when the key is absent or not an object, so extras may be
        // null and callers of getExtras must allow for that.
        this.extras = jSONObject.optJSONObject(decodeString(null, 128 - (scrollFriction > 0.0f ? 1 : (scrollFriction == 0.0f ? 0 : -1)), null, "").intern());
        // The list is read through JsonUtils.optList, with a new ArrayList built for each instance
        // as its third argument.
        this.items = JsonUtils.optList(jSONObject, decodeString(null, ExpandableListView.getPackedPositionGroup(0L) + 127, null, "").intern(), new ArrayList<>());
        this.campaign = ItemParser.parse(jSONObject.optString(decodeString(null, TextUtils.indexOf("", '0', 0) + 128, null, "").intern()));
        float maxVolume = AudioTrack.getMaxVolume();
        this.clickUrl = ItemParser.parse(jSONObject.optString(decodeString(null, 128 - (maxVolume > 0.0f ? 1 : (maxVolume == 0.0f ? 0 : -1)), null, "").intern()));
    }

    public String adId;
    public ISAdQualityAdType adType = ISAdQualityAdType.UNKNOWN;
    public JSONObject extras;
    public List items;
    public String campaign;
    public String clickUrl;

    /**
     * Example: with flowSeed at 1, flowState becomes (1 + 61) % 128 = 62; the returned field
     * itself is never altered.
     */
    public final String getClickUrl() {
        int seed = flowSeed;
        String str = this.clickUrl;
        flowState = (seed + 61) % 128;
        return str;
    }

    public final String getAdId() {
        int i = flowState + 35;
        int i1 = i % 128;
        flowSeed = i1;
        if (i % 2 == 0) {
            throw null;
        }
        String str = this.adId;
        i1 += 35;
        flowState = i1 % 128;
        if (i1 % 2 != 0) {
            int i2 = 73 / 0;
        }
        return str;
    }

    public final String getCampaign() {
        int state = flowState;
        String str = this.campaign;
        int i = state + 75;
        flowSeed = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return str;
    }

    public final ISAdQualityAdType getAdType() {
        int i = flowSeed = (flowState + 61) % 128;
        ISAdQualityAdType iSAdQualityAdType = this.adType;
        int i1 = i + 73;
        flowState = i1 % 128;
        if (i1 % 2 != 0) {
            throw null;
        }
        return iSAdQualityAdType;
    }

    public final JSONObject getExtras() {
        int i = flowState + 117;
        int i1 = i % 128;
        flowSeed = i1;
        JSONObject jSONObject;
        if (i % 2 == 0) {
            jSONObject = this.extras;
            int i2 = 49 / 0;
        } else {
            jSONObject = this.extras;
        }
        i1 += 43;
        flowState = i1 % 128;
        return jSONObject;
    }

    public final List getItems() {
        int i = flowSeed = (flowState + 105) % 128;
        List list = this.items;
        int i1 = i + 79;
        flowState = i1 % 128;
        if (i1 % 2 != 0) {
            throw null;
        }
        return list;
    }

    /**
     * Subtracted from every table entry that decodeString looks up.
     */
    public static int decodeKeyOffset = 256;
    /**
     * useByteSource is checked first, so while both flags are true the byte path runs and
     * charSource is ignored.
     */
    public static boolean useCharSource = true;
    public static boolean useByteSource = true;
    /**
     * Lookup table indexed by a source element plus or minus the offset.
     */
    public static char[] decodeTable = {};

    /**
     * Decodes an obfuscated string through the shared character table.
     */
    public static String decodeString(String charSource, int offset, int[] intSource, String byteSource) {
        byte[] byteSourceInt;
        char[] charSourceInt;
        // The source is converted before taking the lock; any failure from getBytes is rethrown
        // unchanged through rethrow.
        if (byteSource != null) {
            try {
                byteSourceInt = byteSource.getBytes("");
            } catch (Throwable exception) {
                throw rethrow(exception);
            }
        } else {
            byteSourceInt = null;
        }
        if (charSource != null) {
            charSourceInt = charSource.toCharArray();
        } else {
            charSourceInt = null;
        }
        // DecodeState.length and DecodeState.cursor are static and shared with the decoders of
        // other classes, so the whole loop must run under this lock.
        synchronized (DecodeState.lock) {
            char[] decodeTable = AdQualityAdInfo2.decodeTable;
            int keyValue = AdQualityAdInfo2.decodeKeyOffset;
            char[] charArr;
            int i;
            if (useByteSource) {
                charArr = new char[(DecodeState.length = byteSourceInt.length)];
                DecodeState.cursor = 0;
                while (DecodeState.cursor < DecodeState.length) {
                    // Bytes are read from last to first: for bytes [b0, b1] the output is table[b1
                    // + offset] - key, then table[b0 + offset] - key, so the result has the
                    // source's length.
                    charArr[DecodeState.cursor] = (char) (decodeTable[((int) byteSourceInt[(DecodeState.length - 1) - DecodeState.cursor]) + offset] - keyValue);
                    DecodeState.cursor++;
                }
                return new String(charArr);
            } else if (useCharSource) {
                charArr = new char[(DecodeState.length = charSourceInt.length)];
                DecodeState.cursor = 0;
                while (DecodeState.cursor < DecodeState.length) {
                    // The char path subtracts the offset instead of adding it, unlike the byte
                    // path.
                    charArr[DecodeState.cursor] = (char) (decodeTable[charSourceInt[(DecodeState.length - 1) - DecodeState.cursor] - offset] - keyValue);
                    DecodeState.cursor++;
                }
                return new String(charArr);
            } else {
                // Reached only when both flags are false; intSource must then be non-null.
                charArr = new char[(DecodeState.length = intSource.length)];
                DecodeState.cursor = 0;
                while (true) {
                    i = DecodeState.cursor;
                    if (i >= DecodeState.length) {
                        break;
                    }
                    charArr[DecodeState.cursor] = (char) (decodeTable[intSource[(DecodeState.length - 1) - i] - offset] - keyValue);
                    DecodeState.cursor++;
                }
                return new String(charArr);
            }
        }
    }

    /**
     * Throws the given Throwable as it is, checked or not; the RuntimeException return type lets
     * callers write throw rethrow(e), so the compiler sees that branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
