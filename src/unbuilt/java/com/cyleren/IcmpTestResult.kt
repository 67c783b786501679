/*
 * Holds the settings and results of one ICMP test, covering ping statistics and traceroute
 * configuration, as an immutable data class.
 */
package com.cyleren

/**
 * Every field defaults to null except testStatus, so IcmpTestResult() with no arguments describes
 * a test marked ResultStatus.NOT_PERFORMED.
 */
data class IcmpTestResult(
    val testCount: Int? = null,
    val testSize: Int? = null,
    val testInterval: Int? = null,
    val testArguments: String? = null,
    val testStatus: Int = ResultStatus.NOT_PERFORMED.value,
    val testServer: String? = null,
    val latencyMax: Double? = null,
    val latencyMin: Double? = null,
    val latencyAverage: Double? = null,
    val packetSent: Int? = null,
    val packetLost: Int? = null,
    val packetLostPercentage: Double? = null,
    val bytesSent: Int? = null,
    val tracerouteStatus: Int? = null,
    val tracerouteNodeInfo: String? = null,
    val tracerouteTtl: Int? = null,
    val tracerouteConfigPacketDelay: Int? = null,
    val tracerouteConfigPacketCount: Int? = null,
    val tracerouteConfigMaxHopCount: Int? = null,
    val tracerouteConfigMaxNodeTimeout: Int? = null,
    val tracerouteConfigIpMaskCount: Int? = null,
)
