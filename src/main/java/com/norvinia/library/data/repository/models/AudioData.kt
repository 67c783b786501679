/*
 * Pairs two Double values, suggestedIn and suggestedOut, as a kotlinx-serializable model.
 */
package com.norvinia.library.data.repository.models

import kotlinx.serialization.Serializable

@Serializable
internal data class AudioData(val suggestedIn: Double, val suggestedOut: Double)
