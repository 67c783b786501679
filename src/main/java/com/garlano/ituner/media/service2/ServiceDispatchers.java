/*
 * Holds coroutine dispatchers that are read once from kotlinx Dispatchers when the class is
 * initialized. Getters expose them, so every caller shares the same instances. The IO dispatcher
 * serves blocking work, and both main fields are taken from Dispatchers.getMain().
 */
package com.garlano.ituner.media.service2;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class ServiceDispatchers {
    public static final CoroutineDispatcher ioDispatcher = Dispatchers.getIO();
    public static final MainCoroutineDispatcher mainDispatcher = Dispatchers.getMain();
    public static final MainCoroutineDispatcher mainImmediateDispatcher = Dispatchers.getMain();

    public static final CoroutineDispatcher getIoDispatcher() {
        return ioDispatcher;
    }

    public static final MainCoroutineDispatcher getMainImmediateDispatcher() {
        return mainImmediateDispatcher;
    }

    public static final MainCoroutineDispatcher getMainDispatcher() {
        return mainDispatcher;
    }
}
