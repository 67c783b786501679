/*
 * Keeps JsonPayload records in an AsyncStorage key-value store under keys made by prepending the
 * host field, and reads back a stored int and batches of stored records. Each public operation
 * posts a Task2 to AsyncStorage.getHandler(). Results reach callers on the main thread through
 * MainHandler.runOnMain. The static helpers let the nested task classes reach the request's
 * handler, key builders and log tag. The three nested decodeString methods, and the one at the top
 * level, each serialize on their own lock object because they keep their loop state in shared
 * static fields.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerRequest {

    public static int guardIndex;

    public static int guardSeed = 1;

    public static char[] keyChars = {};

    public static long keyMask = -6479886665617650607L;

    /**
     * Prepended to every storage key by prefixed(); filled from the constructor's second argument.
     */
    public final String host;

    public final int timeout;

    /**
     * Filled from the constructor's first argument and used only inside the log tag built by
     * buildKey().
     */
    public final String path;

    /**
     * The key-value store that all reads, writes and removals go through.
     */
    public final AsyncStorage handler;

    /**
     * Delegates to the four-argument constructor; the byte argument there has no effect.
     */
    public ServerRequest(String prefix, String path, AsyncStorage handler) {
        this(prefix, path, handler, (byte) 0);
    }

    public ServerRequest(String prefix, String path, AsyncStorage handler, byte unused) {
        // The arguments cross over: the second parameter becomes host and the first becomes path.
        this.host = path;
        timeout = 10000;
        this.path = prefix;
        this.handler = handler;
    }

    /**
     * Receives the int read by fetchFirst, on the main thread.
     */
    public interface IndexCallback {
        void onIndex(int index);
    }

    /**
     * Receives the payloads parsed by fetchCount, on the main thread. On a storage error it gets
     * an empty list instead.
     */
    public interface ListCallback {
        void onList(List<JsonPayload> payloads);
    }

    /**
     * Static accessor so the tasks can reach the request's store.
     */
    public static AsyncStorage getHandler(ServerRequest request) {
        int i = guardSeed + 53;
        guardIndex = i % 128;
        int parity = i % 2;
        AsyncStorage h = request.handler;
        if (parity != 0) {
            int trap = 16 / 0;
        }
        return h;
    }

    /**
     * Static wrapper over prefixed(), used by the tasks to build full storage keys.
     */
    public static String withPrefix(ServerRequest request, String key) {
        guardIndex = (guardSeed + 95) % 128;
        String k = request.prefixed(key);
        int i = guardIndex + 83;
        guardSeed = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return k;
    }

    /**
     * Wraps a JSON packet in a new JsonPayload without reading any field of it.
     */
    public static JsonPayload fromJson(JSONObject packet) {
        JsonPayload p = new JsonPayload(packet);
        guardSeed = (guardIndex + 51) % 128;
        return p;
    }

    // Decodes an obfuscated string from the key table.
    public static String decodeString(char keyA, int keyB, int length) {
        // The lock covers the whole loop because the running index lives in the shared static
        // KeyStreamState.index, which another thread would otherwise overwrite.
        synchronized (KeyStreamState.lock) {
            char[] output = new char[length];
            KeyStreamState.index = 0;
            while (true) {
                int index = KeyStreamState.index;
                if (index >= length) {
                    return new String(output);
                }
                // Each output char is the key-table entry at keyB + index, XORed with index *
                // keyMask and with keyA. The XOR is done in long arithmetic, and the cast keeps
                // only the low 16 bits.
                output[index] = (char) (int) (keyChars[keyB + index] ^ index * keyMask ^ keyA);
                index++;
                KeyStreamState.index = index;
            }
        }
    }

    /**
     * Static wrapper over buildKey(); its result is the tag for every Logger2 call in the tasks.
     */
    public static String getKey(ServerRequest request) {
        guardSeed = (guardIndex + 97) % 128;
        String k = request.buildKey();
        guardSeed = (guardIndex + 65) % 128;
        return k;
    }

    /**
     * Gives the upper bound that SubmitTask compares the stored int against. It does not read the
     * request's timeout field.
     */
    public static int getTimeout(ServerRequest request) {
        int i = guardSeed + 23;
        int next = i % 128;
        guardIndex = next;
        int d = i % 2 != 0 ? 28034 : 10000;
        next += 65;
        guardSeed = next % 128;
        if (next % 2 == 0) {
            int trap = 97 / 0;
        }
        return d;
    }

    /**
     * Static wrapper over resolvePath(), giving the storage key for one payload.
     */
    public static String resolveRequest(ServerRequest request, JsonPayload payload) {
        guardIndex = (guardSeed + 109) % 128;
        String p = request.resolvePath(payload);
        int i = guardIndex + 101;
        guardSeed = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return p;
    }

    /**
     * Builds the log tag by placing path between two strings produced by decodeString.
     */
    public final String buildKey() {
        String _k = new StringBuilder()
                .append(decodeString((char) ((android.os.Process.myPid() >> 22) + 38698),
                        -1 - ExpandableListView.getPackedPositionChild(0L),
                        (ViewConfiguration.getLongPressTimeout() >> 16) + 14).intern()).append(path)
                .append(decodeString((char) (TextUtils.indexOf("", '0', 0, 0) + 13969),
                        14 - ExpandableListView.getPackedPositionType(0L), -TextUtils.lastIndexOf("", '0', 0, 0)).intern())
                .toString();
        int i = guardIndex + 23;
        guardSeed = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return _k;
    }

    /**
     * Plain concatenation, so host "h/" with key "abc" gives "h/abc". A null host or key is
     * appended as the text "null" by StringBuilder.
     */
    public final String prefixed(String key) {
        String _host_key_ = new StringBuilder().append(host).append(key).toString();
        guardSeed = (guardIndex + 57) % 128;
        return _host_key_;
    }

    /**
     * Returns at once; the query runs later on the storage handler's thread and the callback fires
     * later on the main thread.
     */
    public final void fetchCount(int count, ListCallback callback) {
        AsyncStorage.getHandler().post(new FetchCountTask(this, count, callback));
        guardIndex = (guardSeed + 81) % 128;
    }

    /**
     * A payload's storage key is host followed by its session id, so two payloads with the same
     * session id share one key.
     */
    public final String resolvePath(JsonPayload payload) {
        int i = guardSeed + 5;
        guardIndex = i % 128;
        int parity = i % 2;
        String sessionId = payload.getSessionId();
        if (parity != 0) {
            prefixed(sessionId);
            throw null;
        }
        String p = prefixed(sessionId);
        int i2 = guardSeed + 47;
        guardIndex = i2 % 128;
        if (i2 % 2 != 0) {
            throw null;
        }
        return p;
    }

    /**
     * Returns before the read happens; the callback receives the value later on the main thread.
     */
    public final void fetchFirst(IndexCallback callback) {
        AsyncStorage.getHandler().post(new FetchFirstTask(this, callback));
        int i = guardIndex + 81;
        guardSeed = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
    }

    /**
     * Deletes the stored entry for this payload's session id. Nothing is reported back to the
     * caller.
     */
    public final void submit(final JsonPayload payload) {
        final ServerRequest request = this;
        AsyncStorage.getHandler().post(new Task2() {
            @Override
            public final void run() {
                // The key is resolved on the worker thread when the task runs, not when submit is
                // called.
                getHandler(request).remove(resolveRequest(request, payload));
            }
        });
        int i = guardIndex + 75;
        guardSeed = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
    }

    /**
     * callback may be null. When it is not null, SubmitTask runs it on the main thread after a
     * normal finish.
     */
    public final void submitWithCallback(JsonPayload payload, Task2 callback) {
        AsyncStorage.getHandler().post(new SubmitTask(this, payload, callback));
        int i = guardSeed + 5;
        guardIndex = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }

    /**
     * Reads a single int from the store under a prefixed key and hands it to IndexCallback on the
     * main thread.
     */
    static final class FetchFirstTask extends Task2 {
        public static int indexOffset = 1543274730;
        public static int lengthOffset = 42;
        public static int charOffset = -267272543;
        public static short[] keyShorts;
        public static int guardIndex;
        public static int guardSeed = 1;
        public static byte[] keyBytes = {-41};
        final ServerRequest request;
        final IndexCallback callback;

        FetchFirstTask(ServerRequest request, IndexCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        // Decodes an obfuscated string from the byte (or short) key table, reading it backwards.
        private static String decodeString(short delta, int firstChar, int lengthSeed, int start, byte xorKey) {
            String result;
            // The lock guards the shared ByteDecodeState fields used as loop state across calls.
            synchronized (ByteDecodeState.lock) {
                StringBuilder builder = new StringBuilder();
                int offset = lengthOffset;
                // The length comes from lengthSeed + lengthOffset. A sum of exactly -1 means the
                // real length is taken from the table instead.
                int length = lengthSeed + offset;
                int fromTable;
                if (length == -1) {
                    fromTable = 1;
                } else {
                    fromTable = 0;
                }
                if (fromTable != 0) {
                    byte[] bytes = keyBytes;
                    if (bytes != null) {
                        // The table value at indexOffset + start, plus lengthOffset, gives the
                        // length. keyShorts is used only when keyBytes is null.
                        length = (byte) (bytes[indexOffset + start] + offset);
                    } else {
                        length = (short) (keyShorts[indexOffset + start] + offset);
                    }
                }
                if (length > 0) {
                    // Reading starts near the end of the span and moves backwards. fromTable
                    // shifts the start by one when the first slot held the length.
                    ByteDecodeState.position = start + length - 2 + indexOffset + fromTable;
                    ByteDecodeState.key = xorKey;
                    // The first char does not come from the table; it is firstChar + charOffset. A
                    // length of zero or less skips everything and yields an empty string.
                    builder.append(ByteDecodeState.current = (char) (firstChar + charOffset));
                    ByteDecodeState.previous = ByteDecodeState.current;
                    ByteDecodeState.count = 1;
                    while (ByteDecodeState.count < length) {
                        byte[] bytes = keyBytes;
                        if (bytes != null) {
                            byte value = bytes[ByteDecodeState.position--];
                            // Each further char is the previous char plus ((entry + delta) XOR
                            // key). Each char therefore depends on every char before it.
                            ByteDecodeState.current = (char) (ByteDecodeState.previous + ((byte) (value + delta) ^ ByteDecodeState.key));
                        } else {
                            short value = keyShorts[ByteDecodeState.position--];
                            ByteDecodeState.current = (char) (ByteDecodeState.previous + ((short) (value + delta) ^ ByteDecodeState.key));
                        }
                        builder.append(ByteDecodeState.current);
                        ByteDecodeState.previous = ByteDecodeState.current;
                        ByteDecodeState.count++;
                    }
                }
                result = builder.toString();
            }
            return result;
        }

        @Override
        public final void run() {
            // The storage read runs on this worker thread. index is final so the main-thread task
            // below can capture it.
            final int index = getHandler(request)
                    .getInt(withPrefix(request,
                            decodeString((short) (TextUtils.indexOf("", '0') - 14),
                                    267272585 - (ViewConfiguration.getFadingEdgeLength() >> 16), -44 - TextUtils.indexOf("", '0', 0),
                                    -1543274682 - AndroidCharacter.getMirror('0'), (byte) Gravity.getAbsoluteGravity(0, 0)).intern()));
            // Only the callback is moved to the main thread; the storage access above stays off
            // it.
            MainHandler.runOnMain(new Task2() {
                @Override
                public final void run() {
                    callback.onIndex(index);
                }
            });
            int i = guardIndex + 63;
            guardSeed = i % 128;
            if (i % 2 == 0) {
                throw null;
            }
        }
    }

    /**
     * Queries up to count stored records, parses each into a JsonPayload and returns the list on
     * the main thread.
     */
    static final class FetchCountTask extends Task2 {
        public static long keyMask = -2919103589884915116L;
        public static int guardIndex;
        public static int guardSeed = 1;
        final ServerRequest request;
        final int count;
        final ListCallback callback;

        FetchCountTask(ServerRequest request, int count, ListCallback callback) {
            this.request = request;
            this.count = count;
            this.callback = callback;
        }

        // Decodes an obfuscated string by xor with a position-dependent key.
        private static String decodeString(String s, int multiplier) {
            char[] input = s != null ? s.toCharArray() : null;
            synchronized (XorDecodeState.lock) {
                XorDecodeState.multiplier = multiplier;
                char[] output = new char[input.length];
                XorDecodeState.index = 0;
                while (true) {
                    int index = XorDecodeState.index;
                    if (index >= input.length) {
                        return new String(output);
                    }
                    // Char i is input[i] XOR (multiplier * i) XOR keyMask, worked in long
                    // arithmetic and cut to 16 bits.
                    output[index] = (char) (int) (input[index] ^ XorDecodeState.multiplier * index ^ keyMask);
                    XorDecodeState.index++;
                }
            }
        }

        /**
         * Keeps ListCallback answered even when the task fails, by posting an empty list after the
         * base error handling.
         */
        @Override
        public final void onError(Throwable t) {
            super.onError(t);
            MainHandler.runOnMain(new Task2() {
                @Override
                public final void run() {
                    callback.onList(new ArrayList<>());
                }
            });
            guardIndex = (guardSeed + 21) % 128;
        }

        @Override
        public final void run() {
            final List<JsonPayload> list = new ArrayList<>();
            // count is passed straight to query as its size argument, and only the values of the
            // returned map are used.
            Iterator iterator = getHandler(request)
                    .query(withPrefix(request, decodeString("", 59999 - (android.os.Process.myTid() >> 22)).intern()), count).values()
                    .iterator();
            guardSeed = (guardIndex + 1) % 128;
            while (iterator.hasNext()) {
                String item = (String) iterator.next();
                try {
                    // Each value must be a JSON object holding a nested object for the payload and
                    // an optional string. optString yields an empty string when the key is absent.
                    JSONObject o = new JSONObject(item);
                    list.add(new JsonPayload(o.getJSONObject(decodeString("",
                            11310 - ExpandableListView.getPackedPositionChild(0L)).intern()),
                            o.optString(decodeString("", TextUtils.indexOf("", "", 0, 0) + 3109).intern())));
                } catch (Exception ex) {
                    // A value that fails to parse is logged together with its raw text and
                    // skipped, so one bad record does not drop the rest.
                    Logger2.log(getKey(request),
                            decodeString("", View.getDefaultSize(0, 0) + 18131).intern(),
                            new StringBuilder()
                                    .append(decodeString("", 27179 - (KeyEvent.getMaxKeyCode() >> 16)).intern()).append(item).toString(), true);
                    continue;
                }
                guardIndex = (guardSeed + 29) % 128;
            }
            // The list is complete before it is posted, and nothing touches it on this thread
            // afterwards.
            MainHandler.runOnMain(new Task2() {
                @Override
                public final void run() {
                    callback.onList(list);
                }
            });
            guardIndex = (guardSeed + 1) % 128;
        }
    }

    /**
     * Stores one payload's JSON under its session key, but only while a counter read from the
     * store stays within getTimeout's bound. It then runs the optional callback on the main
     * thread.
     */
    static final class SubmitTask extends Task2 {
        public static int keyOffset = 94;
        public static int guardIndex;
        public static int guardSeed = 1;
        final ServerRequest request;
        final JsonPayload payload;
        final Task2 callback;

        SubmitTask(ServerRequest request, JsonPayload payload, Task2 callback) {
            this.request = request;
            this.payload = payload;
            this.callback = callback;
        }

        // Decodes an obfuscated string by shifting, optional rotation and optional reversal.
        private static String decodeString(int length, boolean reverse, int shift, String s, int rotation) {
            char[] input = s != null ? s.toCharArray() : null;
            synchronized (ShiftDecodeState.lock) {
                // Precondition: s has at least length chars. input is indexed up to length - 1.
                char[] output = new char[length];
                ShiftDecodeState.index = 0;
                while (true) {
                    int index = ShiftDecodeState.index;
                    if (index >= length) {
                        break;
                    }
                    ShiftDecodeState.current = input[index];
                    // Each char is shifted by shift - keyOffset; for example, with shift 136 and
                    // keyOffset 94, 'A' (65) becomes 107.
                    output[ShiftDecodeState.index] = (char) (ShiftDecodeState.current + shift);
                    int at = ShiftDecodeState.index;
                    output[at] -= keyOffset;
                    ShiftDecodeState.index = at + 1;
                }
                // Rotation moves the first rotation chars to the end. With length 5 and rotation
                // 2, "abcde" becomes "cdeab". rotation must not exceed length, or arraycopy
                // throws.
                if (rotation > 0) {
                    ShiftDecodeState.rotation = rotation;
                    char[] copy = new char[length];
                    System.arraycopy(output, 0, copy, 0, length);
                    int rotated = ShiftDecodeState.rotation;
                    System.arraycopy(copy, 0, output, length - rotated, rotated);
                    int rest = ShiftDecodeState.rotation;
                    System.arraycopy(copy, rest, output, 0, length - rest);
                }
                // Reversal runs after rotation, so the example above ends as "baedc".
                if (reverse) {
                    char[] reversed = new char[length];
                    ShiftDecodeState.index = 0;
                    while (true) {
                        int index = ShiftDecodeState.index;
                        if (index >= length) {
                            break;
                        }
                        reversed[index] = output[length - index - 1];
                        index++;
                        ShiftDecodeState.index = index;
                    }
                    output = reversed;
                }
                return new String(output);
            }
        }

        @Override
        public final void run() {
            guardIndex = (guardSeed + 121) % 128;
            // Only store the payload while the stored count is within the limit.
            if (getHandler(request)
                    .getInt(withPrefix(request,
                            decodeString(1 - Drawable.resolveOpacity(0, 0), true, View.MeasureSpec.getMode(0) + 136, "",
                                    1 - (ViewConfiguration.getTapTimeout() >> 16)).intern())) <= getTimeout(request)) {
                // A null or empty session key ends the task here. The callback is then not run.
                String _rq_ = resolveRequest(request, payload);
                if (TextUtils.isEmpty(_rq_)) {
                    String tag = getKey(request);
                    String message = decodeString(12 - (ViewConfiguration.getKeyRepeatDelay() >> 16), false, Color.red(0) + 193,
                            "",
                            View.resolveSize(0, 0) + 10).intern();
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    Logger2.log(tag, message,
                            decodeString((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 46, false,
                                    KeyEvent.normalizeMetaState(0) + 183,
                                    "",
                                    5 - KeyEvent.getDeadChar(0, 0)).intern(), true);
                    // This return, like the JSONException one below, skips the callback at the end
                    // of run.
                    return;
                }
                String body;
                try {
                    // The payload is serialized before anything is written, so a serialization
                    // failure leaves the store unchanged.
                    body = payload.toJson().toString();
                } catch (JSONException e) {
                    return;
                }
                guardIndex = (guardSeed + 119) % 128;
                String tag = getKey(request);
                String message = decodeString((ViewConfiguration.getTouchSlop() >> 8) + 12, false,
                        Gravity.getAbsoluteGravity(0, 0) + 193,
                        "", 10 - Color.red(0))
                        .intern();
                int length = 15 - View.MeasureSpec.getMode(0);
                int shift = TextUtils.lastIndexOf("", '0', 0) + 188;
                float scrollFriction = ViewConfiguration.getScrollFriction();
                // The serialized body is logged as data next to the message, under the request's
                // tag.
                Logger2.logWithData(tag, message,
                        decodeString(length, true, shift,
                                "",
                                scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1).intern(), body, true);
                // Writes under host plus session id, replacing any earlier body stored for the
                // same session.
                getHandler(request).put(_rq_, body);
            }
            // The callback runs whether or not the counter check allowed the write, as long as
            // neither early return was taken.
            Task2 done = callback;
            if (done != null) {
                int i = guardSeed + 63;
                guardIndex = i % 128;
                int parity = i % 2;
                MainHandler.runOnMain(done);
                if (parity != 0) {
                    int trap = 40 / 0;
                }
            }
        }
    }
}
