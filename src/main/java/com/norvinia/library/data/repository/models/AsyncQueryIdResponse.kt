/*
 * Carries a single Long queryId that kotlinx.serialization can encode and decode.
 */
package com.norvinia.library.data.repository.models

import kotlinx.serialization.Serializable

@Serializable
internal data class AsyncQueryIdResponse(val queryId: Long)
