/*
 * Implements the health-check collector contract with methods that do nothing, so callers can
 * report init, ad, tracking and capping events without checking whether collection is active. As a
 * Kotlin object, it is one shared instance with no state, so any thread may call it and repeated
 * calls have no effect.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.collector

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheckCollector
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.internal.NetworkPartner

/**
 * Every override below has an empty body. Arguments, including nullable placement IDs and ad
 * spaces, are accepted and discarded; nothing is stored or forwarded.
 */
internal object NoOpHealthCheckCollector : HealthCheckCollector {
    override fun initStarted(sdkInterface: SdkInterface, initSettings: InitSettings, appKey: String?) {}

    override fun initCompleted(sdkInterface: SdkInterface, partners: List<NetworkPartner>) {}

    override fun initFailed(sdkInterface: SdkInterface) {}

    override fun isInitializedChecked(sdkInterface: SdkInterface, result: Boolean) {}

    override fun adapterAlreadyInitialized(sdkInterface: SdkInterface, name: String) {}

    override fun userPropertiesChanged(sdkInterface: SdkInterface, userProperties: UserProperties) {}

    override fun adCreated(sdkInterface: SdkInterface, placementId: String, adType: AdType) {}

    override fun loadRequested(sdkInterface: SdkInterface, placementId: String, adType: AdType) {}

    /**
     * Methods that receive a check result ignore it too, so results reported here never reach any
     * report.
     */
    override fun isReadyChecked(sdkInterface: SdkInterface, placementId: String?, adType: AdType, result: Boolean) {}

    override fun adShown(sdkInterface: SdkInterface, placementId: String?, adType: AdType, adSpace: String?) {}

    override fun adClosed(sdkInterface: SdkInterface, placementId: String?, adType: AdType) {}

    override fun eventTracked(sdkInterface: SdkInterface, appEvent: AppEvent) {}

    override fun purchaseTracked(sdkInterface: SdkInterface, purchaseEvent: PurchaseEvent) {}

    override fun adOpportunityTracked(sdkInterface: SdkInterface, adOpportunityEvent: AdOpportunityEvent) {}

    override fun isAdSpaceCappedChecked(sdkInterface: SdkInterface, adSpace: String, adType: AdType, result: Boolean) {}
}
