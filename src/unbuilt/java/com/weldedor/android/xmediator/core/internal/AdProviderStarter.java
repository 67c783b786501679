/*
 * Logs a start message, then asks the injected initializer to initialize with the dispatcher taken
 * from SdkConfig, passing the caller's coroutine through. start follows the Kotlin suspend
 * convention: it returns the suspension marker while initialization has not finished, and
 * otherwise Unit.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdProviderStarter {
    @NotNull
    public final AdRepositoryInitializer provider;
    @NotNull
    public final StartDispatcher dispatcher;

    public AdProviderStarter(AdRepositoryInitializer provider) {
        this.provider = provider;
        // The dispatcher is always SdkConfig.INSTANCE, and the constructor offers no way to pass
        // another.
        dispatcher = SdkConfig.INSTANCE;
    }

    @Nullable
    public final Object start(@NotNull SdkInitCoroutine sdkInitCoroutine) {
        AdProviderLogger.logInfo(AdProviderStarter::startingMessage);
        Object result = provider.initialize(dispatcher.getDispatcher(), sdkInitCoroutine);
        // Hands back the suspension marker while the provider is still starting
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    public static final String startingMessage() {
        return "Starting ad provider";
    }
}
