/*
 * Serializable record grouping a list of preference image responses with Texts.
 */
package com.norvinia.library.data.repository.models

import kotlinx.serialization.Serializable

@Serializable
internal class AppSettingsResponse(
    val preferences: List<PreferenceImageResponse>,
    val texts: Texts
)
