/*
 * A DataProvider that also exposes two non-null Loadable objects, a primary one and a secondary
 * one.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;

import org.jetbrains.annotations.NotNull;

public interface AdPromise extends DataProvider {
    @NotNull
    Loadable getPrimaryLoadable();

    @NotNull
    Loadable getSecondaryLoadable();
}
