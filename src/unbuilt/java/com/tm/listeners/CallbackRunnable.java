/*
 * Pairs a callback with its owning observer; run only invokes the callback, and the observer is
 * merely held.
 */
package com.tm.listeners;

final class CallbackRunnable implements Runnable {

    final PhoneStateObserver<?> observer;
    final Runnable callback;

    CallbackRunnable(PhoneStateObserver<?> observer, Runnable callback) {
        this.observer = observer;
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.run();
    }
}
