/*
 * Single shared StateMapper with no members of its own, created once in a static initializer.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class EmptyProvider implements StateMapper {

    @NotNull
    public static final EmptyProvider INSTANCE;

    static {
        EmptyProvider emptyProvider = new EmptyProvider();
        INSTANCE = emptyProvider;
    }
}
