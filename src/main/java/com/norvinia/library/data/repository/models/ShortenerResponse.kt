/*
 * Carries one shortened URL string through kotlinx.serialization.
 */
package com.norvinia.library.data.repository.models

import kotlinx.serialization.Serializable

/**
 * The serialized key is shortURL, matching the property name exactly.
 */
@Serializable
internal class ShortenerResponse(val shortURL: String)
