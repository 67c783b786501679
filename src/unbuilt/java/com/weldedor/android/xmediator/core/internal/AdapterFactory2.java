/*
 * Builds one ImpressionNotifier per createLoader call. The notifier gets a fresh
 * CoroutineScopeProvider and the result of kotlinx.coroutines.o0.a applied to that provider's
 * lazily computed context. It also gets the request wrapped in AdWrapper, the listener, the string
 * argument, and the logger and viewability service that the factory holds for all the loaders it
 * makes.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.AdTypeLogger;

import org.jetbrains.annotations.NotNull;

public final class AdapterFactory2 implements AdLoaderFactory {

    @NotNull
    public final AdTypeLogger adTypeLogger;

    @NotNull
    public final ViewabilityConfigService viewabilityConfigService;

    public AdapterFactory2(@NotNull AdTypeLogger adTypeLogger, @NotNull ViewabilityConfigService viewabilityConfigService) {
        this.adTypeLogger = adTypeLogger;
        this.viewabilityConfigService = viewabilityConfigService;
    }

    @Override
    @NotNull
    public final ImpressionNotifier createLoader(@NotNull String str, @NotNull AdRequest2 adRequest2, @NotNull LoadListener loadListener) {
        str.getClass();
        adRequest2.getClass();
        loadListener.getClass();
        // A new provider is created on every call, so the provider and its lazy context are never
        // shared between loaders.
        CoroutineScopeProvider coroutineScopeProvider = new CoroutineScopeProvider();
        return new ImpressionNotifier(coroutineScopeProvider, kotlinx.coroutines.o0.a((kotlin.coroutines.j) coroutineScopeProvider.lazyContext.getValue()), new AdWrapper(adRequest2), loadListener, str, this.adTypeLogger, this.viewabilityConfigService);
    }
}
