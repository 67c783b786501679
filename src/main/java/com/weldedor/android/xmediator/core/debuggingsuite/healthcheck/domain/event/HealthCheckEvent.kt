/*
 * Defines one immutable data class for each recorded app call. Every class implements
 * HealthCheckEvent, so a mixed list can be sorted by timestamp or filtered by sdkInterface without
 * knowing the concrete kind. Because they are data classes, two events with the same fields
 * compare equal. For example, two identical isReady checks made in the same millisecond would
 * merge in a Set.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * One call of the app into the SDK, as the health check records it (DefaultHealthCheckCollector
 * builds them; the evaluators read them). Written from those callers: each event carries the time
 * it was made at and the interface it came through.
 */
interface HealthCheckEvent {
    val timestamp: Long
    val sdkInterface: SdkInterface
}

/**
 * Stores the init settings flattened into separate fields, so the fields are compared one by one
 * when events are checked for equality.
 */
data class InitStartedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val test: Boolean,
    val verbose: Boolean,
    val userId: String?,
    val appKey: String?,
    val isCMPAutomationEnabled: Boolean,
) : HealthCheckEvent

/**
 * Keeps no partner list, although the collector's initCompleted hook receives one.
 */
data class InitCompletedEvent(override val timestamp: Long, override val sdkInterface: SdkInterface) : HealthCheckEvent

data class InitFailedEvent(override val timestamp: Long, override val sdkInterface: SdkInterface) : HealthCheckEvent

data class IsInitializedCheckedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val result: Boolean,
) : HealthCheckEvent

data class AdapterAlreadyInitializedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val name: String,
) : HealthCheckEvent

/**
 * Both userId and customProperties may be null, and so may individual property values, so readers
 * must handle all three cases.
 */
data class UserPropertiesChangedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val userId: String?,
    val customProperties: Map<String, Any?>?,
) : HealthCheckEvent

data class AdCreatedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val placementId: String,
    val adType: AdType,
) : HealthCheckEvent

data class LoadRequestedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val placementId: String,
    val adType: AdType,
) : HealthCheckEvent

data class IsReadyCheckedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val placementId: String?,
    val adType: AdType,
    val result: Boolean,
) : HealthCheckEvent

data class AdShownEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val placementId: String?,
    val adType: AdType,
    val adSpace: String?,
) : HealthCheckEvent

data class AdClosedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val placementId: String?,
    val adType: AdType,
) : HealthCheckEvent

/**
 * name is always present, while the properties map may be null.
 */
data class EventTrackedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val name: String,
    val properties: Map<String, Any?>?,
) : HealthCheckEvent

/**
 * price is the only non-null field here; sku and name may both be null.
 */
data class PurchaseTrackedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val sku: String?,
    val name: String?,
    val price: String,
) : HealthCheckEvent

/**
 * Has no placement id: only the ad type and an optional ad space.
 */
data class AdOpportunityTrackedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val adType: AdType,
    val adSpace: String?,
) : HealthCheckEvent

/**
 * Has the same shape as IsReadyCheckedEvent, but it is keyed by a required ad space instead of a
 * placement id.
 */
data class IsAdSpaceCappedCheckedEvent(
    override val timestamp: Long,
    override val sdkInterface: SdkInterface,
    val adSpace: String,
    val adType: AdType,
    val result: Boolean,
) : HealthCheckEvent
