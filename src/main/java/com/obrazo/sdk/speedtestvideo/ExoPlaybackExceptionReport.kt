/*
 * Builds a serializable description of a playback exception and encodes it as JSON, with the keys
 * "class" and "toString" renamed.
 */
package com.obrazo.sdk.speedtestvideo

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
internal data class ExoPlaybackExceptionReport(
    @SerialName("class")
    val className: String,
    val type: Int? = null,
    val errorCode: Int? = null,
    val errorCodeName: String? = null,
    val rendererName: String? = null,
    val stackTrace: String,
    @SerialName("toString")
    val toString: String
) {
    /**
     * The default Json configuration leaves out properties that still equal their default null.
     */
    fun toJson() = Json.encodeToString(this)
}
