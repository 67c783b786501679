/*
 * Five constants with ordinals 0 (RADIOS) to 4 (UNKNOWN).
 */
package com.tordato.countryradios.remoteconfig.marketing

enum class PromotedFunction {
    RADIOS,
    PODCASTS,
    LOCALS,
    WORLD,
    UNKNOWN
}
