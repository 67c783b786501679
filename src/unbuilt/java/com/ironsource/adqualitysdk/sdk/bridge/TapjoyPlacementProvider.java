/*
 * Exposes a fixed set of Tapjoy SDK classes and accessors to a bridge framework under names that
 * are decoded at run time. loadClass matches a requested name by hash, then by comparing it with a
 * decoded string, and returns the matching Tapjoy class or null. getHandlers builds a map from
 * decoded names to callbacks; each callback casts its list arguments and calls a fetch or apply
 * wrapper, which calls a get or set method, which finally calls the Tapjoy object. The static
 * accessors share the two counters callCounter and callIndex, advancing them modulo 128 and
 * branching on their parity. decodeTable and decodeChars each hold their own lock while they use
 * shared decode state.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJAdUnit;
import com.tapjoy.TJAdUnitActivity;
import com.tapjoy.TJAdUnitJSBridge;
import com.tapjoy.TJAwardCurrencyListener;
import com.tapjoy.TJContentActivity;
import com.tapjoy.TJCurrency;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementData;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.TJSplitWebView;
import com.tapjoy.TJVideoListener;
import com.tapjoy.TJWebView;
import com.tapjoy.Tapjoy;
import com.tapjoy.mraid.view.ActionHandler;
import com.tapjoy.mraid.view.Browser;
import com.tapjoy.mraid.view.MraidView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the Tapjoy SDK: the constructor hands its name to BaseAdapter2, and the three
 * overrides supply class lookup, the handler map and the SDK version.
 */
public final class TapjoyPlacementProvider extends BaseAdapter2 {
    /**
     * Together with callIndex, a shared counter kept in 0..127: each update takes the other
     * counter plus a constant, modulo 128, and the parity of that sum picks a branch.
     */
    public static int callCounter;
    /**
     * Starts at 1, so the first update that reads it, for example getName's (1 + 117) % 128, gives
     * callCounter 118.
     */
    public static int callIndex = 1;
    /**
     * Offset added to the start argument of decodeTable before the table is indexed, so callers
     * pass start values shifted by this amount.
     */
    public static int saltA = -1733200672;
    /**
     * Added to decodeTable's length argument to give the character count; it is also added to a
     * count read from the table.
     */
    public static int shiftBase = 84;
    /**
     * Added to decodeTable's firstChar argument to form the first output character, which is not
     * read from any table.
     */
    public static int saltB = -1409672524;
    /**
     * Fallback source for decodeTable, read only when byteTable is null.
     */
    public static short[] shortTable;
    /**
     * Starts as an empty, non-null array, so decodeTable takes its byte branch rather than
     * shortTable unless this field is set to null.
     */
    public static byte[] byteTable = {};
    /**
     * One of the four 16-bit key parts that decodeChars mixes into every round: keyMixA and
     * keyMixB when updating the second char of a pair, keyMixC and keyMixD when updating the
     * first.
     */
    public static char keyMixA = '\uc995';
    public static char keyMixD = '\ub3c0';
    public static char keyMixB = '\u7508';
    public static char keyMixC = '\ua153';

    /**
     * Passes the name straight to BaseAdapter2; this class keeps no per-instance state of its own.
     */
    public TapjoyPlacementProvider(String str) {
        super(str);
    }

    /**
     * Returns the placement's video listener from Tapjoy, with the parity of the counter sums
     * choosing the path.
     */
    public static TJPlacementVideoListener getVideoListener(TJPlacement placement) {
        // Worked example: with callCounter 0, step is 115, so callIndex becomes 115 and parity is
        // 1.
        int step = callCounter + 115;
        callIndex = step % 128;
        int parity = step % 2;
        // The Tapjoy call runs before the parity branches, so it happens on every path that gets
        // this far.
        TJPlacementVideoListener videoListener = placement.getVideoListener();
        if (parity == 0) {
            int trap = 74 / 0;
        }
        // Reads the callIndex written just above: 115 + 43 = 158 gives callCounter 30, and 158 is
        // even, so the listener is returned.
        int next = callIndex + 43;
        callCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return videoListener;
    }

