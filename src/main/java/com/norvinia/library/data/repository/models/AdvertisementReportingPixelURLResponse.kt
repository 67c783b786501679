/*
 * Serializable record pairing a pixel URL with a text and numeric position.
 */
package com.norvinia.library.data.repository.models

import kotlinx.serialization.Serializable

@Serializable
internal data class AdvertisementReportingPixelURLResponse(
    val pixelURL: String,
    val positionText: String,
    val position: Double
)
