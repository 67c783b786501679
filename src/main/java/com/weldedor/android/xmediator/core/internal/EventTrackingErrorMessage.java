/*
 * Wraps a tracking failure as a lazily built log message; invoke concatenates the throwable, so
 * its toString appears in the text.
 */
package com.weldedor.android.xmediator.core.internal;

public final class EventTrackingErrorMessage implements kotlin.jvm.functions.Function0 {

    public final Throwable e;

    public EventTrackingErrorMessage(Throwable th) {
        this.e = th;
    }

    @Override
    public final Object invoke() {
        return "Error tracking event: " + this.e;
    }
}
