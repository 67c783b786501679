package com.tm.config;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's hub. Only its first members stand here, written from their callers: the one instance and its
 * contexts, and the report of exceptions that the SDK catches. The rest of the hub (collectors, worker,
 * config, location helper, startup) is not here yet, so the files that need it stay out of the build.
 */
public final class CoreMediator {

    /** The running hub; null until one is made. */
    public static CoreMediator instance;

    public final Context appContext;
    public final Context context;

    public CoreMediator(Context context) {
        this.context = context;
        this.appContext = context.getApplicationContext();
        instance = this;
    }

    /** Reports an exception the SDK caught and carries on from. */
    public static void reportException(Throwable e) {
        Log.e("RO.CoreMediator", "reportException: ", e);
    }

    public static void reportThrowable(Throwable e) {
        reportException(e);
    }
}
