/*
 * Holds the settings for one location-update request, built only through create, which runs a
 * configuration block on a fresh instance. The setters for numUpdates and priority reject invalid
 * values with IllegalArgumentException.
 */
package io.vallelin.locs.location.base

class XLocationRequest private constructor() {

    var numUpdates: Int = Integer.MAX_VALUE
        set(value) {
            require(value > 0) { "Invalid numUpdates " + value }
            field = value
        }

    var interval: Long = 3600000
    /**
     * Copies interval's default only at construction, so setting interval later leaves
     * fastestInterval unchanged.
     */
    var fastestInterval: Long = interval
    var smallestDisplacement: Float = 0.0f
    var priority: Int = PRIORITY_BALANCED_POWER_ACCURACY
        set(value) {
            require(value == PRIORITY_HIGH_ACCURACY
                    || value == PRIORITY_BALANCED_POWER_ACCURACY
                    || value == PRIORITY_LOW_POWER
                    || value == PRIORITY_NO_POWER) {
                "Invalid priority " + value
            }
            field = value
        }
    var expirationDuration: Long = 3600

    /**
     * expirationDuration is not compared, so two requests that differ only there still count as
     * the same.
     */
    fun isSameAs(xLocationRequest: XLocationRequest): Boolean {
        return priority == xLocationRequest.priority &&
               numUpdates == xLocationRequest.numUpdates &&
               interval == xLocationRequest.interval &&
               fastestInterval == xLocationRequest.fastestInterval &&
               smallestDisplacement == xLocationRequest.smallestDisplacement
    }

    companion object {

        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102
        const val PRIORITY_LOW_POWER = 104
        const val PRIORITY_NO_POWER = 105

        @JvmStatic
        fun create(block: XLocationRequest.() -> Unit): XLocationRequest {
            return XLocationRequest().apply(block)
        }
    }
}
