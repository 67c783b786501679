package com.drabenex.xmediator.mediation.applovin.internal;

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;

import java.lang.ref.WeakReference;

/**
 * Holds an adapter either strongly as a {@link Loadable} or through a {@link WeakReference}.
 */
public final class WeakAdapterRef<T> {
    /**
     * Either field may be null; resolveAdapter reads loadable first.
     */
    public final Object loadable;
    public final WeakReference ref;

    /**
     * Arguments come weak reference first, then strong, the reverse of the field order.
     */
    public WeakAdapterRef(WeakReference ref, Loadable loadable) {
        this.ref = ref;
        this.loadable = loadable;
    }
}