    /**
     * Returns the raw HTTP response text held by the placement data; only callIndex is updated
     * here.
     */
    public static String getHttpResponse(TJPlacementData data) {
        int step = callCounter + 125;
        callIndex = step % 128;
        int parity = step % 2;
        String httpResponse = data.getHttpResponse();
        if (parity == 0) {
            int trap = 65 / 0;
        }
        return httpResponse;
    }

    /**
     * Returns the placement's name; this is the one accessor that updates both counters without
     * branching on them.
     */
    public static String getName(TJPlacement placement) {
        callCounter = (callIndex + 117) % 128;
        String name = placement.getName();
        // Reads the callCounter set two lines above: from callIndex 1, callCounter becomes 118 and
        // then callIndex becomes (118 + 37) % 128 = 27.
        callIndex = (callCounter + 37) % 128;
        return name;
    }

    /**
     * Returns the URL from the placement data; callIndex is written twice, and the second value,
     * from callCounter + 63, is the one whose parity is tested.
     */
    public static String getUrl(TJPlacementData data) {
        callIndex = (callCounter + 9) % 128;
        String url = data.getUrl();
        int step = callCounter + 63;
        callIndex = step % 128;
        if (step % 2 == 0) {
            int trap = 49 / 0;
        }
        return url;
    }

    /**
     * Wrapper that the name handler in getHandlers calls; on the odd-step path it returns
     * getName's result.
     */
    public static String fetchName(TJPlacement placement) {
        int step = callCounter + 15;
        callIndex = step % 128;
        if (step % 2 == 0) {
            getName(placement);
            throw null;
        }
        String name = getName(placement);
        // Runs after getName, so it reads the callCounter that getName has just written, not the
        // value seen at the start of this method.
        callIndex = (callCounter + 59) % 128;
        return name;
    }

    /**
     * Wrapper for getUrl used by the URL handler; getUrl changes only callIndex, so the later sum
     * callCounter + 37 uses the same callCounter as the first step.
     */
    public static String fetchUrl(TJPlacementData data) {
        int step = callCounter + 93;
        callIndex = step % 128;
        int parity = step % 2;
        String url = getUrl(data);
        if (parity == 0) {
            int trap = 66 / 0;
        }
        int next = callCounter + 37;
        callIndex = next % 128;
        if (next % 2 == 0) {
            int trap = 50 / 0;
        }
        return url;
    }

    // Decodes a string from the byte (or short) table, each char relative to the previous one.
    public static String decodeTable(short delta, int firstChar, int length, int start, byte key) {
        // Builds each character as the previous character plus the table value, offset by delta
        // and XORed with key, reading the table backward from the end of the run. The character
        // count comes from length + shiftBase, or from the table itself when that sum is -1. The
        // result is interned by callers and compared with requested names.
        String result;
        // DecryptState's fields are static and are used as the loop's working variables, so the
        // lock stops two threads from overwriting each other's position and previous character.
        synchronized (DecryptState.lock) {
            StringBuilder builder = new StringBuilder();
            int base = shiftBase;
            // Worked example: a length argument of -69 with shiftBase 84 gives a count of 15
            // characters.
            int count = length + base;
            int fromTable;
            // A sum of exactly -1 means the count is stored in the table; fromTable then also
            // moves the read position up by one so that entry is not read as text.
            if (count == -1) {
                fromTable = 1;
            } else {
                fromTable = 0;
            }
            if (fromTable != 0) {
                byte[] bytes = byteTable;
                if (bytes != null) {
                    // Reads the stored count at saltA + start and adds shiftBase to it; the cast
                    // keeps only the low byte (or short) of the sum.
                    count = (byte) (bytes[saltA + start] + base);
                } else {
                    count = (short) (shortTable[saltA + start] + base);
                }
            }
            // A count of zero or less skips the loop and yields an empty string.
            if (count > 0) {
                // Points at the last entry of the run: with count 15 and fromTable 0, reading
                // starts at start + 13 + saltA and, over 14 steps, goes down to start + saltA.
                DecryptState.position = start + count - 2 + saltA + fromTable;
                DecryptState.key = key;
                // The first character comes from firstChar + saltB alone, which is why the loop
                // starts at index 1 and reads only count - 1 table entries.
                builder.append(DecryptState.current = (char) (firstChar + saltB));
                DecryptState.previous = DecryptState.current;
                DecryptState.index = 1;
                while (DecryptState.index < count) {
                    byte[] bytes = byteTable;
                    if (bytes != null) {
                        byte value = bytes[DecryptState.position--];
                        // The sum is cast to char, so it wraps around in 16 bits; each character
                        // depends on the one before it, so the entries must be read in exactly
                        // this order.
                        DecryptState.current = (char) (DecryptState.previous + ((byte) (value + delta) ^ DecryptState.key));
                    } else {
                        short value = shortTable[DecryptState.position--];
                        DecryptState.current = (char) (DecryptState.previous + ((short) (value + delta) ^ DecryptState.key));
                    }
                    builder.append(DecryptState.current);
                    DecryptState.previous = DecryptState.current;
                    DecryptState.index++;
                }
            }
            result = builder.toString();
        }
        return result;
    }

