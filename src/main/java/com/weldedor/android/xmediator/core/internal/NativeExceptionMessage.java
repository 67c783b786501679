/*
 * Wraps a caught throwable as a Kotlin no-argument function. Calling it returns a message built
 * from the throwable's string form, so the text is only built when invoked.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.jvm.functions.Function0;

public final class NativeExceptionMessage implements Function0 {
    public final Throwable exception;

    public NativeExceptionMessage(Throwable exception) {
        this.exception = exception;
    }

    @Override
    public final Object invoke() {
        return "Native exception caught: " + this.exception;
    }
}
