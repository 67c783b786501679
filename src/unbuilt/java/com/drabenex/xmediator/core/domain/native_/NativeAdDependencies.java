/*
 * Bundles a native ad's logger, Initializable and AdShowTracker into one immutable holder.
 * NativeAdState.Loaded carries one of these, so a loaded ad keeps all three together for later
 * steps.
 */
package com.drabenex.xmediator.core.domain.native_;

import com.drabenex.xmediator.core.utils.logging.AdTypeLogger;
import com.weldedor.android.xmediator.core.internal.AdShowTracker;
import com.weldedor.android.xmediator.core.internal.Initializable;

import org.jetbrains.annotations.NotNull;

/**
 * Dependencies held by a loaded native ad: its logger, adapter factory and event dispatcher.
 */
public final class NativeAdDependencies {
    @NotNull
    public final AdTypeLogger logger;

    @NotNull
    public final Initializable adapterFactory;

    @NotNull
    public final AdShowTracker eventDispatcher;

    /**
     * Stores the three references as given; the annotations mark them non-null, but nothing here
     * checks that.
     */
    public NativeAdDependencies(
        @NotNull AdTypeLogger logger,
        @NotNull Initializable adapterFactory,
        @NotNull AdShowTracker eventDispatcher
    ) {
        this.logger = logger;
        this.adapterFactory = adapterFactory;
        this.eventDispatcher = eventDispatcher;
    }
}
