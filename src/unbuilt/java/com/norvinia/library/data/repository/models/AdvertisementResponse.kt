/*
 * Serializable record with a required type string plus optional ad data and URL.
 */
package com.norvinia.library.data.repository.models

import kotlinx.serialization.Serializable

@Serializable
internal data class AdvertisementResponse(
    val adData: AdvertisementDataResponse?,
    val type: String,
    val url: String?
)
