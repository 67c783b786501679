package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

/**
 * Listener that ignores every value it receives.
 */
public final class NoOpListener2 implements ObjectListener {

    @NotNull public static final NoOpListener2 INSTANCE = new NoOpListener2();

    @Override
    public void onValue(@NotNull Object sdkObj) {
        sdkObj.getClass();
        // no-op
    }
}
