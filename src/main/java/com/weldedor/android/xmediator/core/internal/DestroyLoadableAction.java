/*
 * Wraps a loadable in a Kotlin no-argument function, so that calling it destroys the loadable and
 * returns Unit wherever a Function0 is expected.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DestroyLoadableAction implements Function0 {
    public final Loadable loadable;

    public DestroyLoadableAction(Loadable loadable) {
        this.loadable = loadable;
    }

    @Override
    public final Object invoke() {
        this.loadable.destroy();
        return Unit.INSTANCE;
    }
}
