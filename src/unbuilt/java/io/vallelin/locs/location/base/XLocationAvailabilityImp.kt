/*
 * Carries a single availability flag as an immutable value for XLocationAvailability.
 */
package io.vallelin.locs.location.base

data class XLocationAvailabilityImp(
        override val isLocationAvailable: Boolean
) : XLocationAvailability
