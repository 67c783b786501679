/*
 * Keeps an insertion-ordered map from ad network id to the ad type and ad space of each loaded ad
 * object. Every add or remove is logged at info level, followed by a debug dump of the whole map.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.LinkedHashMap;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.annotations.NotNull;

public final class LoadedAdObjectRegistry {
    @NotNull
    public final LinkedHashMap<String, Pair<AdType, String>> adObjects = new LinkedHashMap<>();

    /**
     * The component argument is accepted but not stored or used.
     */
    public LoadedAdObjectRegistry(@NotNull SdkInitializerComponent sdkInitializerComponent) {}

    public final void addAdObject(
        @NotNull String adNetworkId,
        String adSpace,
        @NotNull AdType adType
    ) {
        XMediatorLogger logger = XMediatorLogger.INSTANCE;
        String tag = AdObjectsLog.tag;
        logger.info(tag, () -> "Adding loaded ad object: " + adType + " " + adSpace + ": " + adNetworkId);
        // Adding an id that is already present replaces its type and space, but LinkedHashMap
        // keeps the id's original position in iteration order.
        adObjects.put(adNetworkId, TuplesKt.to(adType, adSpace));
        logger.debug(tag, () -> "Loaded ad objects: " + adObjects);
    }

    public final void removeAdObject(@NotNull String adNetworkId) {
        XMediatorLogger logger = XMediatorLogger.INSTANCE;
        String tag = AdObjectsLog.tag;
        logger.info(tag, () -> "Removing ad object: " + adNetworkId);
        // Removing an id that is absent changes nothing, though both log lines are still written.
        adObjects.remove(adNetworkId);
        logger.debug(tag, () -> "Loaded ad objects: " + adObjects);
    }
}
