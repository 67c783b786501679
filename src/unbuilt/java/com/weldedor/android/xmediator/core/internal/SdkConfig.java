/*
 * Holds process-wide SDK settings in mutable static fields with built-in defaults, and exposes
 * them through the StartDispatcher methods of one singleton. Every getter reads the current static
 * value, so reassigning a field changes what later calls return. getAppId prefers the app id from
 * the loaded AppConfig. getWaterfallFor picks per-ad-type event types from the sampling settings.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.InitSettings;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SdkConfig implements StartDispatcher {
    public static final SdkConfig INSTANCE = new SdkConfig();

    @Nullable
    public static AppConfig appConfig;

    /**
     * Returned by getAppId whenever appConfig gives no app id.
     */
    @NotNull
    public static String fallbackId = "";

    @NotNull
    public static TimeoutConfig timeouts = new TimeoutConfig(5_000L, 5_000L, 10_000L);

    @NotNull
    public static StatsParams cacheExpiry = new StatsParams(24, 168);
    
    @NotNull
    public static List<NetworkInitRequest> waterfallItems = CollectionsKt.emptyList();
    
    @NotNull
    public static RetryBackoff.RetryConfig fastRetryBackoff = new RetryBackoff.RetryConfig(5000, 2.0f, 120000);
    
    @NotNull
    public static RetryBackoff.RetryConfig slowRetryBackoff = new RetryBackoff.RetryConfig(2000, 2.0f, 120000);
    
    @Nullable
    public static OverrideConfig overrides = null;
    
    @Nullable
    public static List<PlacementEntry> placementList = null;
    
    @NotNull
    public static InitSettings initSettings = new InitSettings();

    @NotNull
    public static AdRepositoryConfig sessionConfig = new AdRepositoryConfig(CollectionsKt.emptyList(), null, null, null);

    /**
     * The default has no sampling, so getWaterfallFor returns AllowAllFilter for every ad type
     * until this field is replaced.
     */
    @NotNull
    public static EventsConfig waterfallConfig = new EventsConfig(
            null, 
            new BatchConfig(
                    CollectionsKt.emptyList(),
                    1, 
                    5000L, 
                    false
            )
    );

    @Override
    @NotNull
    public String getAppId() {
        AppConfig config = appConfig;
        // A null appConfig, or a session app id of null, falls through to fallbackId.
        String appId = config != null ? config.session.appId : null;
        return appId != null ? appId : fallbackId;
    }

    @Override
    @NotNull
    public DebuggingSettings getDebuggingSettings() {
        // Resolved from initSettings on every call; the result is not cached.
        return SettingsResolver.resolve(initSettings);
    }

    @Override
    @NotNull
    public AdRepositoryConfig getRepositoryConfig() {
        return sessionConfig;
    }

    @Override
    @NotNull
    public TimeoutConfig getTimeouts() {
        return timeouts;
    }

    @NotNull
    public List<NetworkInitRequest> getWaterfallItems() {
        return waterfallItems;
    }

    @NotNull
    public Predicate getWaterfallFor(@NotNull AdType adType) {
        EventsSampling sampling = waterfallConfig.sampling;
        List<EventType2> eventTypes = null;
        
        // With sampling null, every ad type skips the switch and gets AllowAllFilter.
        if (sampling != null) {
            // An AdType with no case here leaves eventTypes null and so also gets AllowAllFilter.
            switch (adType) {
                case INTERSTITIAL:
                    eventTypes = sampling.interstitial;
                    break;
                case REWARDED:
                    eventTypes = sampling.rewarded;
                    break;
                case BANNER:
                    eventTypes = sampling.banner;
                    break;
                case NATIVE:
                    eventTypes = sampling.nativeAd;
                    break;
                case APP_OPEN:
                    eventTypes = sampling.appOpen;
                    break;
            }
        }

        // Only null means no filtering. An empty list is not null and goes to MediatorWhitelist.
        if (eventTypes == null) {
            return new AllowAllFilter();
        }

        return new MediatorWhitelist(eventTypes);
    }
}
