/*
 * Forwards activity resume and pause to the setup task's frame ticker through posted tasks. Resume
 * restarts frame scheduling and pause clears the scheduled flag.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;

public final class ActivityLifecycleListener extends ActivityCallbacks {
    public final LifecycleSetupTask setup;

    public ActivityLifecycleListener(LifecycleSetupTask setup) {
        this.setup = setup;
    }

    @Override
    public final void onResumed(Activity activity) {
        TaskExecutor.post(new ResumeTask(this));
    }

    @Override
    public final void onPaused(Activity activity) {
        TaskExecutor.post(new PauseTask(this));
    }

}
