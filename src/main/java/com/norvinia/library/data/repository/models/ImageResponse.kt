/*
 * Four required image strings: decoding throws if any key is missing, since no property has a
 * default value.
 */
package com.norvinia.library.data.repository.models

import kotlinx.serialization.Serializable

@Serializable
internal data class ImageResponse(
    val url: String,
    val thumbnail: String,
    val svg: String,
    val square: String
)
