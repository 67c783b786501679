package io.draderia.sdk

import com.google.gson.annotations.SerializedName

/**
 * Configuration for heartbeat behavior.
 * Controls the interval between periodic heartbeat transmissions, with separate intervals for cellular and non-cellular networks.
 */
data class HeartbeatConfig(
        /**
         * Heartbeat interval in minutes for non-cellular networks. Default interval is 30 minutes.
         */
        @SerializedName("interval") val interval: Long? = null,

        /**
         * Heartbeat interval in minutes for cellular networks. Falls back to interval, then to 60 minutes.
         */
        @SerializedName("intervalMobile") val intervalMobile: Long? = null,
)
