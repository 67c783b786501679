/*
 * Exposes app visibility as a flow derived from the process-wide lifecycle owner, which follows
 * the whole app rather than a single activity; AppSessionTracker collects this flow.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.drabenex.xmediator.core.domain.banner.AppVisibilityState$appVisibilityFlow$1;

import org.jetbrains.annotations.NotNull;

public final class AppVisibilityMonitor {

    @NotNull
    public final kotlinx.coroutines.flow.Flow visibility;

    public AppVisibilityMonitor() {
        final LifecycleOwner processLifecycleOwner = ProcessLifecycleOwner.get();
        this.visibility = kotlinx.coroutines.flow.FlowKt.r(kotlinx.coroutines.flow.FlowKt.f(new AppVisibilityState$appVisibilityFlow$1(processLifecycleOwner, this, null)));
    }
}
