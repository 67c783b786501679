/*
 * Forwards activity lifecycle callbacks to a task executor and builds a JSON description of an
 * activity. onActivityCreated and onActivityDestroyed each wrap this tracker and the activity in a
 * task and hand it to TaskExecutor.schedule, so the work runs there instead of inside the
 * callback. describeActivity delegates to createActivityJson, which stores the activity's class
 * name under a key produced by decode and logs an error if the put fails. All keys and log texts
 * come from decode, which reads the static table under XorDecoderState's lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityTracker implements ActivityCallbacks2 {
    // Counters driving the opaque branches.
    public static int branchSeed;
    public static int branchState = 1;
    // Lookup table and key of the string decoder.
    public static char[] table = {};
    /**
     * Mixed into every decoded character, scaled by the character's index.
     */
    public static long key = -1282943046550728850L;

    /**
     * The instance the scheduled tasks reach back into; ActivityEventTask calls outer.sendEvent
     * through it.
     */
    public final AdQualityImpl outer;

    public ActivityTracker(AdQualityImpl outer) {
        this.outer = outer;
    }

    // Decodes an obfuscated string by XOR-ing table entries with the key.
    public static String decode(char mask, int offset, int length) {
        // XorDecoderState.index is static and shared, so the lock keeps concurrent callers from
        // advancing each other's index.
        synchronized (XorDecoderState.lock) {
            char[] output = new char[length];
            XorDecoderState.index = 0;
            while (true) {
                int index = XorDecoderState.index;
                if (index >= length) {
                    return new String(output);
                }
                // Each character is table[offset + i] XOR (i * key) XOR mask, cut to 16 bits by
                // the cast; at i = 0 the key term is 0, so the first character is just
                // table[offset] XOR mask. offset + length must stay within the table.
                output[index] = (char) (table[offset + index] ^ index * ActivityTracker.key ^ mask);
                index++;
                XorDecoderState.index = index;
            }
        }
    }

    /**
     * Returns the object from createActivityJson unchanged.
     */
    public static JSONObject describeActivity(Activity activity) {
        branchState = (branchSeed + 87) % 128;
        JSONObject object = createActivityJson(activity);
        int next = branchSeed + 125;
        branchState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return object;
    }

    public static JSONObject createActivityJson(Activity activity) {
        JSONObject object = new JSONObject();

        try {
            // The value is the activity's fully qualified class name; a null activity fails here
            // with a NullPointerException, which the catch below does not handle.
            object.put(decode((char) View.combineMeasuredStates(0, 0), KeyEvent.getMaxKeyCode() >> 16,
                    7 - (android.os.Process.myPid() >> 22)).intern(), activity.getClass().getName());
        } catch (JSONException exception) {
            // On JSONException only an error is logged; the object is still returned, possibly
            // empty.
            String tag = decode((char) (-1 - TextUtils.lastIndexOf("", '0', 0)), Gravity.getAbsoluteGravity(0, 0) + 7,
                    9 - KeyEvent.getDeadChar(0, 0)).intern();
            char mask = (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 42753);
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
            // Each three-way comparison turns a platform value into -1, 0 or 1, which moves the
            // table offset and the length by one.
            SdkLogger.error(tag, decode(mask, 17 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                    25 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)).intern());
        }

        branchState = (branchSeed + 109) % 128;
        return object;
    }

    @Override
    public final void onActivityCreated(Activity activity) {
        // Scheduled rather than run inline, so the callback returns at once.
        TaskExecutor.schedule(new ActivityCreatedTask(this, activity));
        branchState = (branchSeed + 83) % 128;
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // The destroy path uses ActivityEventTask, which handles an event and sends this
        // activity's description through outer.sendEvent.
        TaskExecutor.schedule(new ActivityEventTask(this, activity));
        int next = branchSeed + 75;
        branchState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

}
