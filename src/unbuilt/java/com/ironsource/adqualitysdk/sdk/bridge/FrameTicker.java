/*
 * A process-wide singleton that drives per-frame listener callbacks. The public add, remove and
 * start calls only post tasks to TaskExecutor. Those tasks change the pending map, the scheduled
 * flag and the lazily created frame and lifecycle callbacks through the static accessors here.
 * Calling start hooks the activity lifecycle so that pause stops the dispatch loop and resume
 * restarts it. schedule starts a loop only when none is running and listeners are pending.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.util.HashMap;

public final class FrameTicker {
    public static FrameTicker instance;
    public ActivityCallbacks lifecycleCallbacks;
    public Choreographer.FrameCallback frameCallback;
    /**
     * Maps each Listener to the Task2 that calls its onFrame, so each listener has at most one
     * entry.
     */
    public HashMap pending;
    public Handler handler;
    /**
     * True while a FrameDispatchTask loop is active. It stops a second loop from starting.
     */
    public boolean scheduled;

    public FrameTicker() {
        this.pending = new HashMap();
        // Posting through the main-looper handler makes listener callbacks run on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized FrameTicker getInstance() {
        if (instance == null) {
            instance = new FrameTicker();
        }
        return instance;
    }

    public final synchronized void start() {
        TaskExecutor.post(new LifecycleSetupTask(this));
    }

    public final void addListener(Listener listener) {
        TaskExecutor.post(new AddListenerTask(this, listener));
    }

    public final void removeListener(Listener listener) {
        TaskExecutor.post(new RemoveListenerTask(this, listener));
    }

    public static void schedule(FrameTicker ticker) {
        // With an empty pending map the flag stays false, so a later add can still start the loop.
        if (!ticker.scheduled && !(new HashMap(ticker.pending)).isEmpty()) {
            ticker.scheduled = true;
            TaskExecutor.post(new FrameDispatchTask(ticker));
        }
    }

    public static HashMap copyPending(FrameTicker ticker) {
        return new HashMap(ticker.pending);
    }

    public static Handler getHandler(FrameTicker ticker) {
        return ticker.handler;
    }

    public static Choreographer.FrameCallback getFrameCallback(FrameTicker ticker) {
        return ticker.frameCallback;
    }

    public static Choreographer.FrameCallback setFrameCallback(FrameTicker ticker, Choreographer.FrameCallback callback) {
        ticker.frameCallback = callback;
        return callback;
    }

    public static ActivityCallbacks getLifecycleCallbacks(FrameTicker ticker) {
        return ticker.lifecycleCallbacks;
    }

    public static ActivityCallbacks setLifecycleCallbacks(FrameTicker ticker, ActivityCallbacks callbacks) {
        ticker.lifecycleCallbacks = callbacks;
        return callbacks;
    }

    public static HashMap getPending(FrameTicker ticker) {
        return ticker.pending;
    }

    public static boolean isScheduled(FrameTicker ticker) {
        return ticker.scheduled;
    }

    public static boolean clearScheduledFlag(FrameTicker ticker) {
        return ticker.scheduled = false;
    }
}
