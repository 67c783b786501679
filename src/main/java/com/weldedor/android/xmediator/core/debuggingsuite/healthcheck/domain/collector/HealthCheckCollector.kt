/*
 * Declares the hooks that the SDK's public calls report into for the health check, with one method
 * for each kind of app call. Each hook takes the SdkInterface the call came through, then the
 * call's own arguments. Check hooks also take the Boolean result the app was given back.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.internal.NetworkPartner

/**
 * Receives the app's calls into the SDK for the health check. Written from its implementations
 * (the default, pending and no-op collectors).
 */
interface HealthCheckCollector {
    /**
     * appKey is nullable here, and it stays nullable in InitStartedEvent. The init settings arrive
     * as one object, while InitStartedEvent keeps their flags and user id as separate fields.
     */
    fun initStarted(sdkInterface: SdkInterface, initSettings: InitSettings, appKey: String?)
    fun initCompleted(sdkInterface: SdkInterface, partners: List<NetworkPartner>)
    fun initFailed(sdkInterface: SdkInterface)
    fun isInitializedChecked(sdkInterface: SdkInterface, result: Boolean)
    fun adapterAlreadyInitialized(sdkInterface: SdkInterface, name: String)
    fun userPropertiesChanged(sdkInterface: SdkInterface, userProperties: UserProperties)
    /**
     * placementId is non-null on adCreated and loadRequested, but may be null on isReadyChecked,
     * adShown and adClosed.
     */
    fun adCreated(sdkInterface: SdkInterface, placementId: String, adType: AdType)
    fun loadRequested(sdkInterface: SdkInterface, placementId: String, adType: AdType)
    fun isReadyChecked(sdkInterface: SdkInterface, placementId: String?, adType: AdType, result: Boolean)
    fun adShown(sdkInterface: SdkInterface, placementId: String?, adType: AdType, adSpace: String?)
    fun adClosed(sdkInterface: SdkInterface, placementId: String?, adType: AdType)
    fun eventTracked(sdkInterface: SdkInterface, appEvent: AppEvent)
    fun purchaseTracked(sdkInterface: SdkInterface, purchaseEvent: PurchaseEvent)
    fun adOpportunityTracked(sdkInterface: SdkInterface, adOpportunityEvent: AdOpportunityEvent)
    /**
     * adSpace is non-null here, while adShown accepts a null one.
     */
    fun isAdSpaceCappedChecked(sdkInterface: SdkInterface, adSpace: String, adType: AdType, result: Boolean)
}
