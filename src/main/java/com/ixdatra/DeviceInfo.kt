/*
 * Holds device facts for serialization; each SerializedName fixes the JSON key, osVersion is the
 * only numeric field and emulator the only boolean.
 */
package com.ixdatra

import com.google.gson.annotations.SerializedName

/**
 * Public, unlike the internal request types beside it.
 */
data class DeviceInfo(
    @SerializedName("country")
    val country: String,
    @SerializedName("device")
    val device: String,
    @SerializedName("emulator")
    val emulator: Boolean,
    @SerializedName("fingerprint")
    val fingerprint: String,
    @SerializedName("language")
    val language: String,
    @SerializedName("manufacturer")
    val manufacturer: String,
    @SerializedName("model")
    val model: String,
    @SerializedName("os")
    val os: String,
    @SerializedName("osRelease")
    val osRelease: String,
    @SerializedName("osVersion")
    val osVersion: Int,
    @SerializedName("timezone")
    val timezone: String
)
