/*
 * Acts as a one-argument callback taking a throwable. It detaches the stored loadable's load
 * listener, then passes a DestroyLoadableAction for that same loadable to the callbacks' data
 * function.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LoadFailureHandler implements Function1 {
    public final Loadable loadable;
    public final AdapterLoader callbacks;

    public LoadFailureHandler(Loadable loadable, AdapterLoader callbacks) {
        this.loadable = loadable;
        this.callbacks = callbacks;
    }

    @Override
    public final Object invoke(Object p1) {
        Throwable error = (Throwable) p1;
        this.loadable.setLoadListener(null);
        callbacks.data.invoke(new DestroyLoadableAction(loadable));
        return Unit.INSTANCE;
    }
}
