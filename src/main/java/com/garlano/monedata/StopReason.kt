package com.garlano.monedata

/** Why the wrapper stops Ixdatra, in the order the start checks run. */
internal enum class StopReason {
    REMOTE_CONFIG_DISABLED,
    NOT_WIFI_CONNECTION,
    WAITING_SECOND_SESSION,
    MONTHLY_START_LIMIT_REACHED,
    MONTHLY_ZAPPINGS_LIMIT_REACHED,
}
