/*
 * Turns an hour count into the wall-clock time that many hours before now, in epoch milliseconds.
 * The same conversion is also offered as the function object hoursToMillis.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class TimeUtils {

    @NotNull
    public static final kotlin.jvm.functions.l hoursToMillis;

    @NotNull
    public static final kotlin.l timeSource$delegate;

    static {
        timeSource$delegate = kotlin.m.b(TimeUtils::timeSource_delegate$lambda$1);
        hoursToMillis = hours -> Long.valueOf(hoursAgoToMillis(((Integer) hours).intValue()));
    }

    public static final SystemClock timeSource_delegate$lambda$1() {
        return new SystemClock();
    }

    public static final long hoursAgoToMillis(int hours) {
        ((SystemClock) timeSource$delegate.getValue()).getClass();
        // The long constant makes the product long, so large counts do not overflow int: 2 hours
        // gives now minus 7,200,000.
        return System.currentTimeMillis() - hours * 3600000L;
    }
}
