/*
 * Immutable holder of the inputs for one ad request: placement id, test and debug flags, user
 * properties, several context objects and an optional exclusion list. The constructor only assigns
 * fields, so it does no validation, and the caller's list is stored as the same reference it was
 * given.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.UserProperties;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdRequestConfig {
    @NotNull
    public final ReportedPurchase adType;

    @NotNull
    public final String placementId;

    public final boolean isTest;

    public final boolean isDebug;

    @NotNull
    public final AppDetails requestTiming;

    @NotNull
    public final DeviceInfo2 retryPolicy;

    @NotNull
    public final UserProperties userProperties;

    @NotNull
    public final ConsentSnapshot networkStatus;

    @NotNull
    public final GlobalStatsReport sessionInfo;

    /**
     * The only nullable field; null stays null, and an empty list stays a separate, non-null
     * value.
     */
    @Nullable
    public final List<PlacementEntry> exclusions;

    /**
     * The constructor parameter is named list and is stored in exclusions.
     */
    public AdRequestConfig(@NotNull ReportedPurchase adType, @NotNull String placementId, boolean isTest, boolean isDebug, @NotNull AppDetails requestTiming, @NotNull DeviceInfo2 retryPolicy, @NotNull UserProperties userProperties, @NotNull ConsentSnapshot networkStatus, @NotNull GlobalStatsReport sessionInfo, @Nullable List<PlacementEntry> list) {
        this.adType = adType;
        this.placementId = placementId;
        this.isTest = isTest;
        this.isDebug = isDebug;
        this.requestTiming = requestTiming;
        this.retryPolicy = retryPolicy;
        this.userProperties = userProperties;
        this.networkStatus = networkStatus;
        this.sessionInfo = sessionInfo;
        this.exclusions = list;
    }

}
