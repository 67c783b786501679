/*
 * Builds and holds the two service objects used for ad requests from one shared set of
 * dependencies. The constructor first touches the SdkConfig singleton, then stores the app key,
 * settings factory and user agent, and creates a ClientBidRequestContext and an AuctionRunner.
 * Both receive the same adapter initializer, time source, Application, user agent and activity
 * provider.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;

import com.weldedor.android.xmediator.core.domain.context.ActivityProvider;

import org.jetbrains.annotations.NotNull;

public final class AdServices {
    @NotNull
    public final String appKey;

    @NotNull
    public final BidderAdapterFactory settings;

    @NotNull
    public final String userAgent;

    @NotNull
    public final ClientBidRequestContext primaryServices;

    @NotNull
    public final AuctionRunner secondaryServices;

    public AdServices(@NotNull String appKey, @NotNull BidderAdapterFactory settings, @NotNull BidTokenProvider bidTokenProvider, @NotNull AdapterInitializer adapterInitializer, @NotNull AdTypeRegistry adTypeRegistry, @NotNull SystemClockTimeSource timeProvider, @NotNull Application activityDetector, @NotNull String userAgent, @NotNull ActivityProvider activityProvider) {
        // Touches SdkConfig so its defaults are initialized.
        SdkConfig sdkConfig = SdkConfig.INSTANCE;
        this.appKey = appKey;
        this.settings = settings;
        this.userAgent = userAgent;
        // Only this object receives the app key, the settings factory and the ad type registry.
        this.primaryServices = new ClientBidRequestContext(appKey, adapterInitializer, settings, adTypeRegistry, timeProvider, activityDetector, userAgent, activityProvider);
        // The bid token provider goes only to the AuctionRunner and is not kept as a field of this
        // class.
        this.secondaryServices = new AuctionRunner(adapterInitializer, timeProvider, activityDetector, userAgent, bidTokenProvider, activityProvider);
    }

}
