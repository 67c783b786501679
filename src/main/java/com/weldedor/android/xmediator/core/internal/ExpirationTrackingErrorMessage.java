/*
 * Lazily builds the log message for a failed ad expiration tracking call; only the throwable's
 * message is used, so a throwable without one yields the text "null".
 */
package com.weldedor.android.xmediator.core.internal;

public final class ExpirationTrackingErrorMessage implements kotlin.jvm.functions.Function0 {

    public final Throwable e;

    public ExpirationTrackingErrorMessage(Throwable th) {
        this.e = th;
    }

    @Override
    public final Object invoke() {
        return "Failed to track ad expiration event: " + this.e.getMessage();
    }
}
