/*
 * Defines an error record whose fields Gson maps to snake_case JSON keys such as event_timestamp.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Fields are private with no accessors, so only reflection-based serialization reads them.
 */
internal class ErrorEvent(
    @SerializedName("event_timestamp")
    private val eventTimestamp: Long,
    @SerializedName("type")
    private val type: String,
    @SerializedName("component")
    private val component: String?,
    @SerializedName("thread_count")
    private val threadCount: Int?,
    @SerializedName("message")
    private val message: String?,
    @SerializedName("stacktrace")
    private val stacktrace: List<String>,
    @SerializedName("toggles")
    private val toggles: Set<String>
)
