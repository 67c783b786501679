package com.garlano.coreprovider.ads.domain

/**
 * Unit of a frequency-cap period; NO_CAPS disables the cap.
 */
enum class CapPeriod {
    NO_CAPS,
    MINUTES,
    HOURS,
    DAYS
}
