/*
 * Implements AdListener2 by logging each load and passing it straight to a PlacementLoader.
 * onLoadStarted does nothing. load logs through a lambda, so the message is built only if the
 * logger calls it. It then returns whatever the repository's load returns, including a suspension
 * marker, using the caller's Continuation.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.core.Either;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ManualAdLoader implements AdListener2 {
    @NotNull
    public final PlacementLoader adRepository;

    @NotNull
    public final AdPlacement scheduler;

    public ManualAdLoader(@NotNull PlacementLoader adRepository, @NotNull AdPlacement scheduler) {
        this.adRepository = adRepository;
        this.scheduler = scheduler;
    }

    // Nothing to do when a load starts.
    @Override
    public void onLoadStarted(@NotNull String adUnitId) {
    }

    @Override
    @Nullable
    public Object load(@NotNull LoadRequest request, @NotNull Continuation<? super Either<? extends AdError2, ? extends AdPromise>> action) {
        AdProviderLogger.logInfo(() -> describeManualLoad(this, request));
        // The caller's Continuation is passed on unchanged, so the repository's result resumes the
        // caller directly.
        return adRepository.load(request, action);
    }

    public static final String describeManualLoad(ManualAdLoader loader, LoadRequest request) {
        // Uses the scheduler's toString; for example, placement id home gives the scheduler text
        // followed by " ad manual load - home".
        return loader.scheduler + " ad manual load - " + request.placementId;
    }

}
