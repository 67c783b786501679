/*
 * Connects a generic SDK bridge to Chartboost. findClass maps requested names to Chartboost
 * classes, and getCallbacks returns a map of named handlers that read, wrap or replace the global
 * Chartboost delegate, or query web view and in-play ad fields. initDelegate wraps the current
 * delegate in a DelegateWrapper with a CallContext and installs it; hasDelegate then reports
 * whether that wrapper is in place. Every name used as a map key or class-name match is rebuilt at
 * runtime by decrypt or decodeString from static tables, each guarded by its own lock object.
 * Almost every static helper also rewrites the shared counters sequence and phase.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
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

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostActivity;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.InPlay.CBInPlay;
import com.chartboost.sdk.Networking.requests.models.MediationModel;
import com.chartboost.sdk.ads.Ad;
import com.chartboost.sdk.ads.Interstitial;
import com.chartboost.sdk.ads.Rewarded;
import com.chartboost.sdk.callbacks.AdCallback;
import com.chartboost.sdk.callbacks.DismissibleAdCallback;
import com.chartboost.sdk.callbacks.InterstitialCallback;
import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.view.CBImpressionActivity;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdListener2 extends SdkBridge {
    /**
     * Shared step counters. Each helper assigns one of them as (other counter + a small positive
     * constant) % 128, so they stay within 0..127. They are plain statics, not guarded by any
     * lock.
     */
    public static int sequence = 1;
    /**
     * Added to every table index in decrypt, both for the optional stored length and for the
     * starting read position.
     */
    public static int keyOffset = 1199706504;
    /**
     * Bias that decrypt adds to its length argument and to any length it reads from a table.
     */
    public static int keyShift = 120;
    /**
     * Added to decrypt's firstChar argument to form the first output character, which is never
     * read from a table.
     */
    public static int keyMultiplier = 219054485;
    /**
     * Fallback source for decrypt. It is consulted only when byteTable is null.
     */
    public static short[] shortTable;
    public static int phase;
    /**
     * Preferred source for decrypt. A non-null array, even an empty one, means shortTable is never
     * read.
     */
    public static byte[] byteTable = {};
    /**
     * XOR-encoded characters read by decodeString, starting at the offset it is given.
     */
    public static char[] charTable = {};
    /**
     * Multiplied by each character's position in decodeString, so identical table entries at
     * different positions decode differently.
     */
    public static long longKey = -6230491112667333087L;

    public AdListener2(String className) {
        super(className);
    }

    /**
     * Returns Chartboost's current global delegate, typed as Object. Callers that need a
     * ChartboostDelegate must cast it, as initDelegate does.
     */
    public static Object getDelegate() {
        phase = (sequence + 21) % 128;
        com.chartboost.sdk.a delegate = Chartboost.getDelegate();
        int step = phase + 29;
        sequence = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return delegate;
    }

    /**
     * True only when the installed global delegate is a DelegateWrapper. A null delegate therefore
     * gives false.
     */
    public static boolean hasDelegateAdapter() {
        int step = phase + 45;
        sequence = step % 128;
        if (step % 2 == 0) {
            boolean wrapped = getDelegate() instanceof DelegateWrapper;
            throw null;
        }
        boolean wrapped = getDelegate() instanceof DelegateWrapper;
        phase = (sequence + 17) % 128;
        return wrapped;
    }

    /**
     * Returns Chartboost.isWebViewEnabled through isWebViewEnabled and updates the step counters
     * around the call.
     */
    public static boolean checkWebViewEnabled() {
        int step = sequence + 71;
        phase = step % 128;
        if (step % 2 != 0) {
            isWebViewEnabled();
            throw null;
        }
        boolean enabled = isWebViewEnabled();
        int step2 = sequence + 9;
        phase = step2 % 128;
        if (step2 % 2 != 0) {
            int quotient = 30 / 0;
        }
        return enabled;
    }

    /**
     * Reads the static field d of class g and returns it unchanged as an Object.
     */
    public static Object getSessionDelegate() {
        phase = (sequence + 103) % 128;
        com.chartboost.sdk.impl.a session = com.chartboost.sdk.g.d;
        int step = phase + 65;
        sequence = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return session;
    }

    public static boolean isWebViewEnabled() {
        int step = sequence + 125;
        phase = step % 128;
        if (step % 2 != 0) {
            Chartboost.isWebViewEnabled();
            throw null;
        }
        return Chartboost.isWebViewEnabled();
    }

    /**
     * Adds no null handling of its own: it returns exactly what getSessionDelegate returns, after
     * updating the counters.
     */
    public static Object getSessionDelegateOrNull() {
        sequence = (phase + 43) % 128;
        Object session = getSessionDelegate();
        int step = phase + 13;
        sequence = step % 128;
        if (step % 2 == 0) {
            int quotient = 78 / 0;
        }
        return session;
    }

    /**
     * Returns getDelegate's result as is, with no substitution for null. Only the step counters
     * change.
     */
    public static Object getDelegateOrNull() {
        sequence = (phase + 97) % 128;
        Object delegate = getDelegate();
        int step = sequence + 103;
        phase = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return delegate;
    }

    /**
     * Static entry point for the handler map. It builds a wrapper around the given delegate
     * without installing it, so Chartboost's global delegate is left unchanged.
     */
    public static DelegateWrapper createAdapter(AdListener2 isnAdapter, ChartboostDelegate chartboostDelegate, CallContext dst) {
        phase = (sequence + 111) % 128;
        DelegateWrapper wrapper = isnAdapter.createAdapterInstance(chartboostDelegate, dst);
        sequence = (phase + 71) % 128;
        return wrapper;
    }

    /**
     * Returns the in-play ad's app name through readAppName and updates the counters afterwards.
     */
    public static String getAppNameChecked(CBInPlay cBInPlay) {
        int step = phase + 119;
        sequence = step % 128;
        if (step % 2 == 0) {
            readAppName(cBInPlay);
            throw null;
        }
        String appName = readAppName(cBInPlay);
        sequence = (phase + 81) % 128;
        return appName;
    }

    /**
     * The parity is computed before the call, so Chartboost.setDelegate runs on every path. The
     * parity only decides what happens after it.
     */
    public static void setDelegate(ChartboostDelegate delegate) {
        int step = phase + 125;
        sequence = step % 128;
        int parity = step % 2;
        Chartboost.setDelegate(delegate);
        if (parity == 0) {
            throw null;
        }
    }

    /**
     * Reads the location straight from the given CBInPlay. A null argument fails at the
     * getLocation call.
     */
    public static String getLocation(CBInPlay cBInPlay) {
        int step = sequence + 39;
        phase = step % 128;
        if (step % 2 != 0) {
            cBInPlay.getLocation();
            throw null;
        }
        return cBInPlay.getLocation();
    }

    /**
     * Decodes a string from the delta-encoded byte table, or the short table when no byte table is present.
     */
    public static String decrypt(short shift, int firstChar, int length, int offset, byte key) {
        // The method holds DeltaCipherState.lock for the whole decode because position, key,
        // current, previous and count are shared statics that each step reads and writes.
        String result;
        synchronized (DeltaCipherState.lock) {
            StringBuilder sb = new StringBuilder();
            int bias = keyShift;
            // The effective length is the argument plus keyShift. A result of zero or less
            // produces an empty string.
            int count = length + bias;
            // fromTable acts as a flag here and as a 0/1 addend later, when the start position is
            // computed.
            int fromTable = count == -1 ? 1 : 0;
            // A length of -1 means the real length is stored in the table itself
            if (fromTable != 0) {
                byte[] bytes = byteTable;
                if (bytes != null) {
                    // The stored length is truncated to a signed byte after the bias is added. A
                    // sum above 127 wraps negative and yields an empty result.
                    count = (byte) (bytes[keyOffset + offset] + bias);
                } else {
                    count = (short) (shortTable[keyOffset + offset] + bias);
                }
            }
            if (count > 0) {
                // The walk runs backward from this index over count - 1 entries. Adding fromTable
                // skips the slot that held a stored length. Example: with keyOffset+offset = 10, a
                // stored count of 4 and fromTable = 1, the start is 10+4-2+1 = 13, and the walk
                // reads 13, 12 and 11 while slot 10 keeps the length.
                DeltaCipherState.position = offset + count - 2 + keyOffset + fromTable;
                DeltaCipherState.key = key;
                // The first character comes only from firstChar + keyMultiplier, truncated to 16
                // bits. No table entry is consumed for it.
                sb.append(DeltaCipherState.current = (char) (firstChar + keyMultiplier));
                DeltaCipherState.previous = DeltaCipherState.current;
                DeltaCipherState.count = 1;
                // count starts at 1 because the first character is already appended, so the loop
                // reads exactly count - 1 table entries.
                while (DeltaCipherState.count < count) {
                    byte[] bytes = byteTable;
                    if (bytes != null) {
                        byte value = bytes[DeltaCipherState.position--];
                        // Each character is the previous one plus a delta. The delta is the table
                        // value plus shift, cut to a signed byte and XOR-ed with the sign-extended
                        // key. The char cast wraps the sum modulo 65536. Example: previous 'a'
                        // (97) with a delta of 3 gives 'd' (100).
                        DeltaCipherState.current = (char) (DeltaCipherState.previous + ((byte) (value + shift) ^ DeltaCipherState.key));
                    } else {
                        short value = shortTable[DeltaCipherState.position--];
                        // The same delta step as the byte branch, but the value plus shift is cut
                        // to a signed 16-bit short before the XOR.
                        DeltaCipherState.current = (char) (DeltaCipherState.previous + ((short) (value + shift) ^ DeltaCipherState.key));
                    }
                    sb.append(DeltaCipherState.current);
                    DeltaCipherState.previous = DeltaCipherState.current;
                    DeltaCipherState.count++;
                }
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Installs the given delegate through setDelegate, then advances the counters a second time.
     */
    public static void setDelegateStatic(ChartboostDelegate chartboostDelegate) {
        int step = sequence + 93;
        phase = step % 128;
        int parity = step % 2;
        setDelegate(chartboostDelegate);
        if (parity != 0) {
            throw null;
        }
        int step2 = phase + 27;
        sequence = step2 % 128;
        if (step2 % 2 == 0) {
            throw null;
        }
    }

    /**
     * The adapter argument is never read. The answer depends only on the global Chartboost
     * delegate, through hasDelegateAdapter.
     */
    public static boolean hasDelegate(AdListener2 isnAdapter) {
        phase = (sequence + 37) % 128;
        boolean wrapped = hasDelegateAdapter();
        phase = (sequence + 17) % 128;
        return wrapped;
    }

    /**
     * Wraps getLocation with counter updates. The result is the CBInPlay's location unchanged.
     */
    public static String getPlayLocation(CBInPlay cBInPlay) {
        phase = (sequence + 19) % 128;
        String location = getLocation(cBInPlay);
        phase = (sequence + 111) % 128;
        return location;
    }

    /**
     * Calls CBInPlay.getAppName and returns its result untouched. A null argument fails at that
     * call.
     */
    public static String readAppName(CBInPlay cBInPlay) {
        int step = phase + 35;
        sequence = step % 128;
        if (step % 2 == 0) {
            cBInPlay.getAppName();
            throw null;
        }
        String appName = cBInPlay.getAppName();
        phase = (sequence + 57) % 128;
        return appName;
    }

    /**
     * Static entry for the handler map. It delegates to the instance method initDelegate, so the
     * adapter must be non-null.
     */
    public static void initAdapter(AdListener2 isnAdapter, CallContext dst) {
        phase = (sequence + 69) % 128;
        isnAdapter.initDelegate(dst);
        int step = phase + 123;
        sequence = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
    }

    /**
     * Decodes a string by XOR-ing the char table with a position-dependent key.
     */
    private static String decodeString(char key, int offset, int length) {
        // The whole decode holds XorCipherState.lock because the loop index is a shared static
        // field. Without the lock, two threads would corrupt each other's position.
        synchronized (XorCipherState.lock) {
            char[] cArr = new char[length];
            XorCipherState.index = 0;
            while (XorCipherState.index < length) {
                int position = XorCipherState.index;
                // position * longKey is computed first as a long, XOR-ed with the table char and
                // with key, and the cast keeps the low 16 bits. At position 0 the product is 0, so
                // the first character is just charTable[offset] ^ key.
                cArr[position] = (char) (charTable[offset + position] ^ position * longKey ^ key);
                XorCipherState.index = position + 1;
            }
            return new String(cArr);
        }
    }

    /**
     * Reads the current global delegate, wraps it together with dst, and installs the wrapper as
     * the new global delegate. It does not check hasDelegateAdapter, so each call wraps whatever
     * is current, including an earlier wrapper. The cast fails with ClassCastException if the
     * current delegate is not a ChartboostDelegate; a null delegate passes the cast.
     */
    public final void initDelegate(CallContext dst) {
        int step = sequence + 43;
        phase = step % 128;
        if (step % 2 != 0) {
            setDelegate(createAdapterInstance((ChartboostDelegate) getDelegate(), dst));
            throw null;
        }
        setDelegate(createAdapterInstance((ChartboostDelegate) getDelegate(), dst));
        sequence = (phase + 113) % 128;
    }

    /**
     * DelegateWrapper is an inner class, so constructing it here binds the new wrapper to this
     * adapter instance.
     */
    public final DelegateWrapper createAdapterInstance(ChartboostDelegate delegate, CallContext dst) {
        DelegateWrapper wrapper = new DelegateWrapper(delegate, dst);
        int step = phase + 91;
        sequence = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return wrapper;
    }

    @Override
    public final Class findClass(String clzName) {
        // The switch on hashCode only narrows the candidates. Each case still confirms the match
        // with equals against a decoded name, so a different string with the same hash returns
        // null. Every decoder argument combines literals with platform calls on fixed inputs.
        switch (clzName.hashCode()) {
            case -1602236458:
                if (clzName.equals(decodeString((char) TextUtils.getCapsMode("", 0, 0), 49 - (android.os.Process.myTid() >> 22),
                        TextUtils.indexOf("", '0', 0, 0) + 28).intern())) {
                    int step = phase + 85;
                    sequence = step % 128;
                    if (step % 2 == 0) {
                        return null;
                    }
                    return DelegateWrapper.class;
                }
                return null;
            case -1251618628:
                if (clzName.equals(decodeString((char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 40480),
                        125 - TextUtils.indexOf("", ""), View.combineMeasuredStates(0, 0) + 24).intern())) {
                    int step = phase + 65;
                    sequence = step % 128;
                    if (step % 2 == 0) {
                        return null;
                    }
                    return CBImpressionActivity.class;
                }
                return null;
            case -921117961:
                if (clzName.equals(decodeString((char) (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                        ViewConfiguration.getFadingEdgeLength() >> 16,
                        ExpandableListView.getPackedPositionType(0L) + 20).intern())) {
                    phase = (sequence + 23) % 128;
                    return com.chartboost.sdk.CBImpressionActivity.class;
                }
                return null;
            case -869710636:
                if (clzName.equals(decrypt((short) Color.argb(0, 0, 0, 0), -219054418 - TextUtils.indexOf("", "", 0, 0),
                        (ViewConfiguration.getPressedStateDuration() >> 16) - 121, -1199706504 - Color.green(0),
                        (byte) (ViewConfiguration.getFadingEdgeLength() >> 16)).intern())) {
                    return ChartboostActivity.class;
                }
                return null;
            case -513187163:
                if (clzName.equals(decodeString((char) (android.os.Process.getGidForName("") + 1),
                        19 - android.os.Process.getGidForName(""), View.MeasureSpec.getSize(0) + 10).intern())) {
                    sequence = (phase + 43) % 128;
                    return Chartboost.class;
                }
                return null;
            case -416101408:
                if (clzName.equals(decrypt((short) (ViewConfiguration.getWindowTouchSlop() >> 8),
                        -219054418 - KeyEvent.keyCodeFromString(""), -121 - View.MeasureSpec.getSize(0),
                        -1199706472 - (android.os.Process.myTid() >> 22), (byte) View.MeasureSpec.makeMeasureSpec(0, 0))
                        .intern())) {
                    phase = (sequence + 61) % 128;
                    // Leaves the switch and falls through to the shared return of the legacy
                    // CBImpressionActivity class after the final statement.
                    break;
                }
                return null;
            case -371244199: {
                char key = (char) (20048 - (ViewConfiguration.getScrollBarSize() >> 8));
                int offset = MotionEvent.axisFromString("") + 39;
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                if (clzName.equals(decodeString(key, offset,
                        (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 10).intern())) {
                    // Returns the nested CBMediation class of Chartboost, not Chartboost itself.
                    return Chartboost.CBMediation.class;
                }
                return null;
            }
            case -352872024: {
                char key = (char) (TextUtils.indexOf("", '0') + 1);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                if (clzName.equals(decodeString(key, (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 77,
                        View.resolveSizeAndState(0, 0, 0) + 10).intern())) {
                    return AdCallback.class;
                }
                return null;
            }
            case -305846637:
                if (clzName.equals(decodeString((char) (android.os.Process.getGidForName("") + 1),
                        ExpandableListView.getPackedPositionGroup(0L) + 109, ImageFormat.getBitsPerPixel(0) + 17)
                        .intern())) {
                    Class<RewardedCallback> callbackClass = RewardedCallback.class;
                    phase = (sequence + 7) % 128;
                    return callbackClass;
                }
                return null;
            case -221039695: {
                short shift = (short) (android.os.Process.myPid() >> 22);
                int firstChar = -219054412 - Color.alpha(0);
                float complexToFloat = TypedValue.complexToFloat(0);
                if (clzName.equals(decrypt(shift, firstChar, (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) - 121,
                        TextUtils.lastIndexOf("", '0', 0, 0) - 1199706379, (byte) Drawable.resolveOpacity(0, 0))
                        .intern())) {
                    return InterstitialCallback.class;
                }
                return null;
            }
            case -174936018:
                if (clzName.equals(decrypt((short) (ViewConfiguration.getTapTimeout() >> 16),
                        -219054403 - KeyEvent.getDeadChar(0, 0), -121 - TextUtils.indexOf("", ""),
                        -1199706388 - (ViewConfiguration.getScrollDefaultDelay() >> 16),
                        (byte) (android.os.Process.myPid() >> 22)).intern())) {
                    return Rewarded.class;
                }
                return null;
            case 2115:
                if (clzName.equals(decodeString((char) (ViewConfiguration.getEdgeSlop() >> 16),
                        (byte) KeyEvent.getModifierMetaStateMask() + 77, 2 - View.combineMeasuredStates(0, 0)).intern())) {
                    return Ad.class;
                }
                return null;
            case 296803428: {
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                float complexToFloat = TypedValue.complexToFloat(0);
                if (clzName.equals(decodeString((char) (1 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                        88 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                        21 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)).intern())) {
                    return DismissibleAdCallback.class;
                }
                return null;
            }
            case 544981520: {
                short shift = (short) View.getDefaultSize(0, 0);
                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                int firstChar = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) - 219054385;
                int length = AndroidCharacter.getMirror('0') - 169;
                int offset = -1199706347 - TextUtils.indexOf("", "", 0);
                float pointLength = PointF.length(0.0F, 0.0F);
                if (clzName.equals(decrypt(shift, firstChar, length, offset,
                        (byte) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1)).intern())) {
                    return CBImpressionActivity.class;
                }
                return null;
            }
            case 604162924: {
                short shift = (short) ExpandableListView.getPackedPositionGroup(0L);
                int firstChar = -219054386 - KeyEvent.normalizeMetaState(0);
                int length = -122 - (byte) KeyEvent.getModifierMetaStateMask();
                float complexToFloat = TypedValue.complexToFloat(0);
                if (clzName.equals(decrypt(shift, firstChar, length,
                        (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) - 1199706446,
                        (byte) (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern())) {
                    // Like the earlier break, this routes a second matched name to the same legacy
                    // CBImpressionActivity return.
                    break;
                }
                return null;
            }
            case 650412337:
                if (clzName.equals(decrypt((short) View.combineMeasuredStates(0, 0),
                        -219054408 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                        -122 - ImageFormat.getBitsPerPixel(0), -1216483702 - Color.rgb(0, 0, 0),
                        (byte) KeyEvent.keyCodeFromString("")).intern())) {
                    return MediationModel.class;
                }
                return null;
            case 753858215: {
                short shift = (short) (-1 - TextUtils.lastIndexOf("", '0', 0, 0));
                int firstChar = -219054403 - ExpandableListView.getPackedPositionChild(0L);
                float scrollFriction = ViewConfiguration.getScrollFriction();
                if (clzName.equals(decrypt(shift, firstChar, -120 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                        -1199706360 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                        (byte) TextUtils.indexOf("", "", 0)).intern())) {
                    return StartCallback.class;
                }
                return null;
            }
            case 769047372:
                if (clzName.equals(decrypt((short) (ViewConfiguration.getEdgeSlop() >> 16),
                        -219054412 - View.MeasureSpec.getMode(0),
                        -121 - (ViewConfiguration.getLongPressTimeout() >> 16),
                        ExpandableListView.getPackedPositionGroup(0L) - 1199706400,
                        (byte) (ViewConfiguration.getWindowTouchSlop() >> 8)).intern())) {
                    phase = (sequence + 69) % 128;
                    return Interstitial.class;
                }
                return null;
            case 1443881784:
                if (clzName.equals(decodeString((char) (TextUtils.getOffsetAfter("", 0) + 24055),
                        ExpandableListView.getPackedPositionType(0L) + 30, 8 - KeyEvent.getDeadChar(0, 0)).intern())) {
                    return CBInPlay.class;
                }
                return null;
            // Any name whose hash is not listed resolves to no class.
            default:
                return null;
        }
        // Reached only through the two cases that break after a successful match. Every other case
        // returns inside the switch.
        return com.chartboost.sdk.legacy.CBImpressionActivity.class;
    }

    @Override
    public final Map getCallbacks() {
        // Holds nine handlers keyed by decoded names. Because a HashMap replaces on put, two keys
        // that decode to the same string would leave only the later handler.
        Map callbacks = new HashMap<>();
        // Captured so the anonymous handlers can pass this adapter to the static helpers that need
        // an instance.
        final AdListener2 adapter = this;
        short shift = (short) (ViewConfiguration.getScrollBarSize() >> 8);
        int firstChar = android.os.Process.getGidForName("") - 219054369;
        int length = -121 - View.resolveSizeAndState(0, 0, 0);
        int offset = Color.rgb(0, 0, 0) - 1182929087;
        long uptimeMillis = SystemClock.uptimeMillis();
        callbacks.put(decrypt(shift, firstChar, length, offset,
                (byte) (1 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1))).intern(), new SdkBridge.Handler() {
            @Override
            public final Object call(List params, CallContext dst) {
                // Installs the wrapping delegate for the caller's CallContext and returns null,
                // since the handler produces no value.
                AdListener2.initAdapter(adapter, dst);
                return null;
            }
        });
        callbacks.put(decodeString((char) (android.os.Process.myTid() >> 22), (ViewConfiguration.getDoubleTapTimeout() >> 16) + 154,
                (ViewConfiguration.getScrollBarSize() >> 8) + 21).intern(), new SdkBridge.Handler() {
            @Override
            public final Object call(List params, CallContext dst) {
                // Ignores params and returns the raw global delegate as an Object.
                return AdListener2.getDelegateOrNull();
            }
        });
        short shift2 = (short) (TextUtils.lastIndexOf("", '0', 0) + 1);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        float minVolume = AudioTrack.getMinVolume();
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        float scrollFriction = ViewConfiguration.getScrollFriction();
        callbacks.put(decrypt(shift2, -219054381 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) - 121,
                -1199706289 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                (byte) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1))).intern(), new SdkBridge.Handler() {
            @Override
            public final Object call(List params, CallContext dst) {
                // Ignores params and returns the static field read by getSessionDelegate.
                return AdListener2.getSessionDelegateOrNull();
            }
        });
        callbacks.put(decodeString((char) (TextUtils.indexOf("", '0', 0, 0) + 1), 175 - TextUtils.indexOf("", "", 0, 0),
                (ViewConfiguration.getScrollBarSize() >> 8) + 26).intern(), new SdkBridge.Handler() {
            @Override
            public final Object call(List params, CallContext dst) {
                // The first parameter must be a ChartboostDelegate. An empty list fails at get(0),
                // and another type fails at the cast. The wrapper is returned without being
                // installed.
                return AdListener2.createAdapter(adapter, (ChartboostDelegate) params.get(0), dst);
            }
        });
        callbacks.put(decrypt((short) TextUtils.getOffsetAfter("", 0), -219054370 - Color.argb(0, 0, 0, 0),
                (ViewConfiguration.getJumpTapTimeout() >> 16) - 121,
                -1199706263 - ExpandableListView.getPackedPositionGroup(0L),
                (byte) (ViewConfiguration.getTapTimeout() >> 16)).intern(), new SdkBridge.Handler() {
            @Override
            public final Object call(List params, CallContext dst) {
                // Replaces the global delegate with the first parameter as is. Unlike the init
                // handler, no wrapper is added.
                AdListener2.setDelegateStatic((ChartboostDelegate) params.get(0));
                return null;
            }
        });
        char key = (char) (ViewConfiguration.getDoubleTapTimeout() >> 16);
        float pointLength = PointF.length(0.0F, 0.0F);
        callbacks.put(decodeString(key, (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 201,
                16 - View.MeasureSpec.getSize(0)).intern(), new SdkBridge.Handler() {
            @Override
            public final Object call(List params, CallContext dst) {
                // Boxed because handlers return Object.
                return Boolean.valueOf(AdListener2.checkWebViewEnabled());
            }
        });
        float scrollFriction1 = ViewConfiguration.getScrollFriction();
        callbacks.put(decrypt((short) ((scrollFriction1 > 0.0F ? 1 : scrollFriction1 == 0.0F ? 0 : -1) - 1),
                View.resolveSize(0, 0) - 219054382, (android.os.Process.getThreadPriority(0) + 20 >> 6) - 121,
                AndroidCharacter.getMirror('0') - 1199706290,
                (byte) (ViewConfiguration.getPressedStateDuration() >> 16)).intern(), new SdkBridge.Handler() {
            @Override
            public final Object call(List params, CallContext dst) {
                // The first parameter must be a CBInPlay; its location string is returned.
                return AdListener2.getPlayLocation((CBInPlay) params.get(0));
            }
        });
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        callbacks.put(decodeString((char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) - 1),
                217 - (ViewConfiguration.getTouchSlop() >> 8), TextUtils.indexOf("", '0', 0) + 11).intern(),
                new SdkBridge.Handler() {
            @Override
            public final Object call(List params, CallContext dst) {
                // Returns the app name of the CBInPlay passed as the first parameter.
                return AdListener2.getAppNameChecked((CBInPlay) params.get(0));
            }
        });
        callbacks.put(decodeString((char) (44295 - TextUtils.indexOf("", "", 0, 0)), 227 - Color.alpha(0),
                (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 12).intern(), new SdkBridge.Handler() {
            @Override
            public final Object call(List params, CallContext dst) {
                // Returns a boxed Boolean telling whether a DelegateWrapper is currently
                // installed.
                return AdListener2.hasDelegate(adapter);
            }
        });
        phase = (sequence + 81) % 128;
        return callbacks;
    }

    @Override
    public final String getSdkVersion() {
        // The counter update happens before the try, so it takes effect even when the fallback
        // path returns.
        sequence = (phase + 125) % 128;
        String sdkVersion;
        // Only Error is caught, so a linkage failure raised by the Chartboost call yields the
        // decoded fallback string. Exceptions still propagate to the caller.
        try {
            sdkVersion = Chartboost.getSDKVersion();
        } catch (Error e) {
            return decodeString((char) (9812 - Gravity.getAbsoluteGravity(0, 0)), View.MeasureSpec.makeMeasureSpec(0, 0) + 149,
                    -16777211 - Color.rgb(0, 0, 0)).intern();
        }
        sequence = (phase + 79) % 128;
        return sdkVersion;
    }

    /**
     * Subclass of ChartboostDelegate that carries the delegate it replaced, the CallContext
     * supplied at install time and the adapter that created it. Its ProxyMarker side,
     * resolveDelegate, hands back the wrapped delegate. As an inner class it can only be created
     * through an AdListener2 instance.
     */
    public class DelegateWrapper extends ChartboostDelegate implements ProxyMarker {
        /**
         * Step counters for the wrapper's own methods, separate from the outer class's sequence
         * and phase.
         */
        public static int wrapperPhase;
        public static int wrapperSequence = 1;
        public static char[] wrapperTable;
        public static long wrapperKey;
        /**
         * Outer adapter captured at construction, which is the same instance as the implicit
         * enclosing reference.
         */
        public AdListener2 this_Adapter;
        /**
         * Delegate that was installed before this wrapper. It may be null if none was set, or an
         * earlier wrapper if initDelegate ran more than once.
         */
        public ChartboostDelegate delegate;
        /**
         * Context given to the init or createAdapter handler. It is kept for the lifetime of the
         * wrapper.
         */
        public CallContext dst;

        static {
            char[] cs = new char[1261];
            ByteBuffer.wrap(""
                    .getBytes(StandardCharsets.ISO_8859_1)).asCharBuffer().get(cs, 0, 1261);
            wrapperTable = cs;
            wrapperKey = 8047113518554902902L;
        }

        public DelegateWrapper(ChartboostDelegate delegate2, CallContext dst2) {
            super();
            // Stores the enclosing adapter explicitly so the reference is reachable as a field.
            this.this_Adapter = AdListener2.this;
            this.delegate = delegate2;
            this.dst = dst2;
        }

        /**
         * Returns the wrapped delegate as stored. It is never substituted or unwrapped further, so
         * a chain of wrappers resolves one level per call.
         */
        public final ChartboostDelegate getDelegate() {
            int current = wrapperPhase;
            ChartboostDelegate result = this.delegate;
            int step = current + 7;
            wrapperSequence = step % 128;
            if (step % 2 == 0) {
                throw null;
            }
            return result;
        }

        @Override
        public final Object resolveDelegate() {
            wrapperPhase = (wrapperSequence + 51) % 128;
            ChartboostDelegate result = getDelegate();
            int step = wrapperPhase + 77;
            wrapperSequence = step % 128;
            if (step % 2 == 0) {
                throw null;
            }
            return result;
        }
    }
}
