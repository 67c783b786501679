/*
 * Stores string values in an AdStorage, either synchronously on the calling thread (get, getInt,
 * query, put, remove, putWithTimestamp) or by posting the same work to a shared background Handler
 * (putAsync, putWithTimestampAsync, getAsync). Async writes run the synchronous write and then
 * notifyCompletion, which passes a non-null DoneCallback to TaskExecutor inside a CompletionTask.
 * getAsync posts a LoadTask that reads on the background thread and sends the value back through
 * TaskExecutor. All async work shares one Looper, so tasks run in the order they were posted.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Wrapper around {@link AdStorage} that can run reads and writes on a background HandlerThread.
 * Completion and value callbacks are handed to {@link TaskExecutor}.
 */
public class AsyncStorage {

    /**
     * Receives the value that getAsync reads, delivered by a DeliverTask.
     */
    public interface ValueCallback2 { void onValue(String value); }

    public interface DoneCallback { void onDone(); }

    /**
     * Shared by every instance; getHandler creates it once, under the class lock.
     */
    public static Handler sHandler;

    public AdStorage mAdStorage;

    /**
     * The store name and password go unchanged to AdStorage, which does the encryption.
     */
    public AsyncStorage(Context context, String storeName, String encryptionPass) {
        mAdStorage = new AdStorage(context, storeName, encryptionPass);
    }

    /**
     * Passing a null callback means dispatchCompletion posts nothing after the write.
     */
    public final void putAsyncNoCallback(final String key, final String value) {
        counter = (phase + 3) % 128;
        putAsync(key, value, null);
        phase = (counter + 63) % 128;
    }

    /**
     * On the handler thread this writes the value, then its timestamp, then posts completion.
     */
    public final void putWithTimestampAsync(final String key, final String value, final DoneCallback cb) {
        getHandler().post(new Task3() {
            @Override
            public final void execute() {
                putWithTimestamp(key, value);
                notifyCompletion(AsyncStorage.this, cb);
            }
        });
        int next = phase + 27;
        counter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    /**
     * The timestamp key is the caller's key with a fixed suffix from decrypt appended, so each key
     * has exactly one companion timestamp entry.
     */
    public static String suffixedKey(String key) {
        String suffixed = key + decrypt("", TextUtils.getCapsMode("", 0, 0) + 34981).intern();
        int next = counter + 97;
        phase = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return suffixed;
    }

    /**
     * The value and the Clock.now() timestamp, as a decimal string, are two separate puts, so the
     * second is written only after the first returns.
     */
    public final void putWithTimestamp(String key, String value) {
        phase = (counter + 73) % 128;
        put(key, value);

        String timestampKey = suffixedKey(key);
        String timestamp    = Long.toString(Clock.now());
        put(timestampKey, timestamp);
        phase = (counter + 69) % 128;
    }

    /**
     * Runs on the calling thread; LoadTask calls it from the handler thread.
     */
    public final String get(String key) {
        counter = (phase + 77) % 128;
        String value = mAdStorage.getDecrypted(key);
        counter = (phase + 3) % 128;
        return value;
    }

    public final int getInt(String key) {
        phase = (counter + 45) % 128;
        int value = mAdStorage.getInt(key);
        int next = phase + 109;
        counter = next % 128;
        if (next % 2 != 0) {
            // always throws ArithmeticException
            int unused = 37 / 0;
        }
        return value;
    }

    /**
     * The map is whatever AdStorage.getAll returns for this prefix and limit.
     */
    public final HashMap query(String prefix, int limit) {
        int next = phase + 23;
        counter = next % 128;
        HashMap result;
        if (next % 2 != 0) {
            result = mAdStorage.getAll(prefix, limit);
            // always throws ArithmeticException
            int unused = 69 / 0;
        } else {
            result = mAdStorage.getAll(prefix, limit);
        }
        phase = (counter + 17) % 128;
        return result;
    }

    /**
     * Every write goes through putEncrypted; plain values are never stored.
     */
    public final void put(String key, String value) {
        int next = phase + 31;
        counter = next % 128;
        if (next % 2 != 0) {
            mAdStorage.putEncrypted(key, value);
            throw null;
        }
        mAdStorage.putEncrypted(key, value);
    }

    public final void remove(String key) {
        counter = (phase + 55) % 128;
        mAdStorage.remove(key);
        phase = (counter + 103) % 128;
    }

    /**
     * callback may be null, in which case no completion is posted.
     */
    public final void putAsync(final String key, final String value, final DoneCallback callback) {
        getHandler().post(new Task3() {
            @Override
            public final void execute() {
                put(key, value);
                notifyCompletion(AsyncStorage.this, callback);
            }
        });
        counter = (phase + 65) % 128;
    }

    /**
     * The read happens on the handler thread, but the callback is reached only through
     * TaskExecutor.
     */
    public final void getAsync(final String key, final ValueCallback2 callback) {
        getHandler().post(new LoadTask(this, key, callback));
        phase = (counter + 59) % 128;
    }

    /**
     * Locking on the class means that when callers race, only one HandlerThread is started.
     */
    public static Handler getHandler() {
        synchronized (AsyncStorage.class) {
            if (sHandler == null) {
                // The background storage thread is created lazily, only when something actually
                // needs it, and lives for the rest of the process lifetime.
                HandlerThread thread = new HandlerThread(decrypt("", 33287 - Color.argb(0, 0, 0, 0)).intern());
                thread.start();
                sHandler = new Handler(thread.getLooper());
            }
            return sHandler;
        }
    }

    /**
     * A null callback is skipped, so fire-and-forget writes produce no CompletionTask.
     */
    public final void dispatchCompletion(final DoneCallback callback) {
        phase = (counter + 103) % 128;
        if (callback != null) {
            TaskExecutor.post(new CompletionTask(callback));
        }
        int next = counter + 59;
        phase = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    /**
     * Mixed into every output character that decrypt produces.
     */
    public static long cipherSeed = 2545361794631565628L;

    /**
     * Each output char is input[i] XOR (key * i) XOR cipherSeed, cut to 16 bits. The working key
     * and index live in CipherState3, so the lock keeps concurrent calls from overwriting each
     * other's state.
     */
    public static String decrypt(String str, int key) {
        char input[] = (str != null) ? str.toCharArray() : null;
        synchronized (CipherState3.lock) {
            CipherState3.key = key;
            char output[] = new char[input.length];
            for (CipherState3.index = 0;
                 CipherState3.index < input.length; CipherState3.index++) {
                output[CipherState3.index] = (char) (input[CipherState3.index]
                    ^ CipherState3.key * (CipherState3.index)
                    ^ cipherSeed);
            }
            return new String(output);
        }
    }

    // Parity counters checked by the branches above.
    public static int counter = 0;
    public static int phase = 1;

    /**
     * Static so that the anonymous tasks can call it with their enclosing instance.
     */
    public static void
    notifyCompletion(AsyncStorage instance, DoneCallback callback) {
        int next = phase + 123;
        counter = next % 128;
        int parity = next % 2;
        instance.dispatchCompletion(callback);
        if (parity != 0) {
            throw null;
        }
        counter = (phase + 3) % 128;
    }

}
