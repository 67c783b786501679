/*
 * Call-to-action button text, link and new-tab flag; JSON keys must match these capitalized
 * property names by default.
 */
package com.norvinia.library.data.repository.models

import kotlinx.serialization.Serializable

@Serializable
internal data class CtaDataResponse(
    val ButtonText: String,
    val URL: String,
    val OpenInNewTab: Boolean
)
