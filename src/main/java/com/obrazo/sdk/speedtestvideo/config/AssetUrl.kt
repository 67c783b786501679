package com.obrazo.sdk.speedtestvideo.config

import kotlinx.serialization.Serializable

/**
 * A single video asset source: an identifier [name], a human-readable [displayName]
 * and the [url] it is served from.
 */
@Serializable
internal data class AssetUrl(val name: String, val displayName: String, val url: String)
