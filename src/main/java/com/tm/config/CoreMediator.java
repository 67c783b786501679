package com.tm.config;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's hub. Only the members whose types are built stand here, written from their callers: the one instance and its
 * contexts, and the report of exceptions that the SDK catches. The rest of the hub (collectors, worker,
 * config, location helper, startup) is not here yet, so the files that need it stay out of the build.
 */
public final class CoreMediator {

    /** The running hub; null until one is made. */
    public static CoreMediator instance;
    public static CoreMediator main;
    public static CoreMediator tagStore;

    public final Context appContext;
    public final Context context;

    private final long createdAt = SystemClock.elapsedRealtime();
    private final Map<String, String> tags = new ConcurrentHashMap<>();
    private final StringBuilder messageBuilder = new StringBuilder();

    public CoreMediator(Context context) {
        this.context = context;
        this.appContext = context.getApplicationContext();
        instance = this;
        main = this;
        tagStore = this;
    }

    /** Seconds since the hub was made. */
    public static long getActiveSeconds() {
        return instance == null ? 0L : (SystemClock.elapsedRealtime() - instance.createdAt) / 1000L;
    }

    /** The package the SDK runs in. */
    public static String getSdkBuild() {
        return instance == null ? "" : instance.appContext.getPackageName();
    }

    /** Keeps a named section for the next report. */
    public void putTag(String key, String value) {
        if (key != null && value != null) {
            tags.put(key, value);
        }
    }

    public StringBuilder getMessageBuilder() {
        return messageBuilder;
    }

    /** Reports an exception the SDK caught and carries on from. */
    public static void reportException(Throwable e) {
        Log.e("RO.CoreMediator", "reportException: ", e);
    }

    public static void reportThrowable(Throwable e) {
        reportException(e);
    }
}
