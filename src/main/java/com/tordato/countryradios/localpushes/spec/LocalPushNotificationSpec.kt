/*
 * Maps each category to its schedules; EMPTY holds no categories.
 */
package com.tordato.countryradios.localpushes.spec

data class LocalPushNotificationSpec(
    val categories: Map<LocalPushCategory, List<LocalPushNotificationSchedule>>,
) {
    /**
     * Categories absent from the map yield an empty list, never null.
     */
    fun getPushesFor(category: LocalPushCategory): List<LocalPushNotificationSchedule> =
        categories[category] ?: emptyList()

    companion object {
        val EMPTY = LocalPushNotificationSpec(emptyMap())
    }
}