    /**
     * Returns the placement's listener; the step sum here is taken from callIndex after it has
     * been updated from callCounter.
     */
    public static TJPlacementListener getListener(TJPlacement placement) {
        callIndex = (callCounter + 91) % 128;
        TJPlacementListener listener = placement.getListener();
        int step = callIndex + 125;
        callCounter = step % 128;
        if (step % 2 != 0) {
            int trap = 23 / 0;
        }
        return listener;
    }

    /**
     * Returns the placement name stored in the placement data, updating both counters without a
     * branch.
     */
    public static String getPlacementName(TJPlacementData data) {
        callIndex = (callCounter + 59) % 128;
        String placementName = data.getPlacementName();
        callCounter = (callIndex + 15) % 128;
        return placementName;
    }

    /**
     * Wrapper for getLastUrl used by the last-URL handler; on the odd-step path its result is
     * returned directly.
     */
    public static String fetchLastUrl(TJSplitWebView view) {
        int step = callCounter + 21;
        callIndex = step % 128;
        if (step % 2 == 0) {
            getLastUrl(view);
            throw null;
        }
        return getLastUrl(view);
    }

    /**
     * Wrapper for getVideoListener; the step sum on the later lines uses callCounter as
     * getVideoListener left it, because that method writes callCounter last.
     */
    public static TJPlacementVideoListener fetchVideoListener(TJPlacement placement) {
        callIndex = (callCounter + 11) % 128;
        TJPlacementVideoListener listener = getVideoListener(placement);
        int step = callCounter + 23;
        callIndex = step % 128;
        if (step % 2 == 0) {
            int trap = 2 / 0;
        }
        return listener;
    }

    /**
     * Wrapper for getPlacementName; parity is taken before the call, so the counters
     * getPlacementName writes do not affect this branch.
     */
    public static String fetchPlacementName(TJPlacementData data) {
        int step = callCounter + 33;
        callIndex = step % 128;
        int parity = step % 2;
        String placementName = getPlacementName(data);
        if (parity == 0) {
            int trap = 20 / 0;
        }
        return placementName;
    }

    /**
     * Installs the given video listener on the placement, which is the only state change this
     * class makes to a Tapjoy object.
     */
    public static void setVideoListener(TJPlacement placement, TJPlacementVideoListener listener) {
        callCounter = (callIndex + 29) % 128;
        placement.setVideoListener(listener);
        int step = callIndex + 17;
        callCounter = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
    }

    /**
     * Wrapper for getListener used by the listener handler.
     */
    public static TJPlacementListener fetchListener(TJPlacement placement) {
        callCounter = (callIndex + 23) % 128;
        TJPlacementListener listener = getListener(placement);
        int step = callIndex + 125;
        callCounter = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return listener;
    }

    /**
     * Wrapper for getHttpResponse; only callIndex is written here before the delegated call.
     */
    public static String fetchHttpResponse(TJPlacementData data) {
        int step = callCounter + 87;
        callIndex = step % 128;
        int parity = step % 2;
        String httpResponse = getHttpResponse(data);
        if (parity == 0) {
            int trap = 28 / 0;
        }
        return httpResponse;
    }

