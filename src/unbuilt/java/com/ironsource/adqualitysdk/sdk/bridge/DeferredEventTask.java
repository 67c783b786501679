package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

public final class DeferredEventTask extends QueuedTask {
    public ActivityTracker outer;
    public String eventName;
    public List payloads;
    public DeferredEventTask(ActivityTracker outer, String eventName, List payloads) {
     this.outer = outer;
     this.eventName = eventName;
     this.payloads = payloads;
    }

    @Override
    public final void run() {
        ActivityTracker.dispatchEvent(outer, eventName, payloads);
    }
}
