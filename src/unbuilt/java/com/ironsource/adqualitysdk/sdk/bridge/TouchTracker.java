/*
 * Records where and when the user last touched the app's views. register() subscribes to
 * ViewVisibilityTracker; each shown view group is narrowed toward the activity's content view and
 * passed to attachOverlay, which either posts a transparent TouchInterceptLayout over it or posts
 * a task that puts a touch callback on the group and every descendant. Both routes feed
 * MotionEvents into handleTouch, which copies the event and, on TaskExecutor, stores screen
 * coordinates plus two Clock readings through setLastTouch for getLastTouch to return.
 * Layout-change listeners repeat the attach step after layouts, and removeOverlays undoes it all
 * once SdkConfig reports the SDK disabled.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public final class TouchTracker {
    /**
     * Shared by the static and instance methods: each assignment sets one counter to the other
     * plus a constant, modulo 128, so both stay within 0..127.
     */
    public static int counterA;
    public static int counterB = 1;
    public static int decodeOffset = 175;
    /**
     * Sentinel with -1 coordinates and -1 times, which getLastTouch returns until the first
     * accepted touch replaces it.
     */
    public DeviceInfo2 lastTouch = new DeviceInfo2(-1, -1, -1L, -1L);
    public static TouchTracker instance;
    /**
     * Non-null exactly while register() has subscribed to ViewVisibilityTracker; removeOverlays
     * clears it so that a later register() subscribes again.
     */
    public ViewAttachListener listener;
    /**
     * Keys are the TouchInterceptLayout overlays made by addOverlayView and values are placeholder
     * objects; weak keys let an overlay that leaves the app's view tree be collected. Accessed
     * under this instance's lock.
     */
    public Map overlays = new WeakHashMap();

    /**
     * Synchronized on the class, so concurrent first calls cannot create two trackers; every later
     * call returns the same object.
     */
    public static synchronized TouchTracker getInstance() {
        counterA = (counterB + 83) % 128;
        if (instance == null) {
            instance = new TouchTracker();
            counterA = (counterB + 37) % 128;
        }
        TouchTracker touchTracker = instance;
        counterB = (counterA + 3) % 128;
        return touchTracker;
    }

    /**
     * Static entry that the handleTouch task uses to publish a touch through the synchronized
     * setLastTouch.
     */
    public static void recordTouch(TouchTracker touchTracker, DeviceInfo2 deviceInfo2) {
        counterB = (counterA + 57) % 128;
        touchTracker.setLastTouch(deviceInfo2);
        counterA = (counterB + 23) % 128;
    }

    /**
     * Entry point for both touch routes: TouchInterceptLayout and the callback built in
     * installTouchListeners pass each event here.
     */
    public static void dispatchTouch(TouchTracker touchTracker, MotionEvent motionEvent) {
        counterA = (counterB + 117) % 128;
        touchTracker.handleTouch(motionEvent);
        int i2 = (counterB + 13) % 128;
        counterA = i2;
        if (i2 % 2 != 0) {
            throw null;
        }
    }

    /**
     * Recursion step of installTouchListeners: each child view group gets its own posted task, so
     * listeners spread through the subtree one level per main-loop task.
     */
    public static void installListeners(TouchTracker touchTracker, ViewGroup viewGroup, View.OnLayoutChangeListener onLayoutChangeListener) {
        int i2 = counterA;
        int i3 = (i2 + 113) % 128;
        counterB = i3;
        int i4 = i3 % 2;
        touchTracker.installTouchListeners(viewGroup, onLayoutChangeListener);
        if (i4 == 0) {
            int i5 = 68 / 0;
        }
        int i6 = (counterB + 63) % 128;
        counterA = i6;
        if (i6 % 2 != 0) {
            throw null;
        }
    }

    /**
     * Returns true only when the group has at least one child and every child is a TextView; an
     * empty group gives false, and so does the first child that is not a TextView (children
     * TextView, ImageView stop at index 1). attachOverlay skips groups for which this is true. Any
     * Throwable is logged through Logger2 and gives false.
     */
    public static boolean isTextOnly(ViewGroup viewGroup) {
        try {
            if (viewGroup.getChildCount() == 0) {
                return false;
            }
            counterB = (counterA + 27) % 128;
            for (int i2 = 0; i2 < viewGroup.getChildCount(); i2++) {
                int i3 = counterA + 67;
                counterB = i3 % 128;
                if (i3 % 2 == 0) {
                    viewGroup.getChildAt(i2);
                    throw null;
                }
                if (!(viewGroup.getChildAt(i2) instanceof TextView)) {
                    return false;
                }
            }
            return true;
        } catch (Throwable th) {
            String tag = decodeString(-16777190 - Color.rgb(0, 0, 0), false, (KeyEvent.getMaxKeyCode() >> 16) + 277, "", 4 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)).intern();
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            Logger2.error(tag, decodeString(52 - (zoomControlsTimeout < 0L ? -1 : (zoomControlsTimeout == 0L ? 0 : 1)), false, 271 - (Process.myTid() >> 22), "", TextUtils.lastIndexOf("", '0', 0) + 18).intern(), th);
            return false;
        }
    }

    /**
     * Thin wrapper over findChildOnPath, called from notifyShown.
     */
    public static ViewGroup resolveChildOnPath(ViewGroup viewGroup, ViewGroup viewGroup2) {
        counterA = (counterB + 47) % 128;
        ViewGroup findChildOnPath = findChildOnPath(viewGroup, viewGroup2);
        counterA = (counterB + 75) % 128;
        return findChildOnPath;
    }

    // Decodes an encoded string: shifts each char, rotates the result and optionally reverses it.
    public static String decodeString(int length, boolean reverse, int shift, String source, int rotation) {
        char[] chars = source != null ? source.toCharArray() : null;
        // The shared RotationDecodeState fields hold the loop index, so the lock keeps concurrent
        // decodes from stepping on each other.
        synchronized (RotationDecodeState.lock) {
            char[] result = new char[length];
            RotationDecodeState.index = 0;
            while (RotationDecodeState.index < length) {
                RotationDecodeState.current = chars[RotationDecodeState.index];
                // Each output char is the source char plus shift minus decodeOffset, e.g. 100 +
                // 277 - 175 = 202, kept as a 16-bit char.
                result[RotationDecodeState.index] = (char) (RotationDecodeState.current + shift);
                result[RotationDecodeState.index] -= decodeOffset;
                RotationDecodeState.index++;
            }
            // Rotates left by rotation places: for "abcde" and rotation 2 the first two chars move
            // to the end, giving "cdeab". A rotation of 0 or less leaves the order unchanged.
            if (rotation > 0) {
                RotationDecodeState.rotation = rotation;
                char[] copy = new char[length];
                System.arraycopy(result, 0, copy, 0, length);
                System.arraycopy(copy, 0, result, length - RotationDecodeState.rotation, RotationDecodeState.rotation);
                System.arraycopy(copy, RotationDecodeState.rotation, result, 0, length - RotationDecodeState.rotation);
            }
            // Reversal runs after the rotation, so "cdeab" with reverse set becomes "baedc".
            if (reverse) {
                char[] reversed = new char[length];
                RotationDecodeState.index = 0;
                while (RotationDecodeState.index < length) {
                    reversed[RotationDecodeState.index] = result[length - RotationDecodeState.index - 1];
                    RotationDecodeState.index++;
                }
                result = reversed;
            }
            return new String(result);
        }
    }

    /**
     * Walks up from viewGroup2 toward the ancestor viewGroup, with viewGroup3 one step behind.
     * When the current node's parent is viewGroup it returns viewGroup3: the start itself if it is
     * a direct child, otherwise the node one level below that direct child. With decor > A > B >
     * content and arguments (decor, content): B's parent is A, A's parent is decor, so B is
     * returned. A null start returns viewGroup; a chain ending at a non-ViewGroup parent without
     * meeting viewGroup returns the highest view group reached.
     */
    public static ViewGroup findChildOnPath(ViewGroup viewGroup, ViewGroup viewGroup2) {
        if (viewGroup2 == null) {
            int i2 = (counterB + 15) % 128;
            counterA = i2;
            if (i2 % 2 != 0) {
                throw null;
            }
            return viewGroup;
        }
        ViewGroup viewGroup3 = viewGroup2;
        while (viewGroup2 != null) {
            ViewParent parent = viewGroup2.getParent();
            if (parent == viewGroup) {
                counterB = (counterA + 121) % 128;
                return viewGroup3 == viewGroup2 ? viewGroup2 : viewGroup3;
            } else if (parent instanceof ViewGroup) {
                viewGroup3 = viewGroup2;
                viewGroup2 = (ViewGroup) parent;
            } else {
                counterA = (counterB + 71) % 128;
                return viewGroup2;
            }
        }
        return viewGroup2;
    }

    /**
     * Wrapper over attachOverlay; notifyShown and every layout-change listener go through here, so
     * first attachment and re-attachment follow the same rules.
     */
    public static void attachOverlayListener(TouchTracker touchTracker, ViewGroup viewGroup, View.OnLayoutChangeListener onLayoutChangeListener) {
        counterA = (counterB + 15) % 128;
        touchTracker.attachOverlay(viewGroup, onLayoutChangeListener);
        int i2 = (counterA + 65) % 128;
        counterB = i2;
        if (i2 % 2 == 0) {
            int i3 = 80 / 0;
        }
    }

    /**
     * setTouchListener and applyTouchListener both end in ListenerBinder.bind, which receives the
     * callback that forwards events to dispatchTouch.
     */
    public static void setTouchListener(View view, TouchListenerWrapper.TouchCallback touchCallback) {
        counterB = (counterA + 17) % 128;
        applyTouchListener(view, touchCallback);
        counterB = (counterA + 5) % 128;
    }

    /**
     * Wrapper over createLayoutChangeListener; notifyShown makes a fresh listener for each shown
     * view group.
     */
    public static View.OnLayoutChangeListener newLayoutChangeListener(TouchTracker touchTracker, ViewGroup viewGroup) {
        int i2 = counterB + 79;
        counterA = i2 % 128;
        if (i2 % 2 != 0) {
            touchTracker.createLayoutChangeListener(viewGroup);
            throw null;
        }
        View.OnLayoutChangeListener onLayoutChangeListener = touchTracker.createLayoutChangeListener(viewGroup);
        counterB = (counterA + 125) % 128;
        return onLayoutChangeListener;
    }

    public static void applyTouchListener(View view, TouchListenerWrapper.TouchCallback touchCallback) {
        int i2 = counterA;
        int i3 = (i2 + 21) % 128;
        counterB = i3;
        int i4 = i3 % 2;
        ListenerBinder.bind(view, touchCallback);
        if (i4 == 0) {
            throw null;
        }
        counterA = (counterB + 43) % 128;
    }

    /**
     * Synchronized so that two threads calling at once still create and add only one visibility
     * listener; a call while listener is already set adds nothing.
     */
    public final synchronized void register() {
        int i2 = counterA;
        int i3 = (i2 + 1) % 128;
        counterB = i3;
        if (i3 % 2 != 0) {
            if (this.listener == null) {
                this.listener = new ViewAttachListener() {
                    @Override
                    public final void notifyShown(View view) {
                        // When SdkConfig reports the SDK disabled, the next shown view triggers a
                        // full teardown instead of an attach.
                        if (!SdkConfig.getInstance().isDisabled()) {
                            // Views that are not view groups are ignored, since nothing can be
                            // overlaid on them or walked through.
                            if (view instanceof ViewGroup) {
                                ViewGroup viewGroup = (ViewGroup) view;
                                // Only an Activity context has a content view to aim at, and
                                // findChildOnPath narrows the shown group toward
                                // android.R.id.content; any other context keeps the shown group
                                // itself as the target.
                                if (viewGroup.getContext() instanceof Activity) {
                                    viewGroup = TouchTracker.resolveChildOnPath(viewGroup, (ViewGroup) ((Activity) viewGroup.getContext()).findViewById(android.R.id.content));
                                }
                                TouchTracker touchTracker = TouchTracker.this;
                                TouchTracker.attachOverlayListener(touchTracker, viewGroup, TouchTracker.newLayoutChangeListener(touchTracker, viewGroup));
                            }
                            return;
                        }
                        // Detaches every overlay and drops the visibility listener, so no further
                        // shows arrive until register() runs again.
                        TouchTracker.this.removeOverlays();
                    }

                    @Override
                    public final void notifyHidden(View view) {
                    }
                };
                ViewVisibilityTracker.getInstance().addListener(this.listener);
            }
            counterA = (counterB + 73) % 128;
            return;
        }
        throw null;
    }

    /**
     * The returned listener keeps the given view group and, on each layout pass, calls
     * attachOverlay for it again with itself as the listener, so an overlay missing by then is
     * added again and children present by then also get touch callbacks. Failures in that pass go
     * to ErrorReporter2 instead of escaping from the layout callback.
     */
    public final View.OnLayoutChangeListener createLayoutChangeListener(final ViewGroup viewGroup) {
        counterB = (counterA + 125) % 128;
        return new View.OnLayoutChangeListener() {
            public static int sequenceA;
            public static int sequenceB = 1;
            public static byte[] byteTable = {};
            public static int offsetInt = -1418765886;
            public static int seedInt = -2145485007;
            public static short[] shortTable;
            public static int shiftValue = 24;

            // Builds a string from the byte or short table: the first char is n3 + offsetInt, and
            // each later char adds ((table entry + n2) ^ key) to the previous char while position
            // walks backwards through the table. The length is n4 + shiftValue, or comes from a
            // table entry when that sum is -1; a length of 0 or less yields an empty string.
            public static String decodeString(short n2, int n3, int n4, int n5, byte b2) {
                String string;
                // DecodeState2 keeps the running position, key and chars as shared statics, so the
                // whole decode runs under its lock.
                synchronized (DecodeState2.lock) {
                    StringBuilder stringBuilder = new StringBuilder();
                    int n6 = shiftValue;
                    int n7 = n4 + n6;
                    int n8 = 0;
                    if (n7 == -1) {
                        n8 = 1;
                    }
                    if (n8 != 0) {
                        byte[] byArray = byteTable;
                        n7 = byArray != null ? (byte) (byArray[seedInt + n5] + n6) : (short) (shortTable[seedInt + n5] + n6);
                    }
                    if (n7 > 0) {
                        DecodeState2.position = n5 + n7 - 2 + seedInt + n8;
                        DecodeState2.key = b2;
                        stringBuilder.append(DecodeState2.current = (char) (n3 + offsetInt));
                        DecodeState2.previous = DecodeState2.current;
                        DecodeState2.count = 1;
                        while (DecodeState2.count < n7) {
                            if (byteTable != null) {
                                byte by = byteTable[DecodeState2.position--];
                                DecodeState2.current = (char) (DecodeState2.previous + ((byte) (by + n2) ^ DecodeState2.key));
                            } else {
                                short sh = shortTable[DecodeState2.position--];
                                DecodeState2.current = (char) (DecodeState2.previous + ((short) (sh + n2) ^ DecodeState2.key));
                            }
                            stringBuilder.append(DecodeState2.current);
                            DecodeState2.previous = DecodeState2.current;
                            ++DecodeState2.count;
                        }
                    }
                    string = stringBuilder.toString();
                }
                return string;
            }

            @Override
            public final void onLayoutChange(View view, int n2, int n3, int n4, int n5, int n6, int n7, int n8, int n9) {
                // Once the SDK is disabled the listener stays registered but does nothing on later
                // layouts.
                if (!SdkConfig.getInstance().isDisabled()) {
                    sequenceA = (sequenceB + 87) % 128;
                    try {
                        TouchTracker.attachOverlayListener(TouchTracker.this, viewGroup, this);
                        return;
                    }
                    catch (Throwable throwable) {
                        short s2 = (short) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 52);
                        int n11 = 1418765957 - (ViewConfiguration.getWindowTouchSlop() >> 8);
                        long l3 = ViewConfiguration.getGlobalActionKeyTimeout();
                        String string = decodeString(s2, n11, (l3 < 0L ? -1 : (l3 == 0L ? 0 : 1)) + 1, Color.alpha(0) + 2145485007, (byte) (-26 - TextUtils.lastIndexOf("", '0', 0))).intern();
                        short s3 = (short) (-8 - MotionEvent.axisFromString(""));
                        int n12 = (ViewConfiguration.getJumpTapTimeout() >> 16) + 1418765955;
                        long l4 = SystemClock.currentThreadTimeMillis();
                        float f2 = TypedValue.complexToFloat(0);
                        long l5 = SystemClock.elapsedRealtime();
                        ErrorReporter2.report(string, decodeString(s3, n12, -(l4 < -1L ? -1 : (l4 == -1L ? 0 : 1)), (f2 > 0.0f ? 1 : (f2 == 0.0f ? 0 : -1)) + 2145485032, (byte) ((l5 < 0L ? -1 : (l5 == 0L ? 0 : 1)) + 20)).intern(), throwable, false);
                    }
                }
                int n13 = sequenceA + 117;
                sequenceB = n13 % 128;
                if (n13 % 2 == 0) {
                    throw null;
                }
            }
        };
    }

    /**
     * A null group is ignored, as is a group whose children are all TextViews. The activity found
     * from the group picks the route: when ActivityFilter wants an overlay that route wins and
     * touch listeners are not checked; otherwise listeners are installed only when
     * usesTouchListeners agrees, and with neither the call does nothing.
     */
    public final void attachOverlay(ViewGroup viewGroup, View.OnLayoutChangeListener onLayoutChangeListener) {
        if (viewGroup != null) {
            int i2 = (counterB + 47) % 128;
            counterA = i2;
            if (i2 % 2 != 0) {
                isTextOnly(viewGroup);
                throw null;
            }
            if (isTextOnly(viewGroup)) {
                return;
            }
            Activity findActivity = ViewUtils.findActivity(viewGroup);
            if (ActivityFilter.getInstance().usesOverlay(findActivity)) {
                counterA = (counterB + 119) % 128;
                // The overlay carries this id, so it is added only once per view group
                if (viewGroup.findViewById(160766228) == null) {
                    int i3 = (counterA + 87) % 128;
                    counterB = i3;
                    if (i3 % 2 == 0) {
                        addOverlayView(viewGroup, onLayoutChangeListener);
                        throw null;
                    }
                    addOverlayView(viewGroup, onLayoutChangeListener);
                }
                return;
            }
            if (ActivityFilter.getInstance().usesTouchListeners(findActivity)) {
                counterA = (counterB + 89) % 128;
                installTouchListeners(viewGroup, onLayoutChangeListener);
            }
        }
    }

    /**
     * The overlay is fully transparent, so it changes nothing that is drawn, and being the last
     * child added it is the first child the host offers touches to.
     */
    public final void addOverlayView(ViewGroup viewGroup, View.OnLayoutChangeListener onLayoutChangeListener) {
        TouchInterceptLayout touchInterceptLayout = new TouchInterceptLayout(this, viewGroup.getContext());
        touchInterceptLayout.setAlpha(0.0f);
        synchronized (this) {
            // Recorded under this instance's lock before the post, so removeOverlays can reach the
            // overlay through the map.
            this.overlays.put(touchInterceptLayout, new Object());
        }
        // This id is what attachOverlay searches for to avoid a second overlay in the same group.
        touchInterceptLayout.setId(160766228);
        // View-tree changes belong on the main thread, so attaching is deferred to AddOverlayTask
        // on the main looper.
        new Handler(Looper.getMainLooper()).post(new AddOverlayTask(viewGroup, touchInterceptLayout, onLayoutChangeListener));
    }

    /**
     * Puts one shared callback on the group and every descendant, recursing through child view
     * groups via installListeners, then registers the layout listener on each group visited. The
     * same listener object, which holds the top group, is registered at every level, so a layout
     * change anywhere below re-runs attachOverlay for the top group.
     */
    public final void installTouchListeners(final ViewGroup viewGroup, final View.OnLayoutChangeListener onLayoutChangeListener) {
        final TouchListenerWrapper.TouchCallback touchCallback = new TouchListenerWrapper.TouchCallback() {
            @Override
            public final boolean handleTouch(TouchListenerWrapper touchListenerWrapper, View view, MotionEvent motionEvent) {
                TouchTracker.dispatchTouch(TouchTracker.this, motionEvent);
                return true;
            }
        };
        new Handler(Looper.getMainLooper()).post(new Task3() {
            @Override
            public final void run() {
                TouchTracker.setTouchListener(viewGroup, touchCallback);
                for (int i2 = 0; i2 < viewGroup.getChildCount(); i2++) {
                    View childAt = viewGroup.getChildAt(i2);
                    if (childAt instanceof ViewGroup) {
                        TouchTracker.installListeners(TouchTracker.this, (ViewGroup) childAt, onLayoutChangeListener);
                    } else {
                        TouchTracker.setTouchListener(childAt, touchCallback);
                    }
                }
                // Removing first keeps a single registration when the same group is visited again
                // after a later layout.
                viewGroup.removeOnLayoutChangeListener(onLayoutChangeListener);
                viewGroup.addOnLayoutChangeListener(onLayoutChangeListener);
            }
        });
        counterA = (counterB + 3) % 128;
    }

    /**
     * Acts only while registered: each tracked overlay still attached to a parent is removed from
     * it, then the map is cleared, the visibility listener is unregistered and listener is nulled
     * so register() can subscribe again. The cast to ViewGroup holds because the map only receives
     * TouchInterceptLayout instances.
     */
    public final synchronized void removeOverlays() {
        if (this.listener != null) {
            counterB = (counterA + 81) % 128;
            Iterator it = this.overlays.keySet().iterator();
            int i2 = (counterA + 91) % 128;
            while (true) {
                counterB = i2;
                if (it.hasNext()) {
                    ViewGroup viewGroup = (ViewGroup) it.next();
                    ViewParent parent = viewGroup.getParent();
                    if (parent instanceof ViewGroup) {
                        counterB = (counterA + 61) % 128;
                        ((ViewGroup) parent).removeView(viewGroup);
                    }
                    i2 = (counterA + 87) % 128;
                } else {
                    this.overlays.clear();
                    ViewVisibilityTracker.getInstance().removeListener(this.listener);
                    this.listener = null;
                    return;
                }
            }
        }
    }

    public final void handleTouch(MotionEvent motionEvent) {
        try {
            // Copies the event because the framework may recycle the original after dispatch
            // returns, while the copy is read later on another thread.
            final MotionEvent obtain = MotionEvent.obtain(motionEvent);
            final TouchTracker touchTracker = this;
            // Coordinate handling and storage run on TaskExecutor, keeping the touch dispatch path
            // short.
            TaskExecutor.execute(new Task3() {
                public static int stepA;
                public static int stepB = 1;
                public static char[] charTable = {};
                public static long keyLong = 8263501748835242609L;

                // Each output char is charTable[n2 + i] XOR (i * keyLong) XOR c2, truncated to 16
                // bits, for i from 0 to n3 - 1.
                public static String decodeString(char c2, int n2, int n3) {
                    synchronized (DecodeState.lock) {
                        char[] cArray = new char[n3];
                        DecodeState.index = 0;
                        while (DecodeState.index < n3) {
                            cArray[DecodeState.index] = (char) ((long) (charTable[n2 + DecodeState.index] ^ DecodeState.index * keyLong) ^ (long) c2);
                            ++DecodeState.index;
                        }
                        return new String(cArray);
                    }
                }

                @Override
                public final void run() {
                    try {
                        // Raw coordinates are relative to the screen, so touches from overlays and
                        // per-view callbacks share one frame; rounding turns e.g. 120.6 into 121.
                        int n2 = Math.round(obtain.getRawX());
                        int n3 = Math.round(obtain.getRawY());
                        // Only coordinates accepted by DeviceInfo3.isInRange are stored; rejected
                        // ones are logged with both values and the last stored touch stays as it
                        // was.
                        if (DeviceInfo3.isInRange(n2, n3)) {
                            TouchTracker.recordTouch(touchTracker, new DeviceInfo2(n2, n3, Clock.now(), Clock.elapsed()));
                        } else {
                            Logger2.info(decodeString((char) (-1 - Process.getGidForName("")), ViewConfiguration.getTouchSlop() >> 8, TextUtils.lastIndexOf("", '0', 0) + 27).intern(), new StringBuilder().append(decodeString((char) (ViewConfiguration.getTapTimeout() >> 16), (ViewConfiguration.getPressedStateDuration() >> 16) + 26, View.MeasureSpec.getSize(0) + 49).intern()).append(n2).append(decodeString((char) (Gravity.getAbsoluteGravity(0, 0) + 16182), 74 - MotionEvent.axisFromString(""), Gravity.getAbsoluteGravity(0, 0) + 2).intern()).append(n3).append(decodeString((char) (View.resolveSizeAndState(0, 0, 0) + 47133), Color.argb(0, 0, 0, 0) + 77, (ViewConfiguration.getDoubleTapTimeout() >> 16) + 1).intern()).toString());
                            stepB = (stepA + 105) % 128;
                            return;
                        }
                    }
                    catch (Throwable throwable) {
                        // Any failure inside the task goes to ErrorReporter2 and skips recording.
                        ErrorReporter2.report(decodeString((char) Color.blue(0), TextUtils.getOffsetAfter("", 0), ExpandableListView.getPackedPositionChild(0L) + 27).intern(), decodeString((char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), TextUtils.getTrimmedLength("") + 78, 16 - (Process.myPid() >> 22)).intern(), throwable, false);
                        return;
                    }
                    int n4 = stepA + 3;
                    stepB = n4 % 128;
                    if (n4 % 2 == 0) {
                        int n5 = 2 / 0;
                    }
                }
            });
        } catch (Throwable th) {
            // Failures while copying the event or handing the task to TaskExecutor are reported
            // here rather than thrown back into touch dispatch.
            String tag = decodeString(25 - TextUtils.lastIndexOf("", '0', 0), false, Color.green(0) + 277, "", Gravity.getAbsoluteGravity(0, 0) + 4).intern();
            float complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f);
            ErrorReporter2.report(tag, decodeString(32 - ExpandableListView.getPackedPositionType(0L), true, 270 - (ViewConfiguration.getFadingEdgeLength() >> 16), "", (complexToFraction > 0.0f ? 1 : (complexToFraction == 0.0f ? 0 : -1)) + 29).intern(), th, false);
            return;
        }
        int i2 = counterA + 121;
        counterB = i2 % 128;
        if (i2 % 2 == 0) {
            throw null;
        }
    }

    /**
     * Synchronized with getLastTouch, so readers on other threads see the newest stored value.
     */
    public final synchronized void setLastTouch(DeviceInfo2 deviceInfo2) {
        int i2 = (counterA + 55) % 128;
        counterB = i2;
        if (i2 % 2 == 0) {
            this.lastTouch = deviceInfo2;
            throw null;
        }
        this.lastTouch = deviceInfo2;
        counterA = (counterB + 85) % 128;
    }

    /**
     * Returns the most recent stored touch, or the -1 sentinel if none has been accepted yet.
     */
    public final synchronized DeviceInfo2 getLastTouch() {
        int i2 = counterA;
        int i3 = i2 + 111;
        counterB = i3 % 128;
        if (i3 % 2 != 0) {
            DeviceInfo2 deviceInfo2 = this.lastTouch;
            i2 += 63;
            counterB = i2 % 128;
            if (i2 % 2 != 0) {
                return deviceInfo2;
            }
        }
        throw null;
    }
}
