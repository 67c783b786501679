/*
 * Hands out the main, IO and default coroutine dispatchers through three Lazy fields. Each field
 * calls its static factory on first access and keeps that result afterwards, as Kotlin's lazy
 * does. The factories only return the matching Dispatchers instance.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

import org.jetbrains.annotations.NotNull;

public final class DispatcherProvider {
    /**
     * Reading this forces Dispatchers.getMain, which needs a main dispatcher to be available to
     * kotlinx.coroutines.
     */
    @NotNull
    public final Lazy mainDispatcher = LazyKt.lazy(DispatcherProvider::createMainDispatcher);
    @NotNull
    public final Lazy ioDispatcher = LazyKt.lazy(DispatcherProvider::createIoDispatcher);
    @NotNull
    public final Lazy defaultDispatcher = LazyKt.lazy(DispatcherProvider::createDefaultDispatcher);

    public static final CoroutineDispatcher createDefaultDispatcher() {
        return Dispatchers.getDefault();
    }

    public static final CoroutineDispatcher createIoDispatcher() {
        return Dispatchers.getIO();
    }

    public static final MainCoroutineDispatcher createMainDispatcher() {
        return Dispatchers.getMain();
    }
}
