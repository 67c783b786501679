package com.weldedor.android.xmediator.core.internal;

/**
 * Combines several interfaces into a single type.
 */
public interface CompositeEventSource
    extends AdFetchSource, PurchaseListener, Initializer {
}
