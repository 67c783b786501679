/*
 * Offers one shared DataListener instance, INSTANCE, which adds no members of its own.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class NoOpPhProvider implements DataListener {

    @NotNull
    public static final NoOpPhProvider INSTANCE = new NoOpPhProvider();
}
