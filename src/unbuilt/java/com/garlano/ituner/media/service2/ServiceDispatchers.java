package com.garlano.ituner.media.service2;

import kotlinx.coroutines.c1;
import kotlinx.coroutines.i2;
import kotlinx.coroutines.k0;

/**
 * Created once when the class loads; every caller gets the same shared instances.
 */
public abstract class ServiceDispatchers {
    public static final k0 ioDispatcher = c1.b();
    public static final i2 mainDispatcher = c1.c();
    public static final i2 mainImmediateDispatcher = c1.c();

    public static final k0 getIoDispatcher() {
        return ioDispatcher;
    }

    public static final i2 getMainImmediateDispatcher() {
        return mainImmediateDispatcher;
    }

    public static final i2 getMainDispatcher() {
        return mainDispatcher;
    }
}
