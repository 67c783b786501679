/*
 * Builds report objects and sends them on a dedicated background thread. It adds timing, session,
 * priority and count fields to JSON produced by the base reporter. sendReportAsync and
 * sendArrayAsync post a ReportSendTask or an ArrayReportTask to a Handler on a HandlerThread
 * started in the constructor. Those tasks call augmentJson and the static counter helpers, then
 * return results through ResultCallback. Key strings are produced at run time by decodeKeyed and
 * decodeBlock, each guarding its shared static state with its own lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventReporter extends BaseEventReporter {

    public int priority;
    /**
     * Starts at 0 and is raised by getAndIncrementSendCount. getSafeSendCount reports a value of 0
     * as 1.
     */
    public int sendCount;
    /**
     * Starts at 1. ReportSendTask reads it through getIntHolder before nextRetryCount may raise
     * it.
     */
    public int retryCount;
    public String sessionToken;
    /**
     * Bound to the HandlerThread's looper, so posted send tasks run one at a time in posting
     * order.
     */
    public Handler handler;

    /**
     * The four block-key chars mix into every round of decodeBlock. Changing any of them changes
     * all decoded output.
     */
    public static char blockKey0 = '\u34b1';
    public static char blockKey1 = '\u0fff';
    public static char blockKey2 = '\u43c0';
    public static char blockKey3 = '\u983b';
    /**
     * The long and int masks default to 0. All three masks are XORed into every char decodeKeyed
     * outputs.
     */
    public static long streamMaskLong;
    public static int streamMaskInt;
    public static char streamMaskChar = '\u1095';
    public static int branchState;
    public static int sequenceState = 1;

    public EventReporter(Context context, DeviceSettings deviceSettings, int priority, String sessionToken, long startedMillis) {
        super(context, deviceSettings, startedMillis);
        this.priority = priority;
        this.sendCount = 0;
        this.retryCount = 1;
        this.sessionToken = sessionToken;

        HandlerThread handlerThread = new HandlerThread(decodeBlock("",
                23 - (ViewConfiguration.getScrollBarSize() >> 8)).intern());
        // start must come before getLooper, which returns null for a thread that is not yet alive.
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    // Decrypts the data with a keystream derived from the seed and key text.
    public static String decodeKeyed(char keyMask, String seedText, String keyText, String data, int seedShift) {
        char[] input = data != null ? data.toCharArray() : null;
        char[] keyInput = keyText != null ? keyText.toCharArray() : null;
        char[] seedInput = seedText != null ? seedText.toCharArray() : null;
        // Work on KeystreamState's shared index and lastChar happens under its lock so concurrent
        // decodes don't share a cursor.
        synchronized (KeystreamState.lock) {
            char[] keyChars = keyInput.clone();
            char[] seedChars = seedInput.clone();
            // Only the first key char is masked and only the third seed char is shifted. The loop
            // reads both arrays at indices 0 to 3, so each needs at least four chars.
            keyChars[0] = (char) (keyMask ^ keyChars[0]);
            seedChars[2] += (char) seedShift;
            int length = input.length;
            char[] output = new char[length];
            KeystreamState.index = 0;
            while (true) {
                int index = KeystreamState.index;
                if (index >= length) {
                    return new String(output);
                }
                // At index 0, step 0 multiplies keyChars[0], takes its carry from seedChars[2],
                // and writes seedChars[3] and keyChars[3]. At index 1 the slots move on to 1, 3
                // and 0.
                int nextSlot = (index + 2) % 4;
                int carrySlot = (index + 3) % 4;
                int product = keyChars[index % 4] * 32718;
                char carry = seedChars[nextSlot];
                // Multiply-with-carry step: value = (key × 32718 + carry) mod 65535.
                char value = (char) ((product + carry) % 65535);
                KeystreamState.lastChar = value;
                // The new carry must be computed from keyChars[carrySlot] before the next line
                // overwrites it with value.
                seedChars[carrySlot] = (char) ((keyChars[carrySlot] * 32718 + carry) / 65535);
                keyChars[carrySlot] = value;
                int outIndex = KeystreamState.index;
                // Each output char is the keystream value XOR the input char XOR all three static
                // masks.
                output[outIndex] = (char) (int) (value ^ input[outIndex] ^ streamMaskLong ^ streamMaskInt ^ streamMaskChar);
                KeystreamState.index = outIndex + 1;
            }
        }
    }

    // Decrypts pairs of chars with a 16-round TEA-style block cipher.
    public static String decodeBlock(String data, int length) {
        char[] input = data != null ? data.toCharArray() : null;
        // The shared index is guarded by BlockCipherState.lock.
        synchronized (BlockCipherState.lock) {
            char[] output = new char[input.length];
            BlockCipherState.index = 0;
            char[] pair = new char[2];
            while (true) {
                int index = BlockCipherState.index;
                if (index >= input.length) {
                    // Only the first length chars are returned, so trailing decoded chars are
                    // dropped. Input is read in pairs, so it must have an even length.
                    return new String(output, 0, length);
                }
                pair[0] = input[index];
                index++;
                pair[1] = input[index];
                // sum starts at 58224 and drops by 40503 each round. It is an int and goes
                // negative, but only its low 16 bits matter after the char casts.
                int sum = 58224;
                for (int round = 0; round < 16; round++) {
                    char right = pair[1];
                    char left = pair[0];
                    // Because + binds tighter than ^, this is (left + sum) ^ ((left << 4) + key2)
                    // ^ ((left >>> 5) + key3). It updates the right half first, then the left half
                    // from the new right half, which is the reverse of the encryption order.
                    char newRight = (char) (right - (left + sum ^ (left << 4) + blockKey2 ^ (left >>> 5) + blockKey3));
                    pair[1] = newRight;
                    int mixed = newRight + sum ^ (newRight << 4) + blockKey0;
                    pair[0] = (char) (left - ((newRight >>> 5) + blockKey1 ^ mixed));
                    sum -= 40503;
                }
                int outIndex = BlockCipherState.index;
                output[outIndex] = pair[0];
                output[outIndex + 1] = pair[1];
                BlockCipherState.index = outIndex + 2;
            }
        }
    }

    /**
     * Returns retryCount unchanged. The branchState writes do not affect the result.
     */
    public static int getIntHolder(EventReporter eventReporter) {
        int seed = sequenceState;
        branchState = (seed + 19) % 128;
        int retries = eventReporter.retryCount;
        branchState = (seed + 69) % 128;
        return retries;
    }

    public static int getAndIncrementSendCount(EventReporter eventReporter) {
        int seed = sequenceState;
        branchState = (seed + 13) % 128;
        // Returns the count before the increment.
        int count = eventReporter.sendCount++;
        int next = seed + 17;
        branchState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return count;
    }

    /**
     * Raises retryCount and returns the old value only when sequenceState + 123 is even. Otherwise
     * the count is left as it is.
     */
    public static int nextRetryCount(EventReporter eventReporter) {
        int next = sequenceState + 123;
        branchState = next % 128;
        if (next % 2 != 0) {
            return eventReporter.retryCount = eventReporter.retryCount;
        }
        return eventReporter.retryCount++;
    }

    @Override // com.ironsource.adqualitysdk.sdk.bridge.BaseEventReporter
    public final JSONObject augmentJson(JSONObject data, boolean includeSdkInfo, boolean includeDeviceStats, boolean includeEntErrorReportings) {
        long epoch;
        long monotonic;
        // Both clocks are read together under the instance lock so concurrent calls cannot
        // interleave between the two reads.
        synchronized (this) {
            epoch = Clock.currentTime();
            monotonic = Clock.monotonicTime();
        }
        JSONObject obj = super.augmentJson(data, includeSdkInfo, includeDeviceStats, includeEntErrorReportings);
        try {
            // optLong gives 0 when the timestamp is absent or not numeric. The key is removed so
            // the value is not sent under its own name.
            long recordedTime = obj.optLong(BridgeKeys.TIMESTAMP);
            obj.remove(BridgeKeys.TIMESTAMP);
            // With a recorded time, the live clocks are also stored under their own keys.
            // monotonic is then moved back by the same gap so the pair describes the recorded
            // moment. For example, epoch 10000, recorded 9000 and monotonic 500 become 9000 and
            // -500.
            if (recordedTime != 0) {
                char keyMask = (char) (60314 - View.resolveSizeAndState(0, 0, 0));
                float minVolume = AudioTrack.getMinVolume();
                obj.put(decodeKeyed(keyMask, "", "", "",
                        -1783369670 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)).intern(), epoch);
                obj.put(decodeBlock("", TextUtils.lastIndexOf("", '0', 0, 0) + 4).intern(), monotonic);
                monotonic -= epoch - recordedTime;
                epoch = recordedTime;
            }
            long uptimeMillis = SystemClock.uptimeMillis();
            float scrollFriction = ViewConfiguration.getScrollFriction();
            obj.put(decodeKeyed((char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 28135), "",
                    "", "",
                    (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 179502591).intern(), epoch);
            obj.put(decodeKeyed((char) (TextUtils.getTrimmedLength("") + 4446), "", "",
                    "", ViewConfiguration.getDoubleTapTimeout() >> 16).intern(), monotonic);
            // JSONObject.put with a null value removes the key, so a null sessionToken leaves the
            // field out.
            obj.put(decodeBlock("", 4 - KeyEvent.normalizeMetaState(0)).intern(), sessionToken);
            obj.put(decodeKeyed((char) (50002 - View.resolveSizeAndState(0, 0, 0)), "", "",
                    "", (byte) KeyEvent.getModifierMetaStateMask() + 203988190).intern(), priority);
            char countMask = (char) (2110 - TextUtils.getTrimmedLength(""));
            float length = PointF.length(0.0F, 0.0F);
            // getSafeSendCount reports 1 when no send has been counted yet.
            obj.put(decodeKeyed(countMask, "", "", "",
                    (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 1730083786).intern(), getSafeSendCount());
            // The enabled field is written only when true and is otherwise absent.
            if (SdkCore.getInstance().isEnabled()) {
                obj.put(decodeBlock("", 4 - Drawable.resolveOpacity(0, 0)).intern(), true);
            }
            Session currentSession = SdkCore.getInstance().getSession();
            // The session id is added only when a session exists and its id is non-empty.
            if (currentSession != null) {
                String sessionId = currentSession.getId();
                if (!TextUtils.isEmpty(sessionId)) {
                    obj.put(decodeKeyed((char) (TextUtils.indexOf("", '0', 0) + 27074), "",
                            "", "", 155190249 - Color.blue(0)).intern(), sessionId);
                }
            }
            // ReportSendTask passes true and ArrayReportTask passes false, so only labelled
            // reports carry touch stats.
            if (includeDeviceStats) {
                addDeviceInfo(obj);
            }
            return obj;
        } catch (JSONException e) {
            float minVolume = AudioTrack.getMinVolume();
            Logger.error(decodeBlock("",
                    23 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)).intern(),
                    decodeBlock("", 24 - View.getDefaultSize(0, 0)).intern(), e);
            return obj;
        }
    }

    public final int getSafeSendCount() {
        // When sendCount is 0, the result is 1 and sequenceState is not updated.
        int state = (sequenceState + 87) % 128;
        branchState = state;
        int count = this.sendCount;
        if (count == 0) {
            return 1;
        }
        state += 99;
        sequenceState = state % 128;
        return count;
    }

    public final synchronized void sendReportAsync(String label, JSONObject body, JSONObject meta, boolean includeDeviceInfo, ResultCallback callback) {
        // The task runs later on the handler thread, and its result reaches callback through
        // NotifyTask.
        this.handler.post(new ReportSendTask(this, label, body, meta, includeDeviceInfo, callback));
        branchState = (sequenceState + 65) % 128;
    }

    public final void sendArrayAsync(JSONArray array, boolean includeDeviceInfo, ResultCallback callback) {
        // Queued behind any tasks already posted, so array reports keep their order relative to
        // labelled reports.
        this.handler.post(new ArrayReportTask(this, includeDeviceInfo, array, callback));
        int next = sequenceState + 95;
        branchState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    /**
     * Invoked from TaskExecutor through CallbackTask or NotifyTask, not on the handler thread.
     */
    public interface ResultCallback {
        void onResult(JSONObject result);
    }

    public final synchronized void addDeviceInfo(JSONObject data) {
        sequenceState = (branchState + 55) % 128;
        // lastTouch is used without a null check, so TouchTracker must always supply an item.
        TouchTrackerItem lastTouch = TouchTracker.getInstance().getLastTouch();
        JSONObject createStatsJson = JsonUtils.createStatsJson(lastTouch.getX(), lastTouch.getY(), lastTouch.getDownTime(), lastTouch.getEventTime());
        try {
            // The stats object built from the last touch's position and times is nested under a
            // single key.
            data.put(decodeBlock("", 9 - TextUtils.getCapsMode("", 0, 0)).intern(), createStatsJson);
        } catch (JSONException e) {
            Logger.error(decodeBlock("", TextUtils.indexOf("", '0', 0) + 24).intern(),
                    decodeKeyed((char) (37180 - TextUtils.lastIndexOf("", '0', 0)), "", "",
                    "", Drawable.resolveOpacity(0, 0)).intern(), e);
            return;
        }
        int next = branchState + 59;
        sequenceState = next % 128;
        if (next % 2 != 0) {
            return;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }
}
