/*
 * Keeps a listener list without duplicates and ties the observer's lifetime to it: start runs when
 * the first listener is added, and stop runs when the list empties or is cleared. The listener
 * methods are synchronized on the instance, so the start and stop calls they make run under that
 * lock, and dispatchers iterate a copy of the list.
 */
package com.tm.listeners;

import java.util.ArrayList;
import java.util.List;

public abstract class ObservableListeners<Listener> {

    String tag = "RO.OBSERVABLE." + this.getClass().getSimpleName();

    private final List<Listener> listeners = new ArrayList<Listener>();

    abstract void start();

    abstract void stop();

    private synchronized int listenerCount() {
        return listeners.size();
    }

    public final synchronized void addListener(Listener listener) {
        if (listener == null) {
            return;
        }

        if (listenerCount() == 0) {
            start();
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final synchronized void removeListener(Listener listener) {
        // Removing an absent listener from an empty list still reaches stop, so stop can run more
        // than once.
        listeners.remove(listener);

        if (listenerCount() == 0) {
            stop();
        }
    }

    public final synchronized void clearListeners() {
        listeners.clear();

        stop();
    }

    final synchronized List<Listener> getListeners() {
        return new ArrayList<Listener>(listeners);
    }

}
