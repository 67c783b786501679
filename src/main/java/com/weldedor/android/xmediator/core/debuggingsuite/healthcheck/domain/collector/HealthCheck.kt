/*
 * Sends each health-check call to whichever collector is current: first the buffer, and then the
 * target after enable or the no-op after disable. Both fields are volatile. The two switches are
 * synchronized, but the forwarding methods are not. Each forwarding method reads the collector
 * once and returns whatever that collector returns.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.collector.NoOpHealthCheckCollector
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.collector.PendingHealthCheckCollector
import com.weldedor.android.xmediator.core.internal.NetworkPartner

/**
 * The health check's entry point for the SDK's public calls (XMediatorAds, XMediatorSdk, the ad
 * managers, the init pipeline). Written from those callers: until the init resolves the health
 * check's gate, calls are buffered (PendingHealthCheckCollector); enable replays them to the
 * collector the init built and sends later calls there; disable drops them and ignores later
 * calls.
 */
object HealthCheck {
    /**
     * Non-null only until the first enable or disable. After that it stays null, so later switches
     * replay and clear nothing.
     */
    @Volatile
    private var pending: PendingHealthCheckCollector? = PendingHealthCheckCollector()

    /**
     * Starts as the same object as pending, so calls made before either switch land in the buffer.
     */
    @Volatile
    private var collector: HealthCheckCollector = pending!!

    @Synchronized
    fun enable(target: HealthCheckCollector) {
        // The buffered calls reach the target before collector is reassigned, and the buffer is
        // cleared afterwards.
        pending?.let {
            it.replayTo(target)
            it.clear()
        }
        pending = null
        // A second enable only changes where later calls go; the first target gets nothing more.
        collector = target
    }

    @Synchronized
    fun disable() {
        // Also works after enable: later calls stop reaching the enabled collector and go to the
        // no-op one.
        pending?.clear()
        pending = null
        collector = NoOpHealthCheckCollector
    }

    /**
     * Every method from here on passes its arguments through unchanged.
     */
    fun initStarted(sdkInterface: SdkInterface, initSettings: InitSettings, appKey: String?) =
        collector.initStarted(sdkInterface, initSettings, appKey)

    fun initCompleted(sdkInterface: SdkInterface, partners: List<NetworkPartner>) =
        collector.initCompleted(sdkInterface, partners)

    fun initFailed(sdkInterface: SdkInterface) = collector.initFailed(sdkInterface)

    /**
     * The result is one the caller already computed, and it is only reported here; the same holds
     * for isReadyChecked and isAdSpaceCappedChecked.
     */
    fun isInitializedChecked(sdkInterface: SdkInterface, result: Boolean) =
        collector.isInitializedChecked(sdkInterface, result)

    fun userPropertiesChanged(sdkInterface: SdkInterface, userProperties: UserProperties) =
        collector.userPropertiesChanged(sdkInterface, userProperties)

    fun adCreated(sdkInterface: SdkInterface, placementId: String, adType: AdType) =
        collector.adCreated(sdkInterface, placementId, adType)

    fun loadRequested(sdkInterface: SdkInterface, placementId: String, adType: AdType) =
        collector.loadRequested(sdkInterface, placementId, adType)

    fun isReadyChecked(sdkInterface: SdkInterface, placementId: String?, adType: AdType, result: Boolean) =
        collector.isReadyChecked(sdkInterface, placementId, adType, result)

    /**
     * The placement id may be null here and in adClosed and isReadyChecked, unlike adCreated and
     * loadRequested.
     */
    fun adShown(sdkInterface: SdkInterface, placementId: String?, adType: AdType, adSpace: String?) =
        collector.adShown(sdkInterface, placementId, adType, adSpace)

    fun adClosed(sdkInterface: SdkInterface, placementId: String?, adType: AdType) =
        collector.adClosed(sdkInterface, placementId, adType)

    fun eventTracked(sdkInterface: SdkInterface, appEvent: AppEvent) = collector.eventTracked(sdkInterface, appEvent)

    fun purchaseTracked(sdkInterface: SdkInterface, purchaseEvent: PurchaseEvent) =
        collector.purchaseTracked(sdkInterface, purchaseEvent)

    fun adOpportunityTracked(sdkInterface: SdkInterface, adOpportunityEvent: AdOpportunityEvent) =
        collector.adOpportunityTracked(sdkInterface, adOpportunityEvent)

    fun isAdSpaceCappedChecked(sdkInterface: SdkInterface, adSpace: String, adType: AdType, result: Boolean) =
        collector.isAdSpaceCappedChecked(sdkInterface, adSpace, adType, result)
}
