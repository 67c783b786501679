/*
 * Forwards activity-destroyed callbacks for one MediationRevenueReporter by posting a ReportTask
 * that reaches the reporter through this watcher's owner field.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;

public final class ActivityLifecycleWatcher extends ActivityCallbacks {

    public final MediationRevenueReporter owner;

    public ActivityLifecycleWatcher(MediationRevenueReporter owner) {
        MediationRevenueReporter mediationRevenueReporter = owner;
        this.owner = mediationRevenueReporter;
    }

    @Override public final void onActivityDestroyed(Activity activity) {
        // The task is posted through MainHandler rather than run here, so the check and send
        // happen after this callback returns.
        MainHandler.post(new ReportTask(this));
    }
}
