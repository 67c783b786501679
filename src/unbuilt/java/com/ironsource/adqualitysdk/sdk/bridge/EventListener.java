/*
 * Receives list events and fans each one out to its session as one immediate delivery plus two
 * posted DeferredEvent tasks.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

public final class EventListener implements ListEventCallback {

    public final Session session;

    public EventListener(Session session) {
        this.session = session;
    }

    @Override
    public final void onEvent(String eventName, List event) {
        Session.deliverEvent(session, eventName, true, false, event);
        // The non-sticky copy is posted with false and the sticky copy with true, so each task's
        // sticky flag matches the flag given to postTask.
        Session.postTask(session, new DeferredEvent(this, eventName, false, event), false);
        Session.postTask(session, new DeferredEvent(this, eventName, true, event), true);
    }
}
