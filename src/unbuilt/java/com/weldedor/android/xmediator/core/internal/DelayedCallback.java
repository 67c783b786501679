/*
 * One-shot timer that runs a callback on the main looper after a fixed delay. schedule accepts
 * only the first callback; later calls are ignored, even after it has run or been cancelled.
 * cancel does not remove the posted message. It only sets a flag that runCallback checks, so a
 * cancelled callback is skipped when the delay ends.
 */
package com.weldedor.android.xmediator.core.internal;

import android.os.Handler;
import android.os.Looper;

import com.drabenex.xmediator.core.utils.XMediatorToggles;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DelayedCallback {

    @Nullable
    public Function0 callback;
    /**
     * Set by the first schedule and never cleared, which makes the instance single-use.
     */
    public boolean scheduled;
    /**
     * Set by cancel and also after the callback runs, so it blocks any later run.
     */
    public boolean cancelled;
    public final long delayMs;

    @NotNull
    public final Handler handler;

    public DelayedCallback(long j) {
        Handler handler = new Handler(Looper.getMainLooper());
        this.delayMs = j;
        this.handler = handler;
    }

    public final void schedule(@NotNull Function0 callback) {
        if (this.scheduled) {
            return;
        }
        this.scheduled = true;
        this.callback = callback;
        // The posted lambda keeps this instance reachable until the delay ends, even after cancel.
        this.handler.postDelayed(() -> runCallback(this), kotlin.time.c.y(this.delayMs));
    }

    public static final void runCallback(DelayedCallback delayedCallback) {
        if (!delayedCallback.cancelled) {
            Function0 function0 = delayedCallback.callback;
            if (function0 != null) {
                function0.invoke();
            }
            // Clearing the reference and setting cancelled after the run makes a second run a
            // no-op.
            delayedCallback.callback = null;
            delayedCallback.cancelled = true;
        }
    }

    public final void cancel() {
        // With the toggle off, the callback reference stays held until the delay ends, but it
        // still never runs because cancelled is checked first.
        if (XMediatorToggles.INSTANCE.getClearTimeControlCallbackOnCancel()) {
            this.callback = null;
        }
        this.cancelled = true;
    }
}
