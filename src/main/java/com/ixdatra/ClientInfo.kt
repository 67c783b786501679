/*
 * Holds the client snapshot that Gson serializes under the keys given in each annotation.
 */
package com.ixdatra

import com.google.gson.annotations.SerializedName

/**
 * Only features is readable outside the class; the nullable fields stay null when package info or
 * attribution lacks those values.
 */
internal data class ClientInfo(
    @SerializedName("appId")
    private val appId: String,
    @SerializedName("features")
    val features: ClientFeatures,
    @SerializedName("foreground")
    private val foreground: Boolean,
    @SerializedName("framework")
    private val framework: String?,
    @SerializedName("permissions")
    private val permissions: List<String>,
    @SerializedName("requestedPermissions")
    private val requestedPermissions: List<String>,
    @SerializedName("utm")
    private val utm: String?,
    @SerializedName("version")
    private val version: Long?,
    @SerializedName("versionName")
    private val versionName: String?,
)
