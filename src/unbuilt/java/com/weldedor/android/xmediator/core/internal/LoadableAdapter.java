/*
 * Adapts one Loadable and one AdRequest2 to the AdPromise interface. The primary and secondary
 * getters both return the same Loadable instance, and the callback getter returns the stored
 * request.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;

import org.jetbrains.annotations.NotNull;

public final class LoadableAdapter implements AdPromise {
    @NotNull
    public final Loadable loadable;

    @NotNull
    public final AdRequest2 callback;

    public LoadableAdapter(@NotNull Loadable loadable, @NotNull AdRequest2 adapter2) {
        this.loadable = loadable;
        this.callback = adapter2;
    }

    @Override
    @NotNull
    public Loadable getPrimaryLoadable() {
        return loadable;
    }

    @Override
    @NotNull
    public Loadable getSecondaryLoadable() {
        return loadable;
    }

    @Override
    @NotNull
    public AdRequest2 getCallback() {
        return callback;
    }

}
