/*
 * Describes one analytics event for Gson, which writes each private property under the JSON key in
 * its SerializedName; the lts and sns sections may be null.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Private constructor vals expose no getters, so only reflection reads them.
 */
internal class AnalyticsEventDto(
    @SerializedName("id")
    private val eventId: String,
    @SerializedName("name")
    private val eventName: String,
    @SerializedName("elapsed_ms")
    private val elapsedMs: Long,
    @SerializedName("session_id")
    private val sessionId: String,
    @SerializedName("user_properties")
    private val userProperties: UserPropertiesDto,
    @SerializedName("device")
    private val device: DeviceDto,
    @SerializedName("consent")
    private val consent: ConsentDto,
    @SerializedName("lts")
    private val ltsData: AdFrequencyState?,
    @SerializedName("sns")
    private val snsData: SnsData?
)
