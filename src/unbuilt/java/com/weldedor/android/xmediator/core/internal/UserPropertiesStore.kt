package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.InAppPurchaseSummary
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.mediation.Mediation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.sanitizeJsonValue
import java.util.Date
import java.util.concurrent.atomic.AtomicReference

/**
 * Thread-safe store for [UserProperties] with atomic updates.
 */
internal class UserPropertiesStore(
    private val mediation: Mediation,
) {
    private val userProperties = AtomicReference(UserProperties())

    /**
     * Reset user properties to default empty state while preserving attribution.
     */
    fun resetUserProperties(): UserProperties =
        applyUpdate { copyAttributionOnly(it) }

    /**
     * Set the user identifier.
     */
    fun withUserId(userId: String?): UserProperties =
        applyUpdate { copyWithUserId(userId, it) }

    /**
     * Replace the user properties, keeping the current attribution when the new ones have none.
     */
    fun setUserProperties(properties: UserProperties) {
        // The caller's instance is stored as is. When it has no attribution, the current
        // attribution is written into that same object.
        applyUpdate { keepAttributionIfMissing(properties, it) }
    }

    /**
     * Remove all custom properties while keeping the other values and attribution.
     */
    fun clearCustomProperties(): UserProperties =
        applyUpdate { copyWithoutCustomProperties(it) }

    /**
     * Set the install date for the current user.
     */
    fun withInstallDate(date: Date?): UserProperties =
        applyUpdate { copyWithInstallDate(date, it) }

    /**
     * Set the in-app purchase summary for the current user.
     */
    fun withPurchaseSummary(summary: InAppPurchaseSummary?): UserProperties =
        applyUpdate { copyWithPurchaseSummary(summary, it) }

    /**
     * Add a boolean value to custom properties.
     */
    fun putBoolean(key: String, value: Boolean): UserProperties =
        update { addBooleanToBuilder(key, value, it) }

    /**
     * Add an integer value to custom properties.
     */
    fun putInt(key: String, value: Int): UserProperties =
        update { addIntToBuilder(key, value, it) }

    /**
     * Add a long value to custom properties.
     */
    fun putLong(key: String, value: Long): UserProperties =
        update { addLongToBuilder(key, value, it) }

    /**
     * Add a double value to custom properties.
     */
    fun putDouble(key: String, value: Double): UserProperties =
        update { addDoubleToBuilder(key, value, it) }

    /**
     * Add a string value to custom properties.
     */
    fun putString(key: String, value: String): UserProperties =
        update { addStringToBuilder(key, value, it) }

    /**
     * Add a string set value to custom properties.
     */
    fun putStringSet(key: String, value: Set<String>): UserProperties =
        update { addStringSetToBuilder(key, value, it) }

    /**
     * Remove a property from custom properties.
     */
    fun removeProperty(key: String): UserProperties =
        update { removeFromBuilder(key, it) }

    /**
     * Update user properties using a builder pattern.
     */
    fun update(block: (CustomProperties.Builder) -> Unit): UserProperties =
        applyUpdate { applyToCustomProperties(block, it) }

    /**
     * Merge the given values, sanitized, into the attribution properties.
     * Existing attribution properties are kept unless the given values override them.
     */
    fun mergeCustomProperties(properties: Map<String, Any?>) {
        // Values are sanitized before the emptiness check. An empty map skips the update entirely,
        // so nothing is logged and mediation is not called.
        val sanitized = properties.mapValues { sanitizeJsonValue(it.value) }
        if (sanitized.isEmpty()) {
            return
        }
        applyUpdate { mergeUserPropertiesInternal(sanitized, it) }
    }

    /**
     * The update may run more than once if another thread swaps the value first. Only the result
     * that wins compareAndSet is stored, logged and returned. The comparison is by reference, so
     * an equal but distinct object still counts as a change.
     */
    private fun applyUpdate(update: (UserProperties) -> UserProperties): UserProperties {
        var updated: UserProperties
        do {
            val oldValue = userProperties.get()
            updated = update(oldValue)
        } while (!userProperties.compareAndSet(oldValue, updated))

        // This runs once per call, after the swap. Every update, including custom property edits,
        // pushes the current userId to mediation.
        XMediatorLogger.info(Category.userProperties) { "Update userProperties: $updated" }
        mediation.setUserId(updated.userId)
        return updated
    }

    private fun copyWithUserId(userId: String?, it: UserProperties): UserProperties =
        UserProperties(userId, it.installDate, it.purchaseSummary, it.customProperties).apply {
            attribution = it.attribution
        }

    private fun keepAttributionIfMissing(properties: UserProperties, it: UserProperties): UserProperties {
        if (properties.attribution == null) {
            properties.attribution = it.attribution
        }
        return properties
    }

    private fun copyWithoutCustomProperties(it: UserProperties): UserProperties =
        UserProperties(it.userId, it.installDate, it.purchaseSummary, CustomProperties()).apply {
            attribution = it.attribution
        }

    private fun copyWithInstallDate(date: Date?, it: UserProperties): UserProperties =
        UserProperties(it.userId, date, it.purchaseSummary, it.customProperties).apply {
            attribution = it.attribution
        }

    private fun copyWithPurchaseSummary(summary: InAppPurchaseSummary?, it: UserProperties): UserProperties =
        UserProperties(it.userId, it.installDate, summary, it.customProperties).apply {
            attribution = it.attribution
        }

    private fun addBooleanToBuilder(key: String, value: Boolean, builder: CustomProperties.Builder) {
        builder.addBoolean(key, value)
    }

    private fun addIntToBuilder(key: String, value: Int, builder: CustomProperties.Builder) {
        builder.addInt(key, value)
    }

    private fun addLongToBuilder(key: String, value: Long, builder: CustomProperties.Builder) {
        builder.addLong(key, value)
    }

    private fun addDoubleToBuilder(key: String, value: Double, builder: CustomProperties.Builder) {
        builder.addDouble(key, value)
    }

    private fun addStringToBuilder(key: String, value: String, builder: CustomProperties.Builder) {
        builder.addString(key, value)
    }

    private fun addStringSetToBuilder(key: String, value: Set<String>, builder: CustomProperties.Builder) {
        builder.addStringSet(key, value)
    }

    private fun removeFromBuilder(key: String, builder: CustomProperties.Builder) {
        builder.remove(key)
    }

    private fun applyToCustomProperties(block: (CustomProperties.Builder) -> Unit, it: UserProperties): UserProperties {
        // The builder starts from the current entries, so the block edits on top of them rather
        // than replacing them.
        val builder = CustomProperties.Builder(it.customProperties.all)
        block(builder)
        return UserProperties(it.userId, it.installDate, it.purchaseSummary, builder.build()).apply {
            attribution = it.attribution
        }
    }

    /**
     * Every field except attribution takes the UserProperties constructor defaults, including
     * userId, which is then sent to mediation.
     */
    private fun copyAttributionOnly(it: UserProperties): UserProperties =
        UserProperties(customProperties = CustomProperties()).apply {
            attribution = it.attribution
        }

    private fun mergeUserPropertiesInternal(
        properties: Map<String, Any?>,
        it: UserProperties,
    ): UserProperties {
        // Only attribution changes here. The other fields, including the customProperties object,
        // are carried over unchanged.
        val updatedProperties = UserProperties(
            userId = it.userId,
            installDate = it.installDate,
            purchaseSummary = it.purchaseSummary,
            customProperties = it.customProperties
        )

        // Get existing attribution properties as base
        val attribution = it.attribution
        val existingProperties = attribution?.all ?: emptyMap()
        // On duplicate keys the new value wins. For example, {a=1, b=2} + {b=3} gives {a=1, b=3}.
        val mergedProperties = existingProperties + properties

        // Rebuild the attribution properties from the merged values, by type
        val builder = CustomProperties.Builder()
        // Types are checked in order, and any unmatched value is stored as its string form. A null
        // value becomes the string "null".
        mergedProperties.forEach { (key, value) ->
            when (value) {
                is String -> builder.addString(key, value)
                is Boolean -> builder.addBoolean(key, value)
                is Int -> builder.addInt(key, value)
                is Long -> builder.addLong(key, value)
                is Double -> builder.addDouble(key, value)
                is Set<*> -> {
                    // Elements that are not strings are dropped. For example, setOf("a", 1)
                    // becomes {"a"}.
                    val stringSet = value.filterIsInstance<String>().toSet()
                    builder.addStringSet(key, stringSet)
                }
                else -> {
                    // For any other type, convert to string
                    builder.addString(key, value.toString())
                }
            }
        }
        // Attribution is always replaced by a newly built object, never edited in place.
        updatedProperties.attribution = builder.build()

        return updatedProperties
    }
}
