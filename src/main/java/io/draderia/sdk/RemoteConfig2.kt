package io.draderia.sdk

import com.google.gson.annotations.SerializedName

/** The SDK's configuration as the backend's config call answers it. */
data class RemoteConfig2(
    @SerializedName("heartbeatConfig")
    val heartbeatConfig: HeartbeatConfig? = null,
)
