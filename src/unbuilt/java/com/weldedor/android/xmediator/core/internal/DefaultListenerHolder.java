/*
 * Single shared DataListener instance with no state or members of its own.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class DefaultListenerHolder implements DataListener {

    @NotNull
    public static final DefaultListenerHolder INSTANCE = new DefaultListenerHolder();
}
