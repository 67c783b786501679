/*
 * Turns activity lifecycle callbacks into named events delivered to a Session. Most callbacks
 * first ask Session.isTracked whether the activity passes activityFilters, while the pre-create
 * and pre-destroy hooks send without that check. sendActivityEvent and sendActivityBundleEvent
 * wrap the activity, and the bundle if any, in a payload list for sendEvent. sendEvent delivers
 * through sendEventInternal with differentThread true and then posts a DeferredEventTask to the
 * TaskExecutor. sendEventInternal prefixes the event name with a decoded string before
 * Session.deliverEvent; decodeWithKey and decodeString build these names, keeping their loop state
 * in shared static holders under a lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class SessionActivityTracker extends ActivityCallbacks {

    public static char decodeCharKey;

    /**
     * Static counters shared by all instances and updated from each other by the event methods;
     * their parity picks the branch in sendActivityBundleEvent and onActivityCreated.
     */
    public static int decodeCounter;

    /**
     * decodeLongKey feeds decodeString, while decodeLongMask, decodeIntKey and decodeCharKey feed
     * decodeWithKey; only the low 16 bits of each XOR survive the char cast.
     */
    public static long decodeLongKey = -882991313206588489L;
    public static long decodeLongMask;

    public static int decodeIntKey = -1611810565;

    public static int decodeIndex = 1;

    public Session session;
    /**
     * Filters handed to Session.isTracked to decide which activities generate events.
     */
    public List activityFilters;

    public SessionActivityTracker(Session session, List activityFilters) {
        this.session = session;
        this.activityFilters = activityFilters;
    }

    // Decodes an obfuscated string using a rolling four-character key state.
    public static String decodeWithKey(char key, String seedData, String keyData, String data, int offset) {
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] keyChars = keyData != null ? keyData.toCharArray() : null;
        char[] seedChars = seedData != null ? seedData.toCharArray() : null;
        // The lock guards KeyedDecoderState's static index and value, which every call overwrites;
        // keyData and seedData must be non-null with at least four chars, since the state is
        // indexed modulo 4.
        synchronized (KeyedDecoderState.lock) {
            char[] keyState = keyChars.clone();
            char[] seedState = seedChars.clone();
            // The key char perturbs key slot 0 and offset is added to seed slot 2, so one pair of
            // strings yields different output for each key and offset.
            keyState[0] = (char) (key ^ keyState[0]);
            seedState[2] += (char) offset;
            int length = dataChars.length;
            char[] decoded = new char[length];
            KeyedDecoderState.index = 0;
            while (KeyedDecoderState.index < length) {
                int position = KeyedDecoderState.index;
                // At position 5 the mix reads key slot 1 and seed slot 3 and writes slot 0: the
                // remainder of key*32718 + seed modulo 65535 becomes the keystream value and the
                // new key char, and the quotient built from the old key in slot 0 becomes the new
                // seed char.
                int seedSlot = (position + 2) % 4;
                int targetSlot = (position + 3) % 4;
                int product = keyState[position % 4] * 32718;
                char seedChar = seedState[seedSlot];
                char mixed = (char) ((product + seedChar) % 65535);
                KeyedDecoderState.value = mixed;
                seedState[targetSlot] = (char) ((keyState[targetSlot] * 32718 + seedChar) / 65535);
                keyState[targetSlot] = mixed;
                decoded[position] = (char) (mixed ^ dataChars[position] ^ decodeLongMask ^ decodeIntKey ^ decodeCharKey);
                KeyedDecoderState.index = position + 1;
            }
            return new String(decoded);
        }
    }

    // Decodes an obfuscated string by XOR-ing each character with a position-dependent key.
    public static String decodeString(String data, int key) {
        char[] dataChars = data != null ? data.toCharArray() : null;
        // Locks XorDecoderState because its static key and index hold the loop state.
        synchronized (XorDecoderState.lock) {
            XorDecoderState.key = key;
            char[] decoded = new char[dataChars.length];
            XorDecoderState.index = 0;
            while (XorDecoderState.index < dataChars.length) {
                int position = XorDecoderState.index;
                // Multiplication binds before XOR, so char i is XORed with key*i and then with
                // decodeLongKey; at position 0 only decodeLongKey applies, and at position 3 with
                // key 10 the extra mask is 30.
                decoded[position] = (char) (dataChars[position] ^ XorDecoderState.key * position ^ decodeLongKey);
                XorDecoderState.index++;
            }
            return new String(decoded);
        }
    }

    /**
     * Static entry that calls sendEventInternal with differentThread false and, unlike sendEvent,
     * posts no DeferredEventTask.
     */
    public static void dispatchEvent(SessionActivityTracker tracker, final String eventName, final List payloads) {
        decodeIndex = (decodeCounter + 55) % 128;
        tracker.sendEventInternal(eventName, false, payloads);
        decodeIndex = (decodeCounter + 121) % 128;
    }

    public final void sendActivityEvent(final String eventName, final Activity activity) {
        int step = decodeCounter + 13;
        decodeIndex = step % 128;
        int parity = step % 2;
        sendEvent(eventName, Collections.<Object>singletonList(activity));
        if (parity == 0) {
            int crash = 1 / 0;
        }
    }

    /**
     * Depending on the parity of the counter step, the list holds activity, bundle and a trailing
     * null, or only activity and bundle; both lists come from Arrays.asList and are fixed-size.
     */
    public final void sendActivityBundleEvent(final String eventName, final Activity activity, final Bundle bundle) {
        int step = decodeCounter + 125;
        decodeIndex = step % 128;
        List asList;
        if (step % 2 == 0) {
            Object[] values = new Object[3];
            values[0] = activity;
            values[1] = bundle;
            asList = Arrays.asList(values);
        } else {
            asList = Arrays.asList(new Object[]{activity, bundle});
        }
        sendEvent(eventName, asList);
    }

    /**
     * Delivers at once with differentThread true, then posts a DeferredEventTask carrying the same
     * name and payloads to the TaskExecutor.
     */
    public final void sendEvent(final String eventName, final List payloads) {
        sendEventInternal(eventName, true, payloads);
        TaskExecutor.post(new DeferredEventTask(this, eventName, payloads));
        int step = decodeCounter + 41;
        decodeIndex = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
    }

    /**
     * Every name reaching Session.deliverEvent is a decoded prefix followed by eventName, and the
     * fourth argument is always false here.
     */
    public final void sendEventInternal(String eventName, boolean differentThread, List event) {
        Session.deliverEvent(this.session, new StringBuilder().append(decodeWithKey((char) (50056 - Color.green(0)), "", "", "", Color.red(0)).intern()).append(eventName).toString(), differentThread, false, event);
        decodeCounter = (decodeIndex + 61) % 128;
    }

    /**
     * Like onActivityPreDestroyed and unlike the other hooks, this makes no isTracked check, so
     * every activity produces the event.
     */
    @Override
    public final void onActivityPreCreated(final Activity activity) {
        decodeCounter = (decodeIndex + 41) % 128;
        sendActivityEvent(decodeString("", 7150 - TextUtils.indexOf("", '0')).intern(), activity);
        int step = decodeIndex + 117;
        decodeCounter = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
    }

    @Override
    public final void onActivityPreDestroyed(Activity activity) {
        decodeCounter = (decodeIndex + 75) % 128;
        sendActivityEvent(decodeWithKey((char) (-1 - TextUtils.indexOf("", '0', 0, 0)), "", "", "", 1307809233 - Gravity.getAbsoluteGravity(0, 0)).intern(), activity);
        int step = decodeIndex + 19;
        decodeCounter = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
    }

    /**
     * The decoding key for the event name depends on the parity of step, so which name is sent
     * follows the shared counters.
     */
    @Override
    public final void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
        if (Session.isTracked(activity, this.activityFilters)) {
            int step = decodeIndex + 39;
            decodeCounter = step % 128;
            sendActivityBundleEvent(decodeString("", step % 2 != 0 ? TextUtils.indexOf("", 'a') * 19736 : TextUtils.indexOf("", '0') + 22994).intern(), activity, savedInstanceState);
        }
        int finalStep = decodeIndex + 105;
        decodeCounter = finalStep % 128;
        if (finalStep % 2 != 0) {
            throw null;
        }
    }

    @Override
    public final void onActivityDestroyed(final Activity activity) {
        int step = decodeCounter + 7;
        decodeIndex = step % 128;
        if (step % 2 == 0) {
            Session.isTracked(activity, this.activityFilters);
            throw null;
        }
        if (Session.isTracked(activity, this.activityFilters)) {
            sendActivityEvent(decodeString("", View.getDefaultSize(0, 0) + 19889).intern(), activity);
        }
        decodeCounter = (decodeIndex + 79) % 128;
    }

    @Override
    public final void onActivityPaused(final Activity activity) {
        if (Session.isTracked(activity, this.activityFilters)) {
            decodeIndex = (decodeCounter + 85) % 128;
            sendActivityEvent(decodeString("", 1709 - View.MeasureSpec.getSize(0)).intern(), activity);
        }
        int step = decodeCounter + 61;
        decodeIndex = step % 128;
        if (step % 2 == 0) {
            int crash = 61 / 0;
        }
    }

    @Override
    public final void onActivityResumed(final Activity activity) {
        int step = decodeCounter + 25;
        decodeIndex = step % 128;
        if (step % 2 == 0) {
            Session.isTracked(activity, this.activityFilters);
            throw null;
        }
        if (Session.isTracked(activity, this.activityFilters)) {
            decodeCounter = (decodeIndex + 45) % 128;
            sendActivityEvent(decodeString("", AndroidCharacter.getMirror('0') + 55099).intern(), activity);
            decodeCounter = (decodeIndex + 43) % 128;
        }
    }

    /**
     * The key and the offset each subtract the sign of SystemClock.uptimeMillis(), read separately
     * for each.
     */
    @Override
    public final void onActivitySaveInstanceState(final Activity activity, Bundle outState) {
        if (Session.isTracked(activity, this.activityFilters)) {
            decodeCounter = (decodeIndex + 59) % 128;
            long uptimeMillis = SystemClock.uptimeMillis();
            long secondUptimeMillis = SystemClock.uptimeMillis();
            sendActivityBundleEvent(decodeWithKey((char) (15909 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)), "", "", "", 1092038616 - (secondUptimeMillis < 0L ? -1 : secondUptimeMillis == 0L ? 0 : 1)).intern(), activity, outState);
        }
        decodeCounter = (decodeIndex + 21) % 128;
    }

    @Override
    public final void onActivityStarted(final Activity activity) {
        decodeIndex = (decodeCounter + 23) % 128;
        if (Session.isTracked(activity, this.activityFilters)) {
            sendActivityEvent(decodeWithKey((char) (49021 - KeyEvent.keyCodeFromString("")), "", "", "", 1250770994 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)).intern(), activity);
        }
        int step = decodeCounter + 79;
        decodeIndex = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
    }

    @Override
    public final void onActivityStopped(final Activity activity) {
        int step = decodeIndex + 49;
        decodeCounter = step % 128;
        if (step % 2 != 0) {
            Session.isTracked(activity, this.activityFilters);
            throw null;
        }
        // Stopped events, like destroyed, paused, resumed and started ones, go out only for
        // tracked activities, as a one-activity payload.
        if (Session.isTracked(activity, this.activityFilters)) {
            sendActivityEvent(decodeString("", ExpandableListView.getPackedPositionGroup(0L) + 857).intern(), activity);
        }
        decodeCounter = (decodeIndex + 97) % 128;
    }
}
