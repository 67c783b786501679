/*
 * Queued task that forwards one named activity event to the listener's session when run, passing
 * the activity as a one-element list.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;

import java.util.Collections;

public final class DeferredActivityEvent extends QueuedTask {
    public ActivityListener outer;
    public String eventName;
    public Activity activity;
    public DeferredActivityEvent(ActivityListener outer, String eventName, Activity activity) {
        this.outer = outer;
        this.eventName = eventName;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Both delivery flags are false on this deferred path.
        Session.deliverEvent(outer.session, eventName, false, false, Collections.<Object>singletonList(activity));
    }
}
