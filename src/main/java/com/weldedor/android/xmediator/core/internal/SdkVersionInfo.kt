/*
 * Gson-serialized payload with the client version, a map of adapter versions and a fixed SDK
 * version string, under snake_case keys.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class SdkVersionInfo(
    @SerializedName("client_version")
    private val clientVersion: String?,
    @SerializedName("adapter_versions")
    private val adapterVersions: Map<String, String>
) {
    @SerializedName("sdk_version")
    private val sdkVersion: String = "1.168.1"
}
