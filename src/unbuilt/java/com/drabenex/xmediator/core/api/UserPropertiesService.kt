/*
 * Wraps UserPropertiesStore so callers can read and change user properties: an ID, an install
 * date, a purchase summary and typed custom properties. Every method first logs its call under
 * Category.XMediatorAdsInit. Reads return the store's current value at once. Each change runs in a
 * launched coroutine that asks the store for an updated UserProperties and then passes that result
 * to HealthCheck.userPropertiesChanged, tagged SdkInterface.Simplified. Setters launch the write
 * and return without waiting, so a get() that follows a setter cannot rely on seeing the change.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.InAppPurchaseSummary
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.internal.UserPropertiesStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.c1
import kotlinx.coroutines.launch
import java.util.Date

/**
 * The constructor is internal, so only code in the same module can create this service and supply
 * its store.
 */
public class UserPropertiesService internal constructor(
    private val userPropertiesService: UserPropertiesStore
) {

    public fun get(): UserProperties {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.get" }
        // Reads the store's userProperties holder directly and does not wait for any setter
        // coroutine that is still pending.
        return userPropertiesService.userProperties.get()
    }

    public fun setUserId(userId: String?) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.setUserId $userId" }
        // A new CoroutineScope is built on c1.b() for every call, and the Job returned by launch
        // is dropped, so nothing here can cancel or await the update.
        CoroutineScope(c1.b()).launch {
            // A null userId is passed to the store as is, and withUserId decides what null means.
            val newUserProperties = userPropertiesService.withUserId(userId)
            // Reporting after the store call means the health check receives the snapshot that
            // already holds this change; if withUserId throws, nothing is reported.
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, newUserProperties)
        }
    }

    public fun setInstallDate(date: Date?) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.setInstallDate $date" }
        CoroutineScope(c1.b()).launch {
            val newUserProperties = userPropertiesService.withInstallDate(date)
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, newUserProperties)
        }
    }

    public fun setPurchaseSummary(summary: InAppPurchaseSummary?) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.setPurchaseSummary $summary" }
        CoroutineScope(c1.b()).launch {
            val newUserProperties = userPropertiesService.withPurchaseSummary(summary)
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, newUserProperties)
        }
    }

    /**
     * The overload is chosen by the static type of value at compile time, so
     * setCustomProperty("level", 3) reaches putInt while setCustomProperty("level", 3L) reaches
     * putLong.
     */
    public fun setCustomProperty(name: String, value: Boolean) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.setCustomProperty(Boolean) $name=$value" }
        CoroutineScope(c1.b()).launch {
            val newUserProperties = userPropertiesService.putBoolean(name, value)
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, newUserProperties)
        }
    }

    public fun setCustomProperty(name: String, value: Int) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.setCustomProperty(Int) $name=$value" }
        CoroutineScope(c1.b()).launch {
            val newUserProperties = userPropertiesService.putInt(name, value)
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, newUserProperties)
        }
    }

    public fun setCustomProperty(name: String, value: Long) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.setCustomProperty(Long) $name=$value" }
        CoroutineScope(c1.b()).launch {
            val newUserProperties = userPropertiesService.putLong(name, value)
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, newUserProperties)
        }
    }

    public fun setCustomProperty(name: String, value: Double) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.setCustomProperty(Double) $name=$value" }
        CoroutineScope(c1.b()).launch {
            val newUserProperties = userPropertiesService.putDouble(name, value)
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, newUserProperties)
        }
    }

    public fun setCustomProperty(name: String, value: String) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.setCustomProperty(String) $name=$value" }
        CoroutineScope(c1.b()).launch {
            val newUserProperties = userPropertiesService.putString(name, value)
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, newUserProperties)
        }
    }

    public fun setCustomProperty(name: String, value: Set<String>) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.setCustomProperty(Set<String>) $name=$value" }
        CoroutineScope(c1.b()).launch {
            val newUserProperties = userPropertiesService.putStringSet(name, value)
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, newUserProperties)
        }
    }

    /**
     * Removes all userProperties defined previously.
     */
    public fun clear() {
        // Uses resetUserProperties, while clearCustomProperties below uses resetCustomProperties;
        // which fields each one drops is decided by the store.
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.clear" }
        CoroutineScope(c1.b()).launch {
            val newUserProperties = userPropertiesService.resetUserProperties()
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, newUserProperties)
        }
    }

    /**
     * Removes all custom properties.
     */
    public fun clearCustomProperties() {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.clearCustomProperties" }
        CoroutineScope(c1.b()).launch {
            val newUserProperties = userPropertiesService.resetCustomProperties()
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, newUserProperties)
        }
    }

    /**
     * Removes a custom property with the name passed.
     * @param name key of the property to remove.
     */
    public fun removeCustomProperty(name: String) {
        // The log records only that the call was made, not whether the later removal in the
        // coroutine succeeded.
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #UserProperties.removeCustomProperty $name" }
        CoroutineScope(c1.b()).launch {
            val newUserProperties = userPropertiesService.removeProperty(name)
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, newUserProperties)
        }
    }
}
