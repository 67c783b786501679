/*
 * Deferred form of an event delivery that holds the listener, event name, sticky flag and payload,
 * and on run hands them to Session.deliverEvent.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

public final class DeferredEvent extends BaseSession {

    public EventListener outer;
    public String eventName;
    public boolean sticky;
    public List payload;

    public DeferredEvent(EventListener eventListener, String eventName, boolean sticky, List payload) {
        this.outer = eventListener;
        this.eventName = eventName;
        this.sticky = sticky;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // The third flag stays false here, so the sticky flag is the only one that varies between
        // instances.
        Session.deliverEvent(outer.session, eventName, false, sticky, payload);
    }
}
