/*
 * Turns report requests into HTTP uploads and caches each server reply in AsyncStorage under the
 * request's cache key. resolveUrl may upgrade a request to an identified one using the core's id
 * provider, then enqueue either sends it at once, when SdkCore has finished, or parks a task in
 * pending until the finish listener registered in the constructor drains it. Either way the caller
 * immediately gets whatever is currently stored for the key, and fresh data arrives later through
 * the callback. send hands the work to a ReportUploadTask, and the static accessors let that task
 * and ReportConnectionListener reach this instance's store, reporter and pending list.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class ReportSender {
    /**
     * Holds fetched replies keyed by ReportRequest.getCacheKey(). enqueue and hasCached read it,
     * and ReportUploadTask writes it through getStore.
     */
    public AsyncStorage store;
    public NetworkProvider reporter;
    /**
     * Deferred sends created by enqueue while SdkCore is not finished. Each entry, when run, calls
     * sendQueued for its own report and callback.
     */
    public List<Runnable> pending = new ArrayList<>();
    /**
     * Prefix of every upload URL, read through getBaseUrl in send.
     */
    public String baseUrl;

    public ReportSender(Context context, NetworkProvider reporter, String baseUrl) {
        this.store = new AsyncStorage(context, decodeStringType2("", new int[]{}, true).intern(),
                decodeStringType2("", new int[]{}, true).intern());
        this.reporter = reporter;
        this.baseUrl = baseUrl;

        // When the core finishes, the pending list is copied and cleared under a lock, then each
        // copied task runs outside that lock, so a task that re-enters enqueue does not run while
        // the list is being emptied.
        SdkCore.getInstance().addFinishListener(new Finishable() {
            @Override
            public final void onFinish() {
                List list;
                synchronized (this) {
                    list = new ArrayList(ReportSender.getPending(ReportSender.this));
                    ReportSender.getPending(ReportSender.this).clear();
                }

                for(Runnable runnable : (List<Runnable>) list) {
                    runnable.run();
                }

            }
        });


    }

    /**
     * Returns the cached value for this type and params, or null. With the id provider enabled,
     * the request carries the provider's id for the type, and an empty id returns null before
     * anything is queued or sent.
     */
    public final String resolveUrl(final String type, String params, final ResultCallback callback) {
        ReportRequest report = new ReportRequest.Simple(type, params);

        if (SdkCore.getInstance().getIdProvider().isEnabled()) {
            stateSeed = (stateIndex + 1) % 128;
            String uuid = SdkCore.getInstance().getIdProvider().getId(type);
            if (TextUtils.isEmpty(uuid)) {
                return null;
            }
            report = new ReportRequest.Identified(type, params, uuid);
        }

        // This is the value stored before this call, not the reply to the request just queued.
        String url = enqueue(report, callback);
        stateSeed = (stateIndex + 53) % 128;

        return url;
    }

    /**
     * Empty type or params returns null and sends nothing. Otherwise the request is sent now if
     * the core has finished, or wrapped into pending if it has not, and the current store entry
     * for the cache key is returned in both cases.
     */
    public final String enqueue(final ReportRequest report, final ResultCallback callback) {
        if (!TextUtils.isEmpty(report.getType()) && !TextUtils.isEmpty(report.getParams())) {
            String key = report.getCacheKey();
            boolean shouldSend = false;

            synchronized (this) {
                if (SdkCore.getInstance().isFinished()) {
                    shouldSend = true;
                } else {
                    // Held until the SDK finishes starting
                    pending.add(new Task2() {
                        @Override
                        public final void runTask() {
                            sendQueued(ReportSender.this, report, callback);
                        }
                    });
                }
            }

            // The send is started after leaving the synchronized block, so the sender's lock is
            // not held while the upload task is being handed off.
            if (shouldSend) {
                send(report, callback);
            }

            return store.get(key);
        } else {
            return null;
        }
    }

    public final synchronized String getBaseUrl() {
        int seed = stateSeed;
        String url = baseUrl;
        int next = seed + 9;
        stateIndex = next % 128;
        if (next % 2 != 0) {
            return url;
        }
        throw null;
    }

    /**
     * True exactly when the store has a non-null entry for the request's cache key. Nothing is
     * sent.
     */
    public final boolean hasCached(ReportRequest report) {
        stateSeed = (stateIndex + 107) % 128;
        String key = report.getCacheKey();
        if (store.get(key) != null) {
            stateSeed = (stateIndex + 41) % 128;
            return true;
        }
        stateSeed = (stateIndex + 41) % 128;
        return false;
    }

    /**
     * The URL is built as baseUrl, then a constant path segment, then the report id. The cache key
     * is passed along so the upload task can store the reply under it.
     */
    public final void send(ReportRequest report, ResultCallback callback) {
        String reportUuid = report.getReportId();
        String url = getBaseUrl() + decodeStringType2("", new int[]{}, false).intern();
        String fullUrl = url + reportUuid;
        String key = report.getCacheKey();

        // With reporting disabled, nothing is sent and the callback is never called.
        if (SdkCore.getInstance().isReportingEnabled()) {
            stateIndex = (stateSeed + 53) % 128;
            // Unless the core reports cache bypass, an existing store entry for the key ends the
            // send with no upload and no callback. The caller already got that entry back from
            // enqueue.
            if (!SdkCore.getInstance().isCacheBypassed()) {
                int next = stateIndex + 27;
                stateSeed = next % 128;
                if (next % 2 != 0) {
                    String cached = store.get(key);
                    int trap = 37 / 0;
                    if (cached != null) {
                        stateIndex = (stateSeed + 17) % 128;
                        return;
                    }
                } else if (store.get(key) != null) {
                    stateIndex = (stateSeed + 17) % 128;
                    return;
                }
            }
            // The upload runs through Clock.runAsync. ReportUploadTask later stores the reply and
            // posts the callback.
            Clock.runAsync(new ReportUploadTask(this, fullUrl, report, key, callback));
        }
        stateIndex = (stateSeed + 17) % 128;

    }

    /**
     * Static entry point used by deferred pending tasks and by ReportConnectionListener to call
     * send on a given sender.
     */
    public static void sendQueued(ReportSender sender, ReportRequest report, ResultCallback callback) {
        stateSeed = (stateIndex + 17) % 128;
        sender.send(report, callback);
        int next = stateSeed + 23;
        stateIndex = next % 128;
        if (next % 2 == 0) {
            int trap = 89 / 0;
        }
    }

    /**
     * Source characters that decodeStringType2 slices by offset and length. The static block fills
     * it through initCharTable before the first decode.
     */
    public static char charTable[];
    /**
     * stateIndex and stateSeed are class-wide counters that every update keeps in 0..127 by taking
     * the result modulo 128.
     */
    public static int stateIndex = 1;
    public static int stateSeed;
    /**
     * Constant decoded once during class initialisation. getKey hands it to
     * ReportUploadTask.parseConfig as the key argument of Clock.decode.
     */
    public static String key;

    static {
        // Must run before the decode below, because decodeStringType2 copies from charTable.
        initCharTable();
        key = decodeStringType2("", new int[]{}, true).intern();
        stateSeed = (stateIndex + 93) % 128;
    }

    /**
     * Package access to a sender's store, used by ReportUploadTask to save a fetched reply.
     */
    public static AsyncStorage getStore(ReportSender sender) {
        int seed = stateSeed;
        stateIndex = (seed + 59) % 128;
        AsyncStorage store = sender.store;
        stateIndex = (seed + 29) % 128;
        return store;
    }

    public static String getKey() {
        int index = stateIndex = (stateSeed + 115) % 128;
        String value = key;
        int next = index + 51;
        stateSeed = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return value;
    }

    /**
     * Gives ReportUploadTask and ReportConnectionListener the sender's NetworkProvider, whose
     * network monitor they query and register listeners with.
     */
    public static NetworkProvider getReporter(ReportSender sender) {
        int next = stateSeed + 99;
        int index = next % 128;
        stateIndex = index;
        int parity = next % 2;
        NetworkProvider reporter = sender.reporter;
        if (parity == 0) {
            throw null;
        }
        index += 123;
        stateSeed = index % 128;
        if (index % 2 != 0) {
            int trap = 1 / 0;
        }
        return reporter;
    }

    public static void initCharTable() {
      charTable = new char[]{};
    }

    /**
     * Returns the live pending list, not a copy, so the finish listener can copy it and then clear
     * it.
     */
    public static List getPending(ReportSender sender) {
        int next = stateSeed + 57;
        stateIndex = next % 128;
        int parity = next % 2;
        List pending = sender.pending;
        if (parity == 0) {
            throw null;
        }
        return pending;
    }

    // Decodes an obfuscated string from the char table
    public static String decodeStringType2(String key, int keys[], boolean flag) {
        byte[] bytes = null;

        try {
            if (key != null) {
                bytes = key.getBytes("");
            }
            char buffer[] = null;
            // DecoderState.index is a shared static loop counter, so every decode that uses it
            // holds DecoderState.LOCK.
            synchronized (DecoderState.LOCK) {
                int offset = keys[0];
                int length = keys[1];
                int operation = keys[2];
                int lastByte = keys[3];
                char[] rawChars = charTable;
                buffer = new char[length];
                System.arraycopy(rawChars, offset, buffer, 0, length);
                // Each output char is twice the buffer char minus the previous output char, plus 1
                // where the key byte is 1. For example, buffer chars 10 and 12 with key bytes 0
                // and 1 give 20 - 0 = 20, then 24 + 1 - 20 = 5.
                if (bytes != null) {
                    char[] resultA = new char[length];
                    DecoderState.index = 0;
                    char prevChar = 0;
                    while (DecoderState.index < length) {
                        int current = bytes[DecoderState.index];
                        int curChar = buffer[DecoderState.index];
                        if (current == 1) {
                            resultA[DecoderState.index] = (char)(curChar + curChar + 1 - prevChar);
                        }
                        else {
                            resultA[DecoderState.index] = (char)(curChar + curChar - prevChar);
                        }
                        prevChar = resultA[DecoderState.index];
                        DecoderState.index++;
                    }
                    buffer = resultA;
                }
                // The chars from index lastByte onward move to the front, and the first lastByte
                // chars move to the end.
                if (lastByte > 0 ) {
                    char[] resultB = new char[length];
                    System.arraycopy(buffer, 0, resultB, 0, length);
                    int temp = length - lastByte;
                    System.arraycopy(resultB, 0, buffer, temp, lastByte);
                    System.arraycopy(resultB, lastByte, buffer, 0, temp);
                }
                if( flag) {
                    char[] resultC = new char[length];
                    DecoderState.index = 0;
                    while (DecoderState.index < length) {
                        char element = buffer[length - DecoderState.index - 1];
                        resultC[DecoderState.index] = element;
                        DecoderState.index++;
                    }
                    buffer = resultC;
                }
                // Subtracts keys[2] from each char, so with keys[2] = 3 the char 'd' becomes 'a'.
                if (operation  > 0) {
                    DecoderState.index = 0;
                    while (DecoderState.index < length) {
                        int current = buffer[DecoderState.index];
                        int op = keys[2];
                        current = current - op;
                        buffer[DecoderState.index] = (char)current;
                        DecoderState.index++;
                    }
                }
            }
            String resultStr = new String(buffer);
            return resultStr;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * The unchecked generic cast lets any Throwable, checked or not, propagate unchanged without a
     * throws clause on the caller.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
