/*
 * Turns an ISAdQualitySegment into a JSON object and passes it, under a computed key, to the
 * ReporterSink given at construction. toJson starts from the segment's custom data and adds each
 * standard field only when it differs from its unset marker. Every key string comes from
 * decryptText, which keeps its loop state in static KeyedXorState fields and so runs under that
 * class's lock. flowCounter and flowOffset are static, so all instances share them, and each call
 * moves them on.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.ironsource.adqualitysdk.sdk.ISAdQualitySegment;

import org.json.JSONException;
import org.json.JSONObject;

public final class SegmentConverter {
    public static long SEGMENT_KEY = -5791257903350168093L;
    // Counters that drive the obfuscated branch selection.
    public static int flowCounter;
    public static int flowOffset = 1;
    public final ReporterSink reporter;

    public SegmentConverter(ReporterSink reporter) {
        this.reporter = reporter;
    }

    // Decodes a string by XOR-ing each char with its index times the multiplier and the key.
    public static String decryptText(String text, int multiplier) {
        final char[] charArray = text != null ? text.toCharArray() : null;
        // The lock stops two threads from overwriting each other's multiplier and index while both
        // are decoding. A null text fails at charArray.length with a NullPointerException.
        synchronized (KeyedXorState.lock) {
            KeyedXorState.multiplier = multiplier;
            final char[] decoded = new char[charArray.length];
            KeyedXorState.index = 0;
            while (KeyedXorState.index < charArray.length) {
                final int index = KeyedXorState.index;
                // The int product is widened to long for the XOR with SEGMENT_KEY, and the casts
                // keep only the low 16 bits. At index 0 the product is zero, so the first char
                // depends on the key alone.
                decoded[index] = (char) (int) (charArray[index] ^ KeyedXorState.multiplier * index ^ SEGMENT_KEY);
                KeyedXorState.index++;
            }
            return new String(decoded);
        }
    }

    public static JSONObject toJson(final ISAdQualitySegment segment) {
        // Standard fields are added afterwards with put, so they replace any custom entry that has
        // the same key.
        final JSONObject json = new JSONObject(segment.getCustomData());

        try {
            if (!TextUtils.isEmpty(segment.getName())) {
                // The multiplier is 42899 minus the sign (-1, 0 or 1) of this packed position.
                final long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                json.put(decryptText("", 42899 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)).intern(), segment.getName());
            }
            if (segment.getAge() != -1)
                json.put(decryptText("", (ViewConfiguration.getScrollDefaultDelay() >> 16) + 10007).intern(), segment.getAge());
            if (!TextUtils.isEmpty(segment.getGender())) {
                final int step = flowOffset + 79;
                flowCounter = step % 128;
                // The parity of step picks which of two multipliers derives the key, while
                // flowCounter keeps step modulo 128.
                json.put(step % 2 != 0 ? decryptText("", TextUtils.indexOf("", '\t', 0) * 275).intern() : decryptText("", 12610 - TextUtils.indexOf("", '0', 0)).intern(), segment.getGender());
            }
            if (segment.getLevel() != -1) {
                final int step = flowOffset + 75;
                flowCounter = step % 128;
                json.put(step % 2 != 0 ? decryptText("", 31794 % (ViewConfiguration.getTapTimeout() % 16)).intern() : decryptText("", (ViewConfiguration.getTapTimeout() >> 16) + 19997).intern(), segment.getLevel());
            }
            if (segment.getIsPaying() != null)
                json.put(decryptText("", Color.blue(0) + 30467).intern(), segment.getIsPaying().get());
            if (segment.getInAppPurchasesTotal() != -1.0) {
                json.put(decryptText("", 50077 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)).intern(), segment.getInAppPurchasesTotal());
                // Of all the fields, only the purchases total moves flowOffset.
                flowOffset = (flowCounter + 11) % 128;
            }
            if (segment.getUserCreationDate() != 0L)
                json.put(decryptText("", 6521 - (ViewConfiguration.getKeyRepeatDelay() >> 16)).intern(), segment.getUserCreationDate());
        } catch (JSONException je) {
        }

        // If any put throws, the fields added before it stay in the returned object. For example,
        // a NaN purchases total passes the -1.0 test, then put rejects it.
        return json;
    }

    public final void sendSegment(final ISAdQualitySegment segment) {
        final int step = flowCounter + 19;
        flowOffset = step % 128;
        final String key;
        if (step % 2 == 0) {
            // Color.rgb(0, 0, 0) is -16777216, so the odd branch uses a multiplier of 36683. This
            // branch divides by a different negative colour value instead.
            key = decryptText("", 16813899 / Color.rgb(0, 1, 1));
        } else {
            key = decryptText("", Color.rgb(0, 0, 0) + 16813899);
        }
        this.reporter.report(key.intern(), toJson(segment));
    }
}
