/*
 * Delivers parsed responses to a ResultCallback through a ReconnectManager built from the
 * application context. report checks the access token, wraps the JSON and the token in a
 * JsonResponseSupplier, and calls send. send posts a ResponseSendTask through Clock while started
 * is false and only logs once it is true. That task reaches the manager via reconnectOf and, if
 * the manager is not ready, parks a ReconnectTask that later calls the static send again. The
 * methods other than the constructor and decodeString move the static counters branchSeed and
 * branchState forward modulo 128.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import org.json.JSONObject;

public final class ResponseSender {
    public static int decodeOffset = 1873000655;
    public static int lengthBias = 122;
    public static int charBase = 629848929;
    public static short[] shortTable;
    public static int branchSeed;
    public static int branchState = 1;
    public static byte[] byteTable = {};
    /**
     * Built from context.getApplicationContext() and shared with ResponseSendTask and
     * ReconnectTask through reconnectOf.
     */
    public final ReconnectManager reconnect;
    /**
     * Only start sets this, after reconnect.connect() returns; once it is true, send logs and
     * posts nothing.
     */
    public boolean started;

    public ResponseSender(Context context) {
        started = false;
        reconnect = new ReconnectManager(context.getApplicationContext());
    }

    // Decodes an obfuscated string, reading the table backwards from the given offset.
    public static String decodeString(short delta, int firstChar, int lengthSeed, int offset, byte key) {
        String result;
        synchronized (DecodeState.lock) {
            StringBuilder builder = new StringBuilder();
            int bias = lengthBias;
            // The length is lengthSeed + lengthBias, so with the bias at 122 a lengthSeed of -120
            // gives 2 chars. A result of -1 means the length is read from the table at
            // decodeOffset + offset, and fromTable then moves the start one place further.
            int length = lengthSeed + bias;
            int fromTable;
            if (length == -1) {
                fromTable = 1;
            } else {
                fromTable = 0;
            }
            if (fromTable != 0) {
                byte[] bytes = byteTable;
                if (bytes != null) {
                    length = (byte) (bytes[decodeOffset + offset] + bias);
                } else {
                    length = (short) (shortTable[decodeOffset + offset] + bias);
                }
            }
            // A length of zero or less returns an empty string.
            if (length > 0) {
                // Example: with length 3, offset o and fromTable 0, reading starts at o + 1 +
                // decodeOffset and covers two entries going down, because the first char comes
                // from firstChar.
                DecodeState.index = offset + length - 2 + decodeOffset + fromTable;
                DecodeState.key = key;
                builder.append(DecodeState.current = (char) (firstChar + charBase));
                DecodeState.previous = DecodeState.current;
                DecodeState.counter = 1;
                while (DecodeState.counter < length) {
                    byte[] bytes = byteTable;
                    if (bytes != null) {
                        byte value = bytes[DecodeState.index--];
                        // The sum is cast back to byte before the XOR, so it wraps into -128..127;
                        // the char cast then keeps the low 16 bits.
                        DecodeState.current = (char) (DecodeState.previous + ((byte) (value + delta) ^ DecodeState.key));
                    } else {
                        short value = shortTable[DecodeState.index--];
                        DecodeState.current = (char) (DecodeState.previous + ((short) (value + delta) ^ DecodeState.key));
                    }
                    builder.append(DecodeState.current);
                    DecodeState.previous = DecodeState.current;
                    DecodeState.counter++;
                }
            }
            result = builder.toString();
        }
        return result;
    }

    /**
     * Static entry used by ReconnectTask; it forwards to the instance send, which checks started
     * again and may post a new ResponseSendTask.
     */
    public static void send(ResponseSender sender, ResultCallback callback, ResponseSupplier supplier) {
        int step = branchSeed + 35;
        branchState = step % 128;
        int parity = step % 2;
        sender.send(callback, supplier);
        if (parity == 0) {
            int trap = 13 / 0;
        }
    }

    /**
     * Gives ResponseSendTask and ReconnectTask access to the shared manager.
     */
    public static ReconnectManager reconnectOf(ResponseSender sender) {
        int step = branchState + 89;
        int next = step % 128;
        branchSeed = next;
        int parity = step % 2;
        ReconnectManager manager = sender.reconnect;
        if (parity != 0) {
            int trap = 36 / 0;
        }
        next += 85;
        branchState = next % 128;
        return manager;
    }

    public final void start() {
        branchSeed = (branchState + 81) % 128;
        reconnect.connect();
        started = true;
        branchSeed = (branchState + 119) % 128;
    }

    public final ReconnectManager getReconnect() {
        int step = branchState = (branchSeed + 49) % 128;
        ReconnectManager manager = reconnect;
        branchSeed = (step + 3) % 128;
        return manager;
    }

    /**
     * While not started, the callback and supplier are wrapped in a ResponseSendTask posted via
     * Clock, so supplier.get waits until that task runs.
     */
    public final void send(ResultCallback callback, ResponseSupplier supplier) {
        int step = (branchState + 13) % 128;
        branchSeed = step;
        if (started) {
            step += 11;
            branchState = step % 128;
            // Both log arguments come from decodeString with Android calls on zero or empty input,
            // and both results are interned.
            Logger2.logInfo(decodeString((short) (TextUtils.indexOf("", '0', 0, 0) - 106),
                    -629848851 - (ViewConfiguration.getScrollDefaultDelay() >> 16),
                    Gravity.getAbsoluteGravity(0, 0) - 108, TextUtils.getOffsetAfter("", 0) - 1873000655,
                    (byte) Color.argb(0, 0, 0, 0)).intern(),
                    decodeString((short) (Color.red(0) - 82), -629848847 - (byte) KeyEvent.getModifierMetaStateMask(),
                    TextUtils.lastIndexOf("", '0', 0, 0) - 58,
                    -1873000566 - (ViewConfiguration.getJumpTapTimeout() >> 16), (byte) Color.alpha(0)).intern());
            int next = branchState + 65;
            branchSeed = next % 128;
            if (next % 2 != 0) {
                int trap = 99 / 0;
            }
            return;
        }
        Clock.post(new ResponseSendTask(this, callback, supplier));
    }

    public final void report(String accessToken, final JSONObject result, ResultCallback callback) {
        branchState = (branchSeed + 43) % 128;
        // TextUtils.isEmpty treats null and "" alike; on this path the callback receives neither
        // onSuccess nor onError.
        if (TextUtils.isEmpty(accessToken)) {
            branchState = (branchSeed + 75) % 128;
            short tagDelta = (short) (TextUtils.indexOf("", '0') - 106);
            int tagFirstChar = -629848851 - (ViewConfiguration.getFadingEdgeLength() >> 16);
            int tagLength = -109 - TextUtils.lastIndexOf("", '0', 0, 0);
            int tagOffset = -1873000655 - View.resolveSizeAndState(0, 0, 0);
            long uptimeMillis = SystemClock.uptimeMillis();
            String tag = decodeString(tagDelta, tagFirstChar, tagLength, tagOffset,
                    (byte) (1 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1))).intern();
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
            short messageDelta = (short) ((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 29);
            int messageFirstChar = View.getDefaultSize(0, 0) - 629848844;
            int messageLength = -46 - android.os.Process.getGidForName("");
            int messageOffset = -1873000643 - ExpandableListView.getPackedPositionChild(0L);
            float length = PointF.length(0.0F, 0.0F);
            Logger2.logWarning(tag, decodeString(messageDelta, messageFirstChar, messageLength, messageOffset,
                    (byte) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)).intern());
            return;
        }
        // The supplier keeps this JSON object and parses it only inside get, so changes made to it
        // before the task runs are seen by the parse.
        ResponseSupplier supplier = new JsonResponseSupplier(result, accessToken);
        send(callback, supplier);
        int step = branchState + 25;
        branchSeed = step % 128;
        if (step % 2 != 0) {
            int trap = 56 / 0;
        }
    }

    /**
     * Lazy source of a CachedResponse; ResponseSendTask calls get once the manager is ready, and a
     * null result leads to a StatusReportTask instead of onSuccess.
     */
    public interface ResponseSupplier {

        CachedResponse get();

    }
}
