/*
 * Holder class whose single shared INSTANCE is created eagerly when the class loads.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class DefaultInstanceHolder {

    @NotNull
    public static final DefaultInstanceHolder INSTANCE = new DefaultInstanceHolder();
}
