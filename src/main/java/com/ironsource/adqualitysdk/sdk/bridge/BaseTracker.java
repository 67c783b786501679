/*
 * Adds default fields to each JsCallback event, logs it, and passes it on. Every event override
 * calls addDefaultFields, which fills in a value from the subclass's resolveValue and a time stamp
 * when they are absent. It then logs the event through logEvent under a decoded tag, and forwards
 * the same JSON object and the other arguments to getDelegate(). getDelegate returns the delegate
 * installed by setDelegate, or noOpDispatcher when none is set. Most methods update the static
 * counter and lastIndex fields, which are shared by all instances and not synchronized, and use
 * their parity to choose between two branches.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseTracker implements JsCallback {
    /**
     * Target for forwarded events; while it is null, getDelegate hands out noOpDispatcher instead.
     */
    public JsCallback delegate;
    /**
     * Per-instance fallback, so forwarding never needs a null check on delegate.
     */
    public JsCallback noOpDispatcher = new NoOpEventDispatcher();

    @Override
    public void onCallbackSuccess(JSONObject params, Object packet, Object sender) {
        // Parity of counter+105 picks the branch. For example, counter 1 gives 106, which is even,
        // so the else branch runs. Both branches enrich the object the same way and differ only in
        // the key passed to xorDecode.
        int slot = counter + 105;
        lastIndex = slot % 128;
        JSONObject enriched;
        String eventTag;
        if (slot % 2 != 0) {
            enriched = addDefaultFields(params, sender);
            eventTag = xorDecode("", 39883 << TextUtils.getOffsetBefore("", 0));
        } else {
            enriched = addDefaultFields(params, sender);
            eventTag = xorDecode("", 39883 - TextUtils.getOffsetBefore("", 0));
        }
        // Logging happens before forwarding, so the enriched payload is recorded even if the
        // delegate throws.
        logEvent(eventTag.intern(), enriched);
        // addDefaultFields returns the very object it was given, so the delegate sees the caller's
        // JSON with the added keys.
        getDelegate().onCallbackSuccess(enriched, packet, sender);
        counter = (lastIndex + 19) % 128;
    }

    @Override
    public final void onCallbackFailure(JSONObject data, Object ctxA, Object ctxB, Object ctxC) {
        // Failure events take no parity branch: the object is always enriched, logged and
        // forwarded once.
        int mode = (counter + 11) % 128;
        lastIndex = mode;
        // The fourth argument, not the first object argument, is what resolveValue receives.
        JSONObject fields = addDefaultFields(data, ctxC);
        logEvent(decodeBlockString("", (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 11).intern(), fields);
        getDelegate().onCallbackFailure(fields, ctxA, ctxB, ctxC);
        counter = (lastIndex + 89) % 128;
    }

    @Override
    public final void onEventReported(JSONObject payload, Object srcA, Object srcB) {
        int phase = counter + 11;
        lastIndex = phase % 128;
        JSONObject merged;
        int labelLength;
        if (phase % 2 != 0) {
            // The third argument is the key handed to resolveValue here and in the other
            // three-argument events.
            merged = addDefaultFields(payload, srcB);
            labelLength = 86 << ExpandableListView.getPackedPositionType(1L);
        } else {
            merged = addDefaultFields(payload, srcB);
            labelLength = 14 - ExpandableListView.getPackedPositionType(0L);
        }
        logEvent(decodeBlockString("", labelLength).intern(), merged);
        getDelegate().onEventReported(merged, srcA, srcB);
    }

    @Override
    public final void onRequestSent(JSONObject info, Object first, Object second) {
        int local = counter + 27;
        lastIndex = local % 128;
        JSONObject finalInfo;
        String finalLabel;
        if (local % 2 != 0) {
            finalInfo = addDefaultFields(info, second);
            finalLabel = xorDecode("", ViewConfiguration.getMaximumDrawingCacheSize() % 98 * 53101);
        } else {
            finalInfo = addDefaultFields(info, second);
            finalLabel = xorDecode("", 53101 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
        }
        logEvent(finalLabel.intern(), finalInfo);
        getDelegate().onRequestSent(finalInfo, first, second);
    }

    @Override
    public void onResponseReceived(JSONObject meta, Object payload, Object tag) {
        int offset = counter + 73;
        lastIndex = offset % 128;
        JSONObject result;
        String keyName;
        if (offset % 2 != 0) {
            result = addDefaultFields(meta, tag);
            keyName = xorDecode("", 60589 % KeyEvent.normalizeMetaState(1));
        } else {
            result = addDefaultFields(meta, tag);
            keyName = xorDecode("", KeyEvent.normalizeMetaState(0) + 60589);
        }
        logEvent(keyName.intern(), result);
        getDelegate().onResponseReceived(result, payload, tag);
        counter = (lastIndex + 37) % 128;
    }

    @Override
    public final void onPayloadReady(JSONObject details, Object tokenA, Object tokenB, Object tokenC) {
        // Unlike the other handlers, this one writes counter first from lastIndex and then
        // lastIndex from counter.
        counter = (lastIndex + 85) % 128;
        JSONObject enriched = addDefaultFields(details, tokenC);
        logEvent(xorDecode("", 6733 - (ViewConfiguration.getFadingEdgeLength() >> 16)).intern(), enriched);
        getDelegate().onPayloadReady(enriched, tokenA, tokenB, tokenC);
        lastIndex = (counter + 121) % 128;
    }

    @Override
    public final void onStateChanged(JSONObject state, Object first, Object second) {
        int latch = counter + 85;
        lastIndex = latch % 128;
        JSONObject enriched;
        int phaseLength;
        if (latch % 2 != 0) {
            enriched = addDefaultFields(state, second);
            phaseLength = 122 << ExpandableListView.getPackedPositionGroup(1L);
        } else {
            enriched = addDefaultFields(state, second);
            phaseLength = 9 - ExpandableListView.getPackedPositionGroup(0L);
        }
        logEvent(decodeBlockString("", phaseLength).intern(), enriched);
        getDelegate().onStateChanged(enriched, first, second);
        counter = (lastIndex + 109) % 128;
    }

    @Override
    public final void onResultDelivered(JSONObject values, Object alpha, Object beta, Object gamma) {
        // This handler reads lastIndex and writes counter, and here an even value selects the
        // first branch.
        int ticker = lastIndex + 115;
        counter = ticker % 128;
        JSONObject updated;
        int resultMask;
        if (ticker % 2 == 0) {
            updated = addDefaultFields(values, gamma);
            resultMask = 47858 << TextUtils.indexOf("", '[', 0);
        } else {
            updated = addDefaultFields(values, gamma);
            resultMask = TextUtils.indexOf("", '0', 0) + 47858;
        }
        logEvent(xorDecode("", resultMask).intern(), updated);
        getDelegate().onResultDelivered(updated, alpha, beta, gamma);
    }

    public final JsCallback getDelegate() {
        int iter = counter;
        int marker = iter + 37;
        lastIndex = marker % 128;
        JsCallback active;
        if (marker % 2 != 0) {
            active = this.delegate;
            int x = 63 / 0; // always throws ArithmeticException
            if (active != null) {
                return this.delegate;
            }
        } else {
            // A delegate set through setDelegate is returned as is; a null one falls through to
            // the fallback below.
            if (this.delegate != null) {
                return this.delegate;
            }
        }
        JsCallback alt = this.noOpDispatcher;
        // lastIndex is derived from the counter value read on entry, not from any value updated
        // since.
        lastIndex = (iter + 21) % 128;
        return alt;
    }

    /**
     * Supplies the value stored under BridgeKeys.valueKey. It is called only when that key is
     * missing, with the event's last object argument.
     */
    public abstract String resolveValue(Object context);

    /**
     * Mutates input in place and returns it. Keys already present are never overwritten. input
     * must be non-null, because has() is called on it directly.
     */
    public final JSONObject addDefaultFields(JSONObject input, Object key) {
        JSONObject updated = input;
        try {
            boolean hasFirst;
            hasFirst = updated.has(BridgeKeys.valueKey);
            if (!hasFirst) {
                int cur = lastIndex + 121;
                counter = cur % 128;
                int cond = cur % 2;
                if (cond != 0) {
                    updated.put(BridgeKeys.valueKey, resolveValue(key));
                } else {
                    updated.put(BridgeKeys.valueKey, resolveValue(key));
                    throw new NullPointerException();
                }
            }

            boolean hasSecond;
            // A missing time key is filled with Clock.now() at the moment of enrichment, not when
            // the event first arose.
            hasSecond = updated.has(BridgeKeys.timeKey);
            if (!hasSecond) {
                int token = counter + 11;
                lastIndex = token % 128;
                int branch = token % 2;
                if (branch == 0) {
                    updated.put(BridgeKeys.timeKey, Clock.now());
                } else {
                    updated.put(BridgeKeys.timeKey, Clock.now());
                    throw new NullPointerException();
                }
            }
        } catch (JSONException e) {
            // If put fails with a JSONException, for example on a non-finite number, the failure
            // is logged and the partly updated object is still returned.
            Logger2.logException(decodeBlockString("", TextUtils.getCapsMode("", 0, 0) + 14).intern(),
                    decodeBlockString("", (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 25).intern(),
                    e);
        }
        return updated;
    }

    /**
     * Storing null returns forwarding to noOpDispatcher through getDelegate.
     */
    public final void setDelegate(JsCallback callback) {
        int phase = counter + 25;
        lastIndex = phase % 128;
        int phaseState = phase % 2;
        this.delegate = callback;
        if (phaseState != 0) {
            throw new NullPointerException();
        }
    }

    public final void logEvent(String event, JSONObject details) {
        // The log message is the runtime class name, so subclasses show up under their own names,
        // followed by a decoded piece and the event tag.
        String className = getClass().getName()
                + decodeBlockString("", (android.os.Process.myPid() >> 22) + 3).intern() + event;
        Logger2.logWithData(decodeBlockString("", TextUtils.lastIndexOf("", '0') + 15).intern(), className, details);
        int slot = counter + 75;
        lastIndex = slot % 128;
        if (slot % 2 != 0) {
            String noop = null;
            noop.length();
        }
    }

    // Decodes character pairs with a 16-round block cipher and keeps the first len chars.
    public static String decodeBlockString(String s, int len) {
        // s must be non-null and of even length, because each pass reads the chars at index and
        // index+1.
        char[] letters = s != null ? s.toCharArray() : null;
        // The loop index lives in the static SharedState.index, so all callers serialize on
        // SharedState.lock.
        synchronized (SharedState.lock) {
            int limit = letters.length;
            char[] block = new char[limit];
            SharedState.index = 0;
            char[] pair = new char[2];

            while (SharedState.index < limit) {
                pair[0] = letters[SharedState.index];
                pair[1] = letters[SharedState.index + 1];
                // Rounds run in reverse: the second char is undone first, then the first, while
                // sum drops by delta each round. After 16 rounds sum is 58224 − 16·40503 =
                // −589824.
                int sum = 58224;
                int delta = 40503;

                for (int i = 0; i < 16; i++) {
                    pair[1] = (char) (pair[1] - (((pair[0] << 4) + keyGamma) ^ (pair[0] + sum) ^ ((pair[0] >>> 5) + keyDelta)));
                    pair[0] = (char) (pair[0] - (((pair[1] + sum) ^ ((pair[1] << 4) + keyAlpha)) ^ ((pair[1] >>> 5) + keyBeta)));
                    sum -= delta;
                }

                block[SharedState.index] = pair[0];
                block[SharedState.index + 1] = pair[1];
                SharedState.index += 2;
            }

            // len may not exceed the decoded length, or the String constructor throws
            // StringIndexOutOfBoundsException.
            return new String(block, 0, len);
        }
    }

    // Decodes each char by XOR with the position-scaled mask and a fixed key.
    public static String xorDecode(String s, int mask) {
        // s must be non-null; the static index and key in CipherState3 are guarded by
        // CipherState3.lock.
        char[] chars = (s != null) ? s.toCharArray() : null;
        synchronized (CipherState3.lock) {
            CipherState3.key = mask;
            char[] result = new char[chars.length];
            CipherState3.index = 0;

            while (CipherState3.index < chars.length) {
                // The char is widened to long and XORed, and only the low 16 bits survive the
                // cast. At index 0 the term mask·0 vanishes, so only xorKey applies; at index 1
                // the char is XORed with xorKey ^ mask. mask·index is computed in int and may wrap
                // before widening.
                result[CipherState3.index] = (char) (chars[CipherState3.index] ^ (xorKey ^ (CipherState3.key * CipherState3.index)));
                CipherState3.index++;
            }

            return new String(result);
        }
    }

    /**
     * Only its low 16 bits affect xorDecode's output.
     */
    public static long xorKey = -7908161712958246690L;
    /**
     * counter and lastIndex are kept in 0..127 by the % 128 updates, as long as they start
     * non-negative.
     */
    public static int counter = 1;
    public static int lastIndex = 0;
    /**
     * keyAlpha through keyDelta are the four round constants used by decodeBlockString.
     */
    public static char keyAlpha = '\u7bea';
    public static char keyBeta = '\uc80d';
    public static char keyGamma = '\udaa2';
    public static char keyDelta = '\u92a0';
}
