package sdk.data.enums

/**
 * The app's standby bucket as UsageStatsManager reports it (see DeviceStateReader.getStandbyBucket).
 */
enum class StandbyBucket {
    EXEMPTED,
    ACTIVE,
    WORKING_SET,
    FREQUENT,
    RARE,
    RESTRICTED,
    NEVER,
    UNKNOWN
}
