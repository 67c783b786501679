package io.ipinfo.device.models

import kotlinx.serialization.Serializable

/** The lookup answer: the public address the request came from. */
@Serializable
data class IPInfo(
    val ip: String? = null,
)
