/*
 * Queued task that, when run, passes its stored event name and payload list to
 * SessionActivityTracker.dispatchEvent for the tracker it was built with.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

public final class DeferredEventTask extends QueuedTask {
    public SessionActivityTracker outer;
    public String eventName;
    public List payloads;
    public DeferredEventTask(SessionActivityTracker outer, String eventName, List payloads) {
     this.outer = outer;
     this.eventName = eventName;
     this.payloads = payloads;
    }

    @Override
    public final void run() {
        SessionActivityTracker.dispatchEvent(outer, eventName, payloads);
    }
}
