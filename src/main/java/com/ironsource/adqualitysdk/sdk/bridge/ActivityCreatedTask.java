package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;

// Reports a created activity, described as the tracker describes it.
public final class ActivityCreatedTask extends Task3 {
    private final ActivityTracker owner;
    private final Activity activity;

    public ActivityCreatedTask(ActivityTracker owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void execute() {
        owner.outer.sendEvent("onActivityCreated", ActivityTracker.describeActivity(activity));
    }
}
