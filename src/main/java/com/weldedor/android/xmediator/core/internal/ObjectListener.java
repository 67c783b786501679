package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

/**
 * Listener that receives an arbitrary object.
 */
public interface ObjectListener {

    /**
     * Implementations receive a non-null value. NoOpListener2 simply drops it.
     */
    void onValue(@NotNull Object sdkObj);
}