    /**
     * Returns the last URL of the split web view; the second step reads the callIndex written at
     * the start of the method.
     */
    public static String getLastUrl(TJSplitWebView view) {
        int step = callCounter + 17;
        callIndex = step % 128;
        int parity = step % 2;
        String lastUrl = view.getLastUrl();
        if (parity == 0) {
            int trap = 27 / 0;
        }
        int next = callIndex + 17;
        callCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return lastUrl;
    }

    // Decrypts two chars at a time with a TEA-style cipher and keeps the first "offset" chars.
    private static String decodeChars(String data, int offset) {
        // Requires a non-null input whose length is even, since every pass reads a pair of chars.
        char[] chars = data != null ? data.toCharArray() : null;
        // SharedState.counter is the loop index and is static, so the lock keeps concurrent calls
        // from sharing it.
        synchronized (SharedState.lock) {
            char[] result = new char[chars.length];
            SharedState.counter = 0;
            char[] block = new char[2];
            for (; SharedState.counter < chars.length; SharedState.counter += 2) {
                block[0] = chars[SharedState.counter];
                block[1] = chars[SharedState.counter + 1];
                // Sixteen rounds on each two-char block, with sum starting at 58224 and falling by
                // 40503 each round; the key parts differ between the two halves.
                for (int i = 0, sum = 58224; i < 16; i++, sum -= 40503) {
                    // The compound assignment narrows the int result back to char, so each half
                    // stays a 16-bit value and the arithmetic wraps.
                    block[1] -= ((block[0] + sum) ^ ((block[0] << 4) + keyMixA)) ^ ((block[0] >>> 5) + keyMixB);
                    block[0] -= ((block[1] + sum) ^ ((block[1] << 4) + keyMixC)) ^ ((block[1] >>> 5) + keyMixD);
                }
                result[SharedState.counter] = block[0];
                result[SharedState.counter + 1] = block[1];
            }
            // Keeps only the first offset chars of the decrypted text; offset must not exceed the
            // input length.
            return new String(result, 0, offset);
        }
    }

    /**
     * Wrapper for setVideoListener used by the setter handler; parity is taken before the call and
     * callCounter is set again afterward.
     */
    public static void applyVideoListener(TJPlacement placement, TJPlacementVideoListener listener) {
        int step = callIndex + 53;
        callCounter = step % 128;
        int parity = step % 2;
        setVideoListener(placement, listener);
        if (parity != 0) {
            throw null;
        }
        callCounter = (callIndex + 63) % 128;
    }

