/*
 * Produces a BlockingDecision for an ad type and optional ad unit id. When the capping toggle is
 * on, it delegates to the located capping service; otherwise it delegates to the disabled capping
 * service.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.drabenex.xmediator.core.utils.XMediatorToggles;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CappingFactory implements AdInstanceFactory {

    @NotNull
    @Override
    public final BlockingDecision createAdInstance(@NotNull AdType adType, @Nullable String adUnitId) {
        return (XMediatorToggles.INSTANCE.isCappingEnabled() ? (CappingService) ServiceLocator.workerStatusService.getValue()
                : DisabledCappingService.INSTANCE).createAdInstance(adType, adUnitId);
    }
}
