/*
 * Bridges a set of ad SDK types to its BaseAdapter2 parent. It reports the SDK version, maps
 * encoded class names to SDK Class objects, and builds a table of named callbacks that each unwrap
 * a List of arguments and call one static accessor. Most callbacks call a public wrapper, which
 * calls a second static helper, which finally calls the SDK getter, so data flows callback, then
 * wrapper, then helper, then SDK object and back. All names are stored encoded in stringTable and
 * rebuilt by decodeString under a shared lock before they are compared or used as map keys. Most
 * methods step the shared static counters opSeqA and opSeqB and, on some parities, end in an
 * exception instead of a result, so a call's outcome depends on the calls made before it.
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
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.fyber.inneractive.sdk.R;
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;
import com.fyber.inneractive.sdk.activities.InneractiveInternalBrowserActivity;
import com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore;
import com.fyber.inneractive.sdk.config.IAConfigManager;
import com.fyber.inneractive.sdk.config.enums.Tap;
import com.fyber.inneractive.sdk.config.enums.UnitDisplayType;
import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRenderer;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveAdViewVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveContentController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerAdapter;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveMediationName;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;
import com.fyber.inneractive.sdk.external.VideoContentListenerAdapter;
import com.fyber.inneractive.sdk.mraid.IAMraidKit;
import com.fyber.inneractive.sdk.ui.IAmraidWebViewController;
import com.fyber.inneractive.sdk.ui.IArichMediaVideoView;
import com.fyber.inneractive.sdk.video.IAVideoKit;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Apart from the constructor and the three overrides, every member is static, so all instances
 * share the two counters, the decode table and the decode lock.
 */
public final class GoogleInterstitialBidAdapter extends BaseAdapter2 {
    // Rolling counters; their parity picks between the normal path and a deliberate failure.
    public static int opSeqA;
    /**
     * The starting values make the first checks predictable. For example, getSdkVersion called
     * first sums opSeqB + 13 = 14, which is even, so it returns the version.
     */
    public static int opSeqB = 1;
    // Encoded character table and key used by decodeString.
    public static char[] stringTable;
    /**
     * decodeString multiplies this key by each character's position. Position 0 is therefore
     * masked only by the per-call key, while every later position also gets a position-dependent
     * term.
     */
    public static long stringKey;