    @Override
    public final Class loadClass(String name) {
        // The hash only narrows the choice: each case still compares the full name with a decoded
        // string, so a different name with the same hash returns null. Unknown hashes fall through
        // to default and return null.
        switch (name.hashCode()) {
            case -1983375197:
                {
                    // The arguments combine fixed constants with results of framework calls and
                    // the signum of runtime clock values, and are passed unchanged to decodeTable.
                    short delta = (short) (TextUtils.indexOf("", "", 0, 0) - 101);
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    int first = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 1409672607;
                    int length = TextUtils.indexOf("", "", 0, 0) - 69;
                    int start = Color.blue(0) + 1733200786;
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    // Interning the decoded string has no effect on equals, which compares
                    // contents.
                    if (name.equals(decodeTable(delta, first, length, start,
                            (byte) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) - 27))
                            .intern())) {
                        return TJActionRequest.class;
                    }
                    return null;
                }
            case -1687314074:
                {
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    if (name.equals(decodeChars("",
                            30 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)).intern())) {
                        return Browser.class;
                    }
                    return null;
                }
            case -1640254126:
                if (name.equals(decodeChars("",
                        ImageFormat.getBitsPerPixel(0) + 18).intern())) {
                    return TJContentActivity.class;
                }
                return null;
            case -1628534628:
                {
                    short delta = (short) (Color.rgb(0, 0, 0) + 16777110);
                    long uptimeMillis = SystemClock.uptimeMillis();
                    if (name.equals(decodeTable(delta, 1409672602 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
                            -75 - Color.argb(0, 0, 0, 0), 1733200720 - ExpandableListView.getPackedPositionGroup(0L),
                            (byte) ((KeyEvent.getMaxKeyCode() >> 16) - 91)).intern())) {
                        return MraidView.class;
                    }
                    return null;
                }
            case -1429063965:
                {
                    float maxVolume = AudioTrack.getMaxVolume();
                    if (name.equals(decodeChars("",
                            20 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)).intern())) {
                        return TJPlacementListener.class;
                    }
                    return null;
                }
            case -1414965228:
                if (name.equals(decodeChars("",
                        TextUtils.getTrimmedLength("") + 13).intern())) {
                    return ActionHandler.class;
                }
                return null;
            case -1147119309:
                {
                    short delta = (short) (-6 - (ViewConfiguration.getJumpTapTimeout() >> 16));
                    float maxVolume = AudioTrack.getMaxVolume();
                    int first = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 1409672622;
                    int length = TextUtils.indexOf("", "", 0) - 64;
                    float minVolume = AudioTrack.getMinVolume();
                    if (name.equals(decodeTable(delta, first, length,
                            1733200736 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                            (byte) (View.MeasureSpec.makeMeasureSpec(0, 0) + 70)).intern())) {
                        return TJWebView.class;
                    }
                    return null;
                }
            case -872754855:
                if (name.equals(decodeChars("",
                        14 - TextUtils.lastIndexOf("", '0', 0)).intern())) {
                    return TJPlacementData.class;
                }
                return null;
            case -721136035:
                {
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    short delta = (short) -(elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
                    int first = ExpandableListView.getPackedPositionGroup(0L) + 1409672608;
                    int length = (ViewConfiguration.getWindowTouchSlop() >> 8) - 76;
                    int start = 1733200755 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    if (name.equals(decodeTable(delta, first, length, start,
                            (byte) (34 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)))
                            .intern())) {
                        // This match also advances callCounter before returning the class.
                        callCounter = (callIndex + 81) % 128;
                        return TJAdUnit.class;
                    }
                    return null;
                }
            case -668579974:
                if (name.equals(decodeChars("",
                        30 - ImageFormat.getBitsPerPixel(0)).intern())) {
                    return MraidView.class;
                }
                return null;
            case -593336436:
                if (name.equals(decodeTable((short) (TextUtils.lastIndexOf("", '0', 0, 0) + 6),
                        1409672608 - ExpandableListView.getPackedPositionGroup(0L), -62 - TextUtils.indexOf("", '0'),
                        1733200800 - View.resolveSizeAndState(0, 0, 0),
                        (byte) (28 - (android.os.Process.getThreadPriority(0) + 20 >> 6))).intern())) {
                    return TJAwardCurrencyListener.class;
                }
                return null;
            case -217417742:
                if (name.equals(decodeChars("",
                        -16777181 - Color.rgb(0, 0, 0)).intern())) {
                    return ActionHandler.class;
                }
                return null;
            case 178410181:
                if (name.equals(decodeTable((short) (-46 - Color.blue(0)), 1409672623 - TextUtils.indexOf("", "", 0),
                        (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) - 59,
                        1733200822 - View.getDefaultSize(0, 0),
                        (byte) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) - 70)).intern())) {
                    return TJSplitWebView.class;
                }
                return null;
            case 206635148:
                {
                    short delta = (short) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) - 66);
                    int first = 1409672608 - Gravity.getAbsoluteGravity(0, 0);
                    int length = -68 - (android.os.Process.myPid() >> 22);
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    if (name.equals(decodeTable(delta, first, length,
                            (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 1733200671,
                            (byte) (-44 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1))).intern())) {
                        // Breaking out of the switch leads to the shared return after it, so this
                        // case resolves to TJAdUnitActivity.
                        break;
                    }
                    return null;
                }
            case 268330895:
                if (name.equals(decodeChars("",
                        16 - (ViewConfiguration.getScrollBarSize() >> 8)).intern())) {
                    return TJAdUnitJSBridge.class;
                }
                return null;
            case 327820672:
                {
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    if (name.equals(decodeChars("",
                            (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 23).intern())) {
                        callCounter = (callIndex + 93) % 128;
                        return TJPlacementVideoListener.class;
                    }
                    return null;
                }
            case 705136807:
                if (name.equals(decodeChars("",
                        10 - (android.os.Process.myPid() >> 22)).intern())) {
                    return TJCurrency.class;
                }
                return null;
            case 741045788:
                if (name.equals(decodeChars("",
                        Color.rgb(0, 0, 0) + 16777243).intern())) {
                    // Like the other break above, this match resolves to TJAdUnitActivity at the
                    // end of the method.
                    break;
                }
                return null;
            case 832039888:
                if (name.equals(decodeChars("",
                        23 - (ViewConfiguration.getEdgeSlop() >> 16)).intern())) {
                    return TJAdUnit.TJAdUnitWebViewListener.class;
                }
                return null;
            case 906946425:
                {
                    short delta = (short) (View.MeasureSpec.getMode(0) + 10);
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    int first = 1409672609 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
                    int length = -69 - TextUtils.getTrimmedLength("");
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    if (name.equals(decodeTable(delta, first, length,
                            1733200763 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
                            (byte) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 87)).intern())) {
                        return TJVideoListener.class;
                    }
                    return null;
                }
            case 1317517621:
                if (name.equals(decodeChars("",
                        13 - TextUtils.indexOf("", '0')).intern())) {
                    return TJSplitWebView.class;
                }
                return null;
            case 1504750787:
                {
                    short delta = (short) (TextUtils.indexOf("", "") + 116);
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    float complexToFloat = TypedValue.complexToFloat(0);
                    int first = 1409672609 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
                    int length = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) - 75;
                    int start = 1733200728 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    if (name.equals(decodeTable(delta, first, length, start,
                            (byte) (26 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)))
                            .intern())) {
                        return TJWebView.class;
                    }
                    return null;
                }
            case 1519750415:
                if (name.equals(decodeTable((short) (85 - ImageFormat.getBitsPerPixel(0)),
                        (ViewConfiguration.getTouchSlop() >> 8) + 1409672608,
                        (ViewConfiguration.getTouchSlop() >> 8) - 73, View.MeasureSpec.getSize(0) + 1733200776,
                        (byte) (KeyEvent.normalizeMetaState(0) + 11)).intern())) {
                    callIndex = (callCounter + 67) % 128;
                    return TJPlacement.class;
                }
                return null;
            case 1815593736:
                {
                    short delta = (short) (Color.red(0) - 20);
                    int first = (KeyEvent.getMaxKeyCode() >> 16) + 1409672590;
                    int length = (ViewConfiguration.getEdgeSlop() >> 16) - 77;
                    int start = 1733200714 - KeyEvent.keyCodeFromString("");
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (name.equals(decodeTable(delta, first, length, start,
                            (byte) (64 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1))).intern())) {
                        // With this name the class returned depends on counter parity: an odd step
                        // gives TJActionRequest and an even one gives Browser.
                        int step = callIndex + 73;
                        callCounter = step % 128;
                        if (step % 2 != 0) {
                            return TJActionRequest.class;
                        }
                        return Browser.class;
                    }
                    return null;
                }
            case 1891461874:
                {
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    if (name.equals(decodeChars("",
                            21 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1)).intern())) {
                        // An odd step returns null even though the name matched; only an even step
                        // returns the video listener type.
                        int step = callIndex + 107;
                        callCounter = step % 128;
                        if (step % 2 != 0) {
                            return null;
                        }
                        return TJAdUnit.TJAdUnitVideoListener.class;
                    }
                    return null;
                }
            case 2041573826:
                {
                    short delta = (short) (TextUtils.getTrimmedLength("") + 20);
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    if (name.equals(decodeTable(delta,
                            1409672622 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1),
                            View.MeasureSpec.getSize(0) - 56, 1733200687 - KeyEvent.normalizeMetaState(0),
                            (byte) (-30 - ExpandableListView.getPackedPositionChild(0L))).intern())) {
                        callCounter = (callIndex + 113) % 128;
                        return TJContentActivity.class;
                    }
                    return null;
                }
            default:
                return null;
        }
        // Reached only through the two cases that break out of the switch on a match.
        return TJAdUnitActivity.class;
    }

    @Override
    public final Map getHandlers() {
        // A fresh map is built on every call, so callers can change it without affecting later
        // calls; if two decoded keys were equal, the later put would replace the earlier entry.
        Map map = new HashMap<>();
        TapjoyPlacementProvider tapjoyPlacementProvider = this;
        map.put(decodeChars("",
                TextUtils.getCapsMode("", 0, 0) + 16).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback listEventCallback) {
                return TapjoyPlacementProvider.fetchPlacementName((TJPlacementData) list.get(0));
            }
        });
        map.put(decodeTable((short) (-64 - ExpandableListView.getPackedPositionChild(0L)), View.getDefaultSize(0, 0) + 1409672627,
                -78 - (ViewConfiguration.getScrollDefaultDelay() >> 16), 1733200845 - TextUtils.lastIndexOf("", '0', 0),
                (byte) (Color.red(0) + 58)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback listEventCallback) {
                return TapjoyPlacementProvider.fetchUrl((TJPlacementData) list.get(0));
            }
        });
        map.put(decodeTable((short) (42 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)),
                1409672626 - TextUtils.lastIndexOf("", '0', 0, 0), -70 - android.os.Process.getGidForName(""),
                KeyEvent.keyCodeFromString("") + 1733200851, (byte) (TextUtils.indexOf("", "", 0, 0) - 38)).intern(),
                new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback listEventCallback) {
                return TapjoyPlacementProvider.fetchHttpResponse((TJPlacementData) list.get(0));
            }
        });
        map.put(decodeChars("",
                7 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback listEventCallback) {
                // Takes a TJPlacement rather than placement data and returns the name through
                // fetchName.
                return TapjoyPlacementProvider.fetchName((TJPlacement) list.get(0));
            }
        });
        short delta = (short) (-46 - Drawable.resolveOpacity(0, 0));
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        map.put(decodeTable(delta, (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 1409672626,
                -73 - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 1733200865,
                (byte) (TextUtils.lastIndexOf("", '0', 0) + 80)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback listEventCallback) {
                return TapjoyPlacementProvider.fetchListener((TJPlacement) list.get(0));
            }
        });
        // The values below are computed first and then passed to decodeTable for the video
        // listener's key, in the same way as the inline arguments elsewhere.
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        short videoDelta = (short) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 7);
        int videoFirst = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 1409672627;
        int videoLength = -69 - TextUtils.indexOf("", '0', 0, 0);
        int videoStart = (ViewConfiguration.getJumpTapTimeout() >> 16) + 1733200875;
        float pointLength = PointF.length(0.0F, 0.0F);
        map.put(decodeTable(videoDelta, videoFirst, videoLength, videoStart,
                (byte) (-86 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1))).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback listEventCallback) {
                return TapjoyPlacementProvider.fetchVideoListener((TJPlacement) list.get(0));
            }
        });
        short setDelta = (short) ((ViewConfiguration.getTouchSlop() >> 8) - 69);
        int setFirst = View.MeasureSpec.makeMeasureSpec(0, 0) + 1409672639;
        int setLength = -68 - TextUtils.getCapsMode("", 0, 0);
        int setStart = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 1733200890;
        long currentThreadTimeMillis1 = SystemClock.currentThreadTimeMillis();
        map.put(decodeTable(setDelta, setFirst, setLength, setStart,
                (byte) (-96 - (currentThreadTimeMillis1 < -1L ? -1 : currentThreadTimeMillis1 == -1L ? 0 : 1))).intern(),
                new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback listEventCallback) {
                // The only handler with two arguments, the placement at index 0 and the listener
                // at index 1; it returns null because the setter has no result.
                TapjoyPlacementProvider.applyVideoListener((TJPlacement) list.get(0), (TJPlacementVideoListener) list.get(1));
                return null;
            }
        });
        map.put(decodeChars("", View.MeasureSpec.getMode(0) + 10)
                .intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback listEventCallback) {
                return TapjoyPlacementProvider.fetchLastUrl((TJSplitWebView) list.get(0));
            }
        });
        // Counters are advanced only after all eight entries are in the map, and the parity of the
        // new callIndex decides whether the map is returned.
        int step = callCounter + 17;
        callIndex = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return map;
    }

    @Override
    public final String getVersion() {
        // The version string comes directly from the Tapjoy SDK; only callCounter is updated
        // before it is read.
        int step = callIndex + 57;
        callCounter = step % 128;
        if (step % 2 != 0) {
            Tapjoy.getVersion();
            throw null;
        }
        return Tapjoy.getVersion();
    }
}
