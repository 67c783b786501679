package com.drabenex.xmediator.mediation.applovin.internal;

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.lang.ref.Reference;

/** Helpers for resolving adapter references. */
public abstract class AdapterReferences {
    /**
     * For event "onAdClicked" this gives "Could not deliver onAdClicked. Adapter reference is gone
     * (garbage collected)."
     */
    public static final String buildGoneMessage(String event) {
        return "Could not deliver " + event + ". Adapter reference is gone (garbage collected).";
    }

    /** Prefers the strong reference, then the weak one; logs a warning when neither holds the adapter. */
    public static final Object resolveAdapter(WeakAdapterRef ref, String logger, String event) {
        // When loadable is set, the weak reference is never consulted.
        Object adapter = ref.loadable;
        if (adapter == null) {
            Reference weak = ref.ref;
            if (weak != null) {
                adapter = weak.get();
            } else {
                adapter = null;
            }
        }

        // A null return means the event cannot be delivered; callers must handle it. The message
        // goes to the logger as a lambda, not as a built string.
        if (adapter == null) {
            XMediatorLogger.INSTANCE.warning(logger, () -> buildGoneMessage(event));
        }
        return adapter;
    }
}