    static {
        // Fills the table once, when the class loads. A failure here, including the checked
        // exception that getBytes declares, goes through rethrow, so the initializer needs no
        // throws clause and initialization of the class fails.
        try {
            // Every offset plus length passed to decodeString must stay within these 1352 entries,
            // or the read throws ArrayIndexOutOfBoundsException.
            char[] table = new char[1352];
            // asCharBuffer reads two bytes per char, high byte first by ByteBuffer's default
            // order, so each table entry comes from a pair of ISO-8859-1 bytes.
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 1352);
            stringTable = table;
            stringKey = 152835754593350051L;
        } catch (Throwable thrown) {
            // Because rethrow's declared return type is RuntimeException, this line can be written
            // as a throw statement. The original throwable, not a wrapper, is what actually
            // propagates.
            throw rethrow(thrown);
        }
    }

    /**
     * Hands the provider name straight to BaseAdapter2; this class adds no instance fields of its
     * own.
     */
    public GoogleInterstitialBidAdapter(String providerName) {
        super(providerName);
    }

    @Override
    public final String getSdkVersion() {
        // This value of opSeqA is overwritten two lines below before anything reads it, so only
        // the later sum decides the outcome.
        opSeqA = (opSeqB + 45) % 128;
        // Reads the version string from the SDK's static InneractiveAdManager before any parity
        // test, so the lookup happens on both branches.
        String version = InneractiveAdManager.getVersion();
        // With opSeqB at its starting 1, i is 14, which is even, so the version is returned. An
        // odd sum throws NullPointerException instead.
        int i = opSeqB + 13;
        opSeqA = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        return version;
    }

    /**
     * Maps a class name to the matching SDK Class object, or to null when the name is unknown.
     * Each case decodes its expected name from the table, using a key, offset and length computed
     * from platform calls, then interns it and compares it with equals. Several different names
     * resolve to the same class: two cases each give InneractiveInternalBrowserActivity,
     * InneractiveFullscreenAdActivity and InneractiveRichMediaVideoPlayerActivityCore.
     */
    @Override
    public final Class resolveClass(String className) {
        // Dispatch happens on the hash first and is then confirmed with equals, so a different
        // name that shares a hash still gets null. A null className throws NullPointerException
        // here, and any hash not listed falls to default.
        switch (className.hashCode()) {
            case -955341033:
                {
                    // Each argument is built from platform calls rather than literals. Sign tests
                    // of the form (x > 0 ? 1 : x == 0 ? 0 : -1) collapse a float or long to -1, 0
                    // or 1 before it shifts the key, offset or length.
                    char key = (char) (26628 - TextUtils.getCapsMode("", 0, 0));
                    float complexToFloat = TypedValue.complexToFloat(0);
                    // intern returns the canonical instance of the decoded name. Since the
                    // comparison uses equals, the match does not depend on identity.
                    if (className.equals(decodeString(key, (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 830,
                            TextUtils.indexOf("", '0', 0, 0) + 11).intern())) {
                        return IAMraidKit.class;
                    }
                    return null;
                }
            case -587023626:
                if (className.equals(decodeString((char) (MotionEvent.axisFromString("") + 1),
                        (ViewConfiguration.getEdgeSlop() >> 16) + 840, View.MeasureSpec.makeMeasureSpec(0, 0) + 24)
                        .intern())) {
                    return IAmraidWebViewController.class;
                }
                return null;
            case -312786562:
                if (className.equals(decodeString((char) View.MeasureSpec.getSize(0), ViewConfiguration.getKeyRepeatTimeout() >> 16,
                        34 - (ViewConfiguration.getWindowTouchSlop() >> 8)).intern())) {
                    return InneractiveInternalBrowserActivity.class;
                }
                return null;
            // A matching name here returns R.class only when opSeqB + 25 is even. An odd sum
            // breaks out of the switch and reaches the shared return of UnitDisplayType.class at
            // the end of the method.
            case 82:
                {
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    if (className.equals(decodeString((char) ((packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)
                            + 30275), 536 - (byte) KeyEvent.getModifierMetaStateMask(), -ImageFormat.getBitsPerPixel(0))
                            .intern())) {
                        int i = opSeqB + 25;
                        opSeqA = i % 128;
                        if (i % 2 != 0) {
                            break;
                        }
                        return R.class;
                    }
                    return null;
                }
            case 83843:
                {
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    if (className.equals(decodeString((char) (-1
                            - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)),
                            (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 660,
                            (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 3).intern())) {
                        return Tap.class;
                    }
                    return null;
                }
            case -1115843213:
                if (className.equals(decodeString((char) View.combineMeasuredStates(0, 0), 874 - View.MeasureSpec.getSize(0),
                        14 - View.MeasureSpec.getSize(0)).intern())) {
                    return ImpressionData.class;
                }
                return null;
            case -233888832:
                if (className.equals(decodeString((char) TextUtils.indexOf("", ""), 929 - View.getDefaultSize(0, 0),
                        TextUtils.indexOf("", '0', 0) + 56).intern())) {
                    return InneractiveFullscreenAdEventsListenerWithImpressionData.class;
                }
                return null;
            case 294386593:
                if (className.equals(decodeString((char) View.MeasureSpec.getMode(0), 327 - (ViewConfiguration.getWindowTouchSlop() >> 8),
                        17 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)).intern())) {
                    return InneractiveAdSpot.class;
                }
                return null;
            case -1611796569:
                {
                    char key = (char) (ViewConfiguration.getEdgeSlop() >> 16);
                    long uptimeMillis = SystemClock.uptimeMillis();
                    if (className.equals(decodeString(key, (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 580,
                            (ViewConfiguration.getEdgeSlop() >> 16) + 37).intern())) {
                        // After a match, an even opSeqA + 39 returns null in place of the listener
                        // class, so the same name can resolve differently on successive calls.
                        int i = opSeqA + 39;
                        opSeqB = i % 128;
                        if (i % 2 == 0) {
                            return null;
                        }
                        return InneractiveFullscreenAdEventsListener.class;
                    }
                    return null;
                }
            case -1205203919:
                if (className.equals(decodeString((char) (KeyEvent.getDeadChar(0, 0) + 50566),
                        538 - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                        43 - (ViewConfiguration.getWindowTouchSlop() >> 8)).intern())) {
                    // This case only advances the counter and runs no parity test, so a matching
                    // name always yields the video content controller class.
                    opSeqB = (opSeqA + 35) % 128;
                    return InneractiveFullscreenVideoContentController.class;
                }
                return null;
            case -1764994669:
                {
                    char key = (char) TextUtils.getCapsMode("", 0, 0);
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    if (className.equals(decodeString(key, (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 865,
                            10 - View.MeasureSpec.getSize(0)).intern())) {
                        return IAVideoKit.class;
                    }
                    return null;
                }
            case 1840053850:
                {
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    float maxVolume = AudioTrack.getMaxVolume();
                    if (className.equals(decodeString((char) (37920 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                            34 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                            (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 70).intern())) {
                        return InneractiveInternalBrowserActivity.class;
                    }
                    return null;
                }
            case 218220615:
                {
                    char key = (char) Color.red(0);
                    int offset = Gravity.getAbsoluteGravity(0, 0) + 385;
                    float maxVolume = AudioTrack.getMaxVolume();
                    if (className.equals(decodeString(key, offset, (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 23).intern())) {
                        // This case also runs no parity test, so a match always gives
                        // InneractiveMediationName.
                        opSeqB = (opSeqA + 107) % 128;
                        return InneractiveMediationName.class;
                    }
                    return null;
                }
            case 598324252:
                {
                    char key = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
                    int offset = 451 - TextUtils.lastIndexOf("", '0', 0);
                    float minVolume = AudioTrack.getMinVolume();
                    if (className.equals(decodeString(key, offset, (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 25).intern())) {
                        return InneractiveUnitController.class;
                    }
                    return null;
                }
            case 1956883725:
                if (className.equals(decodeString((char) (45622 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)),
                        ExpandableListView.getPackedPositionChild(0L) + 524, 14 - TextUtils.getOffsetBefore("", 0))
                        .intern())) {
                    opSeqA = (opSeqB + 75) % 128;
                    return InneractiveUnitController.EventsListener.class;
                }
                return null;
            case 986039922:
                {
                    char key = (char) ExpandableListView.getPackedPositionType(0L);
                    int offset = 617 - TextUtils.lastIndexOf("", '0');
                    float length = PointF.length(0.0F, 0.0F);
                    if (className.equals(decodeString(key, offset, 20 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)).intern())) {
                        return VideoContentListener.class;
                    }
                    return null;
                }
            case -1264220508:
                if (className.equals(decodeString((char) (ViewConfiguration.getScrollDefaultDelay() >> 16),
                        (android.os.Process.getThreadPriority(0) + 20 >> 6) + 477,
                        (ViewConfiguration.getTapTimeout() >> 16) + 31).intern())) {
                    return InneractiveAdViewUnitController.class;
                }
                return null;
            case 996606931:
                {
                    char key = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    if (className.equals(decodeString(key, 409 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                            (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 15).intern())) {
                        return IAConfigManager.class;
                    }
                    return null;
                }
            case 2019288557:
                {
                    char key = (char) TextUtils.indexOf("", "", 0);
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    if (className.equals(decodeString(key, 137 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1),
                            68 - View.MeasureSpec.getSize(0)).intern())) {
                        return InneractiveFullscreenAdActivity.class;
                    }
                    return null;
                }
            case 2110184418:
                if (className.equals(decodeString((char) (32639 - (ViewConfiguration.getFadingEdgeLength() >> 16)),
                        View.resolveSizeAndState(0, 0, 0) + 364, 21 - TextUtils.indexOf("", "")).intern())) {
                    opSeqB = (opSeqA + 57) % 128;
                    return InneractiveAdRenderer.class;
                }
                return null;
            case 305774826:
                {
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    if (className.equals(decodeString((char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                            (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 984,
                            (ViewConfiguration.getTapTimeout() >> 16) + 49).intern())) {
                        return InneractiveAdViewEventsListenerWithImpressionData.class;
                    }
                    return null;
                }
            case 809010015:
                if (className.equals(decodeString((char) (11133 - (android.os.Process.myTid() >> 22)),
                        ImageFormat.getBitsPerPixel(0) + 639, 23 - (ViewConfiguration.getTapTimeout() >> 16)).intern())) {
                    return InneractiveInternalBrowserActivity.InternalBrowserListener.class;
                }
                return null;
            case -1190251081:
                if (className.equals(decodeString((char) TextUtils.indexOf("", ""),
                        (ViewConfiguration.getScrollDefaultDelay() >> 16) + 708,
                        35 - (ViewConfiguration.getEdgeSlop() >> 16)).intern())) {
                    return InneractiveFullscreenUnitController.class;
                }
                return null;
            case -1751837367:
                if (className.equals(decodeString((char) (KeyEvent.keyCodeFromString("") + 25950),
                        105 - (ViewConfiguration.getWindowTouchSlop() >> 8),
                        31 - (ViewConfiguration.getEdgeSlop() >> 16)).intern())) {
                    return InneractiveFullscreenAdActivity.class;
                }
                return null;
            case -758374370:
                if (className.equals(decodeString((char) (ViewConfiguration.getFadingEdgeLength() >> 16),
                        TextUtils.indexOf("", "", 0, 0) + 743, ExpandableListView.getPackedPositionType(0L) + 39)
                        .intern())) {
                    return InneractiveAdViewVideoContentController.class;
                }
                return null;
            case -1757761411:
                {
                    char key = (char) (31862 - (ViewConfiguration.getScrollBarSize() >> 8));
                    int offset = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 803;
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    if (className.equals(decodeString(key, offset, (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 26).intern())) {
                        return VideoContentListenerAdapter.class;
                    }
                    return null;
                }
            case 114221977:
                {
                    char key = (char) (TextUtils.indexOf("", '0', 0) + 1);
                    float complexToFloat = TypedValue.complexToFloat(0);
                    if (className.equals(decodeString(key, (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 424,
                            TextUtils.getCapsMode("", 0, 0) + 28).intern())) {
                        return InneractiveContentController.class;
                    }
                    return null;
                }
            case -1661930846:
                if (className.equals(decodeString((char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 24163),
                        247 - TextUtils.indexOf("", "", 0, 0), 80 - (ViewConfiguration.getPressedStateDuration() >> 16))
                        .intern())) {
                    return InneractiveRichMediaVideoPlayerActivityCore.class;
                }
                return null;
            case 652259752:
                if (className.equals(decodeString((char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 37592),
                        664 - (ViewConfiguration.getTouchSlop() >> 8), 43 - android.os.Process.getGidForName(""))
                        .intern())) {
                    // As in the events-listener case above, an even opSeqA + 75 after a match
                    // returns null instead of the adapter class.
                    int i = opSeqA + 75;
                    opSeqB = i % 128;
                    if (i % 2 == 0) {
                        return null;
                    }
                    return InneractiveFullscreenAdEventsListenerAdapter.class;
                }
                return null;
            case 1945237502:
                if (className.equals(decodeString((char) (55419 - ExpandableListView.getPackedPositionType(0L)),
                        204 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), KeyEvent.normalizeMetaState(0) + 43)
                        .intern())) {
                    return InneractiveRichMediaVideoPlayerActivityCore.class;
                }
                return null;
            case 334157136:
                if (className.equals(decodeString((char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 18184),
                        android.os.Process.getGidForName("") + 889, (android.os.Process.myPid() >> 22) + 20).intern())) {
                    // An odd opSeqB + 31 returns null for a matching name; only an even sum gives
                    // IArichMediaVideoView.
                    int i = opSeqB + 31;
                    opSeqA = i % 128;
                    if (i % 2 != 0) {
                        return null;
                    }
                    return IArichMediaVideoView.class;
                }
                return null;
            case -50587944:
                {
                    char key = (char) View.MeasureSpec.makeMeasureSpec(0, 0);
                    int offset = TextUtils.indexOf("", "", 0) + 508;
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    if (className.equals(decodeString(key, offset, (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 15)
                            .intern())) {
                        // This case has no return of its own: a match breaks out of the switch and
                        // reaches the shared return of UnitDisplayType.class.
                        break;
                    }
                    return null;
                }
            case 2082429859:
                if (className.equals(decodeString((char) (ViewConfiguration.getTouchSlop() >> 8), TextUtils.lastIndexOf("", '0', 0) + 909,
                        ImageFormat.getBitsPerPixel(0) + 22).intern())) {
                    // An odd opSeqB + 3 returns null; an even sum gives the nested
                    // BaseVideoViewListener class.
                    int i = opSeqB + 3;
                    opSeqA = i % 128;
                    if (i % 2 != 0) {
                        return null;
                    }
                    return IArichMediaVideoView.BaseVideoViewListener.class;
                }
                return null;
            case -1452673136:
                {
                    char key = (char) (android.os.Process.myPid() >> 22);
                    int offset = ExpandableListView.getPackedPositionChild(0L) + 345;
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    if (className.equals(decodeString(key, offset, 21 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)).intern())) {
                        return InneractiveAdRequest.class;
                    }
                    return null;
                }
            case 778319234:
                {
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    if (className.equals(decodeString((char) (-1
                            - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)),
                            (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 782,
                            20 - TextUtils.indexOf("", '0', 0)).intern())) {
                        // An odd opSeqB + 93 returns null; an even sum gives the nested
                        // EventsListenerAdapter class.
                        int i = opSeqB + 93;
                        opSeqA = i % 128;
                        if (i % 2 != 0) {
                            return null;
                        }
                        return InneractiveUnitController.EventsListenerAdapter.class;
                    }
                    return null;
                }
            default:
                return null;
        }
        // Reached only through break: from a match in case -50587944, and from a match in case 82
        // when its parity sum is odd.
        return UnitDisplayType.class;
    }

    /**
     * Builds a fresh map from decoded names to Callback2 handlers on each call. Each handler casts
     * the leading entries of args to the expected SDK type and forwards to one of the static
     * wrappers below. A list that is too short or holds the wrong type raises
     * IndexOutOfBoundsException or ClassCastException.
     */
    @Override
    public final Map createHandlerMap() {
        HashMap<String, Callback2> map = new HashMap<String, Callback2>();
        // First handler: given an InneractiveAdSpot, it returns the request that spot is currently
        // processing, through getProcessedRequest and getCurrentProcessedRequest.
        map.put(decodeString((char) ExpandableListView.getPackedPositionType(0L),
                (ViewConfiguration.getLongPressTimeout() >> 16) + 1033,
                ExpandableListView.getPackedPositionGroup(0L) + 26).intern(), new Callback2() {
            @Override
            public final Object invoke(List args, ListEventCallback listener) {
                return getProcessedRequest((InneractiveAdSpot) args.get(0));
            }
        });
        map.put(decodeString((char) Gravity.getAbsoluteGravity(0, 0), 1059 - KeyEvent.getDeadChar(0, 0),
                ImageFormat.getBitsPerPixel(0) + 10).intern(), new Callback2() {
            @Override
            public final Object invoke(List args, ListEventCallback listener) {
                return getRequestSpotId((InneractiveAdRequest) args.get(0));
            }
        });
        map.put(decodeString((char) (TextUtils.indexOf("", "") + 44111), (android.os.Process.myPid() >> 22) + 1068,
                ExpandableListView.getPackedPositionType(0L) + 12).intern(), new Callback2() {
            @Override
            public final Object invoke(List args, ListEventCallback listener) {
                return getAdContentObjectChecked((InneractiveAdSpot) args.get(0));
            }
        });
        // Keys are decoded the same way as in resolveClass. A second put under an equal key would
        // replace the earlier handler, because HashMap keeps one value per key.
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        char key = (char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
        int offset = ExpandableListView.getPackedPositionChild(0L) + 1081;
        float length = PointF.length(0.0F, 0.0F);
        map.put(decodeString(key, offset, (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 14).intern(), new Callback2() {
            @Override
            public final Object invoke(List args, ListEventCallback listener) {
                return checkFullscreenAd((InneractiveAdSpot) args.get(0));
            }
        });
        map.put(decodeString((char) (63291 - (ViewConfiguration.getTouchSlop() >> 8)), TextUtils.lastIndexOf("", '0', 0) + 1095,
                KeyEvent.keyCodeFromString("") + 9).intern(), new Callback2() {
            @Override
            public final Object invoke(List args, ListEventCallback listener) {
                return isVideoAdAvailable((InneractiveAdSpot) args.get(0));
            }
        });
        // Forwards an ad spot to getClickUrl, which can throw at two separate gates before the URL
        // is returned.
        map.put(decodeString((char) Drawable.resolveOpacity(0, 0), Color.argb(0, 0, 0, 0) + 1103,
                (ViewConfiguration.getTouchSlop() >> 8) + 18).intern(), new Callback2() {
            @Override
            public final Object invoke(List args, ListEventCallback listener) {
                return getClickUrl((InneractiveAdSpot) args.get(0));
            }
        });
        float complexToFloat = TypedValue.complexToFloat(0);
        map.put(decodeString((char) (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                MotionEvent.axisFromString("") + 1122, Color.green(0) + 9).intern(), new Callback2() {
            @Override
            public final Object invoke(List args, ListEventCallback listener) {
                return getActivityLayout((InneractiveFullscreenAdActivity) args.get(0));
            }
        });
        map.put(decodeString((char) TextUtils.getOffsetBefore("", 0),
                1130 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), 25 - (android.os.Process.myTid() >> 22))
                .intern(), new Callback2() {
            @Override
            public final Object invoke(List args, ListEventCallback listener) {
                return getUnitController((InneractiveAdSpot) args.get(0));
            }
        });
        map.put(decodeString((char) KeyEvent.getDeadChar(0, 0), View.MeasureSpec.getMode(0) + 1155,
                MotionEvent.axisFromString("") + 29).intern(), new Callback2() {
            @Override
            public final Object invoke(List args, ListEventCallback listener) {
                return getSelectedContentObject((InneractiveUnitController) args.get(0));
            }
        });
        char nextKey = (char) (TextUtils.lastIndexOf("", '0', 0) + 1);
        float maxVolume = AudioTrack.getMaxVolume();
        map.put(decodeString(nextKey, (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 1182, 17 - Color.blue(0)).intern(),
                new Callback2() {
            @Override
            public final Object invoke(List args, ListEventCallback listener) {
                return getVideoEventsListener((InneractiveFullscreenVideoContentController) args.get(0));
            }
        });
        long elapsedRealtime = SystemClock.elapsedRealtime();
        float length1 = PointF.length(0.0F, 0.0F);
        map.put(decodeString((char) (32020 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)),
                1200 - (length1 > 0.0F ? 1 : length1 == 0.0F ? 0 : -1),
                ExpandableListView.getPackedPositionChild(0L) + 18).intern(), new Callback2() {
            @Override
            public final Object invoke(List args, ListEventCallback listener) {
                // This is the only handler that reads two arguments. args.get(0) is the content
                // controller, args.get(1) is the listener, and the handler returns null because
                // the setter has no result. Passing a VideoContentListener where an EventsListener
                // is expected compiles only because the former is assignable to the latter.
                setContentEventsListener((InneractiveContentController) args.get(0), (VideoContentListener) args.get(1));
                return null;
            }
        });
        map.put(decodeString((char) (-1 - TextUtils.indexOf("", '0')), 1217 - Color.green(0),
                (byte) KeyEvent.getModifierMetaStateMask() + 10).intern(), new Callback2() {
            @Override
            public final Object invoke(List args, ListEventCallback listener) {
                return getAdSpotChecked((InneractiveAdViewUnitController) args.get(0));
            }
        });
        map.put(decodeString((char) (TextUtils.indexOf("", '0', 0) + 1), TextUtils.getOffsetAfter("", 0) + 1226,
                22 - (ViewConfiguration.getKeyRepeatDelay() >> 16)).intern(), new Callback2() {
            @Override
            public final Object invoke(List args, ListEventCallback listener) {
                // Expects a String display-type name and returns the UnitDisplayType constant as
                // an Enum, or null when the name is unknown.
                return lookupDisplayType((String) args.get(0));
            }
        });
        float length2 = PointF.length(0.0F, 0.0F);
        map.put(decodeString((char) (length2 > 0.0F ? 1 : length2 == 0.0F ? 0 : -1), 1248 - (android.os.Process.myTid() >> 22),
                19 - TextUtils.indexOf("", '0')).intern(), new Callback2() {
            @Override
            public final Object invoke(List args, ListEventCallback listener) {
                // Takes no arguments from the list and returns the MRAID web view resource id as a
                // boxed int.
                return getWebviewMraidIdChecked();
            }
        });
        map.put(decodeString((char) (KeyEvent.getDeadChar(0, 0) + 35620), TextUtils.lastIndexOf("", '0') + 1269,
                (ViewConfiguration.getDoubleTapTimeout() >> 16) + 23).intern(), new Callback2() {
            @Override
            public final Object invoke(List args, ListEventCallback listener) {
                return getImpressionAdvertiserDomain((ImpressionData) args.get(0));
            }
        });
        // The finished map is returned only when opSeqA + 63 is odd. An even sum throws
        // NullPointerException, and the caller gets no map. For example, with opSeqA at 1 the sum
        // is 64, so it throws.
        int i = opSeqA + 63;
        opSeqB = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return map;
    }

    /**
     * Public wrapper for a handler: it delegates to getCurrentProcessedRequest, then tests the
     * opSeqA that helper left behind. Trace from opSeqA 0 and opSeqB 1: opSeqA becomes 10 and the
     * helper leaves it at 50. The sum 149 is odd, so the request is returned.
     */
    public static InneractiveAdRequest getProcessedRequest(InneractiveAdSpot mediatedAdSpot) {
        opSeqA = (opSeqB + 9) % 128;
        InneractiveAdRequest currentProcessedRequest = getCurrentProcessedRequest(mediatedAdSpot);
        int i = opSeqA + 99;
        opSeqB = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return currentProcessedRequest;
    }

    /**
     * On an odd first sum, getSpotId still runs, so its counter updates, and any exception it
     * raises, happen before the NullPointerException. Otherwise the id is fetched, and an even
     * second sum ends in an ArithmeticException.
     */
    public static String getRequestSpotId(InneractiveAdRequest bidRequest) {
        int i = opSeqB + 117;
        opSeqA = i % 128;
        if (i % 2 != 0) {
            getSpotId(bidRequest);
            throw null;
        }
        String spotId = getSpotId(bidRequest);
        int j = opSeqA + 23;
        opSeqB = j % 128;
        if (j % 2 == 0) {
            // Integer division by zero throws ArithmeticException, so this line ends the call
            // rather than producing a value.
            int trap = 0 / 0;
        }
        return spotId;
    }

    /**
     * Never tests parity, so it always returns whatever getAdContentObject yields; it only
     * advances both counters.
     */
    public static Object getAdContentObjectChecked(InneractiveAdSpot mediatedAdSpot) {
        opSeqA = (opSeqB + 57) % 128;
        Object adContentObject = getAdContentObject(mediatedAdSpot);
        opSeqB = (opSeqA + 3) % 128;
        return adContentObject;
    }

    /**
     * Returns isFullscreenAd2's answer when opSeqB + 103 is even. On an odd sum it calls the
     * helper anyway and then throws NullPointerException. With opSeqB at 1 the sum is 104, so the
     * flag is returned.
     */
    public static boolean checkFullscreenAd(InneractiveAdSpot mediatedAdSpot) {
        int i = opSeqB + 103;
        opSeqA = i % 128;
        if (i % 2 != 0) {
            isFullscreenAd2(mediatedAdSpot);
            throw null;
        }
        return isFullscreenAd2(mediatedAdSpot);
    }

    /**
     * Tests opSeqA rather than opSeqB and throws on an even sum. With opSeqA at 0 the sum is 1,
     * which is odd, so isVideoAd2's result is returned.
     */
    public static boolean isVideoAdAvailable(InneractiveAdSpot mediatedAdSpot) {
        int i = opSeqA + 1;
        opSeqB = i % 128;
        if (i % 2 == 0) {
            isVideoAd2(mediatedAdSpot);
            throw null;
        }
        return isVideoAd2(mediatedAdSpot);
    }

    /**
     * Parity is captured before the fetch. The click-through URL is therefore always read from the
     * ad content first, and only afterwards dropped by an ArithmeticException when opSeqB + 79 was
     * odd.
     */
    public static String getClickUrl(InneractiveAdSpot mediatedAdSpot) {
        int i = opSeqB + 79;
        opSeqA = i % 128;
        int parity = i % 2;
        String clickThroughUrl2 = getClickThroughUrl2(mediatedAdSpot);
        if (parity != 0) {
            int trap = 24 / 0;
        }
        return clickThroughUrl2;
    }

    /**
     * Returns the activity's layout as a plain Object. An even opSeqA + 25 calls getLayout and
     * then throws instead.
     */
    public static Object getActivityLayout(InneractiveFullscreenAdActivity activity) {
        int i = opSeqA + 25;
        opSeqB = i % 128;
        if (i % 2 == 0) {
            getLayout(activity);
            throw null;
        }
        return getLayout(activity);
    }

    /**
     * Forwards to getSelectedUnitController. An odd opSeqB + 83 still makes that call and then
     * throws NullPointerException.
     */
    public static InneractiveUnitController getUnitController(InneractiveAdSpot adSpot) {
        int i = opSeqB + 83;
        opSeqA = i % 128;
        if (i % 2 != 0) {
            getSelectedUnitController(adSpot);
            throw null;
        }
        return getSelectedUnitController(adSpot);
    }

    /**
     * Has two gates. An even opSeqA + 99 throws before any result exists, and after the fetch an
     * even opSeqA + 73 throws with the result in hand. getSelectedContentController rewrites
     * opSeqA between the two tests, so the second does not simply repeat the first.
     */
    public static Object getSelectedContentObject(InneractiveUnitController unitController) {
        int i = opSeqA + 99;
        opSeqB = i % 128;
        if (i % 2 == 0) {
            getSelectedContentController(unitController);
            throw null;
        }
        Object unitControllerObject = getSelectedContentController(unitController);
        int j = opSeqA + 73;
        opSeqB = j % 128;
        if (j % 2 == 0) {
            throw null;
        }
        return unitControllerObject;
    }

    /**
     * Returns the fullscreen video controller's events listener when opSeqB + 59 is odd. That sum
     * is taken after getEventsListener has moved opSeqB; an even sum throws.
     */
    public static InneractiveContentController.EventsListener getVideoEventsListener(InneractiveFullscreenVideoContentController contentController) {
        opSeqB = (opSeqA + 15) % 128;
        InneractiveContentController.EventsListener videoEventsListener = getEventsListener(contentController);
        int i = opSeqB + 59;
        opSeqA = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        return videoEventsListener;
    }

    /**
     * Has no parity test, so it always reaches setEventsListener. setEventsListener rewrites
     * opSeqA, so the second write to opSeqB here starts from a different value than the first.
     */
    public static void setContentEventsListener(InneractiveContentController contentController, InneractiveContentController.EventsListener eventsListener) {
        opSeqB = (opSeqA + 11) % 128;
        setEventsListener(contentController, eventsListener);
        opSeqB = (opSeqA + 35) % 128;
    }

    /**
     * Trace from opSeqA 0: opSeqB becomes 57, then getAdSpot resets it to 7. The sum 36 is even,
     * so the ad spot is returned; an odd sum would throw ArithmeticException.
     */
    public static InneractiveAdSpot getAdSpotChecked(InneractiveAdViewUnitController unitController) {
        opSeqB = (opSeqA + 57) % 128;
        InneractiveAdSpot adSpot = getAdSpot(unitController);
        int i = opSeqB + 29;
        opSeqA = i % 128;
        if (i % 2 != 0) {
            int trap = 52 / 0;
        }
        return adSpot;
    }

    /**
     * Parity is taken before resolveDisplayType runs, so the display type is always looked up. An
     * even opSeqA + 101 then throws ArithmeticException in place of returning it.
     */
    public static Enum lookupDisplayType(String displayType) {
        int i = opSeqA + 101;
        opSeqB = i % 128;
        int parity = i % 2;
        Enum resolveDisplayType = resolveDisplayType(displayType);
        if (parity == 0) {
            int trap = 45 / 0;
        }
        return resolveDisplayType;
    }

    /**
     * Yields the id from getWebviewMraidId when opSeqB + 25 is even. The odd branch computes the
     * id and throws. With opSeqB at 1 the sum is 26, so the id is returned.
     */
    public static int getWebviewMraidIdChecked() {
        int i = opSeqB + 25;
        opSeqA = i % 128;
        if (i % 2 != 0) {
            getWebviewMraidId();
            throw null;
        }
        int webviewMraidId = getWebviewMraidId();
        opSeqB = (opSeqA + 23) % 128;
        return webviewMraidId;
    }

    /**
     * Forwards to getAdvertiserDomain when opSeqB + 31 is even and throws otherwise. With opSeqB
     * at 1 the sum is 32, so the domain comes back.
     */
    public static String getImpressionAdvertiserDomain(ImpressionData data) {
        int i = opSeqB + 31;
        opSeqA = i % 128;
        if (i % 2 != 0) {
            getAdvertiserDomain(data);
            throw null;
        }
        return getAdvertiserDomain(data);
    }

    /**
     * Reads the advertiser domain straight from the impression data with no parity test. A null
     * data argument throws NullPointerException at the call.
     */
    public static String getAdvertiserDomain(ImpressionData data) {
        opSeqB = (opSeqA + 51) % 128;
        String advertiserDomain = data.getAdvertiserDomain();
        opSeqA = (opSeqB + 53) % 128;
        return advertiserDomain;
    }

    /**
     * Lowest layer of the processed-request chain: it asks the ad spot for the request it is
     * currently processing. The first gate throws on an even opSeqA + 13, after calling the getter
     * anyway. The second gate throws on an odd opSeqB + 27, using the opSeqB just written.
     */
    public static InneractiveAdRequest getCurrentProcessedRequest(InneractiveAdSpot adSpot) {
        int i = opSeqA + 13;
        opSeqB = i % 128;
        if (i % 2 == 0) {
            adSpot.getCurrentProcessedRequest();
            throw null;
        }
        InneractiveAdRequest currentProcessedRequest = adSpot.getCurrentProcessedRequest();
        int j = opSeqB + 27;
        opSeqA = j % 128;
        if (j % 2 != 0) {
            throw null;
        }
        return currentProcessedRequest;
    }

    /**
     * Reads the spot id from the request. An odd opSeqB + 75 calls the getter and throws
     * NullPointerException, and after a fetch an even opSeqA + 75 throws ArithmeticException.
     */
    public static String getSpotId(InneractiveAdRequest request) {
        int i = opSeqB + 75;
        opSeqA = i % 128;
        if (i % 2 != 0) {
            request.getSpotId();
            throw null;
        }
        String spotId = request.getSpotId();
        int j = opSeqA + 75;
        opSeqB = j % 128;
        if (j % 2 == 0) {
            int trap = 54 / 0;
        }
        return spotId;
    }

    /**
     * Returns the ad spot's content as a plain Object with no parity test. The first write to
     * opSeqA is replaced by the second, which reads the same unchanged opSeqB.
     */
    public static Object getAdContentObject(InneractiveAdSpot adSpot) {
        opSeqA = (opSeqB + 101) % 128;
        com.fyber.inneractive.sdk.c.f adContent = adSpot.getAdContent();
        opSeqA = (opSeqB + 1) % 128;
        return adContent;
    }

    /**
     * Asks the ad spot's content whether it is a fullscreen ad, then throws if opSeqA + 13 is
     * even. opSeqA does not change in between, so both writes to opSeqB come from the same value
     * and only the second remains.
     */
    public static boolean isFullscreenAd2(InneractiveAdSpot adSpot) {
        opSeqB = (opSeqA + 21) % 128;
        boolean fullscreenAd = adSpot.getAdContent().isFullscreenAd();
        int i = opSeqA + 13;
        opSeqB = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return fullscreenAd;
    }

    /**
     * Asks the ad spot's content whether it holds a video ad and always returns the flag; it only
     * moves opSeqA.
     */
    public static boolean isVideoAd2(InneractiveAdSpot adSpot) {
        opSeqA = (opSeqB + 101) % 128;
        boolean videoAd = adSpot.getAdContent().isVideoAd();
        opSeqA = (opSeqB + 39) % 128;
        return videoAd;
    }

    /**
     * Reads the click-through URL from the ad content, then throws ArithmeticException if opSeqA +
     * 89 is even. getClickUrl above therefore has two gates: its own and this one.
     */
    public static String getClickThroughUrl2(InneractiveAdSpot adSpot) {
        opSeqB = (opSeqA + 75) % 128;
        String clickThroughUrl = adSpot.getAdContent().getClickThroughUrl();
        int i = opSeqA + 89;
        opSeqB = i % 128;
        if (i % 2 == 0) {
            int trap = 24 / 0;
        }
        return clickThroughUrl;
    }

    /**
     * Fetches the activity's root ViewGroup. An odd opSeqB + 25 throws after the call, and after a
     * fetch an even opSeqA + 51 throws ArithmeticException.
     */
    public static Object getLayout(InneractiveFullscreenAdActivity activity) {
        int i = opSeqB + 25;
        opSeqA = i % 128;
        if (i % 2 != 0) {
            activity.getLayout();
            throw null;
        }
        ViewGroup layout = activity.getLayout();
        int j = opSeqA + 51;
        opSeqB = j % 128;
        if (j % 2 == 0) {
            int trap = 58 / 0;
        }
        return layout;
    }

    /**
     * Returns the unit controller the ad spot has selected. If opSeqB + 37 is odd, the fetch still
     * happens and an ArithmeticException follows.
     */
    public static InneractiveUnitController getSelectedUnitController(InneractiveAdSpot adSpot) {
        int i = opSeqB + 37;
        opSeqA = i % 128;
        int parity = i % 2;
        InneractiveUnitController selectedUnitController = adSpot.getSelectedUnitController();
        if (parity != 0) {
            int trap = 29 / 0;
        }
        return selectedUnitController;
    }

    /**
     * Same pattern as the previous helper, with 45. The controller is always fetched, and an odd
     * sum discards it with an ArithmeticException.
     */
    public static Object getSelectedContentController(InneractiveUnitController unitController) {
        int i = opSeqB + 45;
        opSeqA = i % 128;
        int parity = i % 2;
        InneractiveContentController selectedContentController = unitController.getSelectedContentController();
        if (parity != 0) {
            int trap = 55 / 0;
        }
        return selectedContentController;
    }

    /**
     * Returns the controller's events listener. An even opSeqA + 25 calls the getter and throws,
     * and after a fetch an even opSeqA + 21 throws ArithmeticException.
     */
    public static InneractiveContentController.EventsListener getEventsListener(InneractiveFullscreenVideoContentController contentController) {
        int i = opSeqA + 25;
        opSeqB = i % 128;
        if (i % 2 == 0) {
            contentController.getEventsListener();
            throw null;
        }
        InneractiveContentController.EventsListener eventsListener = contentController.getEventsListener();
        int j = opSeqA + 21;
        opSeqB = j % 128;
        if (j % 2 == 0) {
            int trap = 48 / 0;
        }
        return eventsListener;
    }

    /**
     * Installs the listener on the content controller with no parity test. Both writes to opSeqA
     * come from the same opSeqB, so only the second remains.
     */
    public static void setEventsListener(InneractiveContentController contentController, InneractiveContentController.EventsListener eventsListener) {
        opSeqA = (opSeqB + 39) % 128;
        contentController.setEventsListener(eventsListener);
        opSeqA = (opSeqB + 59) % 128;
    }

    /**
     * Returns the ad view unit controller's ad spot. An even opSeqA + 7 calls the getter and then
     * throws NullPointerException.
     */
    public static InneractiveAdSpot getAdSpot(InneractiveAdViewUnitController unitController) {
        int i = opSeqA + 7;
        opSeqB = i % 128;
        if (i % 2 == 0) {
            unitController.getAdSpot();
            throw null;
        }
        return unitController.getAdSpot();
    }

    /**
     * Maps a display-type name to a UnitDisplayType constant, or to null for an unknown name,
     * using the same hash-then-equals match on decoded strings as resolveClass. INTERSTITIAL is
     * reached only through break. That happens on any match in case -1372958932, and on a match in
     * case -77725029 when opSeqB + 43 is odd; an even sum there gives LANDSCAPE.
     */
    private static Enum resolveDisplayType(String displayType) {
        switch (displayType.hashCode()) {
            case -2032180703:
                {
                    char key = (char) (21341 - View.MeasureSpec.makeMeasureSpec(0, 0));
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    if (displayType.equals(decodeString(key, 1344 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1),
                            8 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)).intern())) {
                        return UnitDisplayType.DEFAULT;
                    }
                    return null;
                }
            case -1841345251:
                {
                    char key = (char) Color.alpha(0);
                    float length = PointF.length(0.0F, 0.0F);
                    if (displayType.equals(decodeString(key, 1331 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
                            -16777210 - Color.rgb(0, 0, 0)).intern())) {
                        return UnitDisplayType.SQUARE;
                    }
                    return null;
                }
            case -1372958932:
                {
                    char key = (char) TextUtils.indexOf("", "", 0);
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    if (displayType.equals(decodeString(key, (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 1291,
                            TextUtils.indexOf("", "", 0, 0) + 12).intern())) {
                        opSeqA = (opSeqB + 73) % 128;
                        break;
                    }
                    return null;
                }
            case -1201514634:
                if (displayType.equals(decodeString((char) (android.os.Process.getThreadPriority(0) + 20 >> 6),
                        1337 - (ViewConfiguration.getWindowTouchSlop() >> 8), 56 - AndroidCharacter.getMirror('0'))
                        .intern())) {
                    UnitDisplayType type = UnitDisplayType.VERTICAL;
                    // A match returns VERTICAL only when opSeqB + 57 is even; an odd sum throws
                    // NullPointerException.
                    int i = opSeqB + 57;
                    opSeqA = i % 128;
                    if (i % 2 != 0) {
                        throw null;
                    }
                    return type;
                }
                return null;
            case -77725029:
                if (displayType.equals(decodeString((char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                        ExpandableListView.getPackedPositionType(0L) + 1303, 9 - KeyEvent.getDeadChar(0, 0)).intern())) {
                    int i = opSeqB + 43;
                    opSeqA = i % 128;
                    if (i % 2 != 0) {
                        break;
                    }
                    return UnitDisplayType.LANDSCAPE;
                }
                return null;
            case 73622449:
                if (displayType.equals(decodeString((char) (ViewConfiguration.getPressedStateDuration() >> 16),
                        1312 - KeyEvent.normalizeMetaState(0), 5 - Color.alpha(0)).intern())) {
                    return UnitDisplayType.MRECT;
                }
                return null;
            case 543046670:
                if (displayType.equals(decodeString((char) (Gravity.getAbsoluteGravity(0, 0) + 3130), 1322 - ImageFormat.getBitsPerPixel(0),
                        7 - TextUtils.indexOf("", '0', 0)).intern())) {
                    // A match here returns REWARDED on an even opSeqB + 103 and MRECT on an odd
                    // one, so MRECT can also be reached through case 73622449.
                    int i = opSeqB + 103;
                    opSeqA = i % 128;
                    if (i % 2 != 0) {
                        return UnitDisplayType.MRECT;
                    }
                    return UnitDisplayType.REWARDED;
                }
                return null;
            case 1951953708:
                {
                    char key = (char) (ExpandableListView.getPackedPositionGroup(0L) + 25272);
                    int offset = 1317 - TextUtils.getOffsetAfter("", 0);
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    if (displayType.equals(decodeString(key, offset,
                            7 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)).intern())) {
                        return UnitDisplayType.BANNER;
                    }
                    return null;
                }
            default:
                return null;
        }
        return UnitDisplayType.INTERSTITIAL;
    }

    /**
     * Reads the generated resource id of the MRAID web view from the SDK's R class. On an odd
     * opSeqB + 57 it reads the id and throws. With opSeqB at 1 the sum is 58, so the id is
     * returned.
     */
    private static int getWebviewMraidId() {
        int i = opSeqB + 57;
        opSeqA = i % 128;
        if (i % 2 != 0) {
            int webviewId = R.id.inneractive_webview_mraid;
            throw null;
        }
        return R.id.inneractive_webview_mraid;
    }

    // Decodes a string of the given length from the encoded table, starting at offset.
    private static String decodeString(char key, int offset, int length) {
        // Holding StringDecoderState.lock is required because the loop index lives in the shared
        // static StringDecoderState.index. Without the lock, two threads decoding at once would
        // advance each other's index and skip or repeat characters.
        synchronized (StringDecoderState.lock) {
            // A length of 0 returns an empty String at once. A negative length throws
            // NegativeArraySizeException before anything is read.
            char[] chars = new char[length];
            StringDecoderState.index = 0;
            while (true) {
                int index = StringDecoderState.index;
                if (index >= length) {
                    return new String(chars);
                }
                // Character i is table[offset + i] XOR (i * stringKey) XOR key, computed in long
                // arithmetic and cut to its low 16 bits by the casts. For offset 10 and length 3,
                // it reads entries 10, 11 and 12; at i = 0 the product is zero, so the first
                // character is table[10] XOR key.
                chars[index] = (char) (int) (stringTable[offset + index] ^ index * stringKey ^ key);
                index++;
                // The index is written back to shared state on each step and reread at the top of
                // the loop, so the lock must be held for the whole decode, not just one character.
                StringDecoderState.index = index;
            }
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable, checked or
        // not, propagates unchanged. At a call site T is inferred as RuntimeException, so callers
        // need no throws clause.
        throw (T) thrown;
    }
}
