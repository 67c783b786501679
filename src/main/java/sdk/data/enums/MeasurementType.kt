package sdk.data.enums

/**
 * Kind of a stored measurement. Stored by its enum name (see Measurement), so names must not change.
 */
enum class MeasurementType {
    COVERAGE,
    SPEED_TEST,
    MULTI_LATENCY_TEST,
    WEB_BROWSING,
    REGISTRATION,
    COLLECTION_STATS,
    UNKNOWN
}
