/*
 * Returns one AdRepositoryFillerService per ad placement, building it on the first request and
 * reusing it afterwards. The map is static, so every instance of this class shares it. A service
 * created through one instance is returned by all the others, whatever factories they hold. A new
 * service is wired from three parts: an AdCache obtained for the placement, a PlacementLoader
 * built from the filler factory's gateway, adapter provider, settings and reporter, and a
 * FillerCallback.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public final class AdRepositoryFillerCache {
    @NotNull
    public static final ConcurrentHashMap<String, AdRepositoryFillerService> cache = new ConcurrentHashMap<>();
    @NotNull
    public final DispatcherProvider config;
    @NotNull
    public final PlacementHandlerFactory repositoryFactory;
    @NotNull
    public final FillerFactory fillerFactory;
    @NotNull
    public final ForegroundWatcher telemetry;

    public AdRepositoryFillerCache(@NotNull DispatcherProvider config, @NotNull PlacementHandlerFactory repositoryFactory, @NotNull FillerFactory fillerFactory, @NotNull ForegroundWatcher telemetry) {
        super();
        this.config = config;
        this.repositoryFactory = repositoryFactory;
        this.fillerFactory = fillerFactory;
        this.telemetry = telemetry;
    }

    @NotNull
    public final AdRepositoryFillerService getOrCreate(@NotNull AdPlacement adPlacement) {
        // Keys are the placement's toString text, so two placements that print the same share one
        // service.
        AdRepositoryFillerService cachedService = AdRepositoryFillerCache.cache.get(adPlacement.toString());
        if(cachedService != null) {
            XMediatorLogger logger = XMediatorLogger.INSTANCE;
            logger.debug(AdLogUtils.adRepoTag, () -> AdRepositoryFillerCache.cachedMessage(adPlacement, cachedService));
            return cachedService;
        }
        AdCache adCache = this.repositoryFactory.getOrCreateHandler(adPlacement);
        FillerFactory factory = this.fillerFactory;
        PlacementLoader placementLoader = new PlacementLoader(factory.gateway, factory.adapterProvider, adPlacement, factory.settings, factory.reporter);
        // The callback and the new service are given the same adCache instance that
        // repositoryFactory returned for this placement.
        FillerCallback fillerCallback = new FillerCallback(adCache, adPlacement);
        AdRepositoryFillerServiceDefault createdService = new AdRepositoryFillerServiceDefault(adPlacement, placementLoader, fillerCallback, this.config, this.telemetry, adCache);
        XMediatorLogger logger = XMediatorLogger.INSTANCE;
        // The logged hashCode lets log lines tell service instances apart. The service is stored
        // only after this log call.
        logger.debug(AdLogUtils.adRepoTag, () -> AdRepositoryFillerCache.createdMessage(adPlacement, createdService));
        AdRepositoryFillerCache.cache.put(adPlacement.toString(), createdService);
        return createdService;
    }

    public static final String cachedMessage(AdPlacement adPlacement, AdRepositoryFillerService service) {
        return "Returning cached AdRepositoryFillerService for " + adPlacement + ' ' + service.hashCode();
    }

    public static final String createdMessage(AdPlacement adPlacement, AdRepositoryFillerServiceDefault service) {
        return "Create new  AdRepositoryFillerService for " + adPlacement + ' ' + service.hashCode();
    }
}
