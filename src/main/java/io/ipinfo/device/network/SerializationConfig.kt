/*
 * Holds one Json instance and a Retrofit converter built from it, shared by both client builders.
 */
package io.ipinfo.device.network

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Converter
import retrofit2.converter.kotlinx.serialization.asConverterFactory

internal object SerializationConfig {
  internal val json: Json = Json { configureJson(this) }

  private fun configureJson(builder: JsonBuilder) {
    // Unknown response fields are skipped instead of making decoding fail.
    builder.ignoreUnknownKeys = true
  }

  internal val converterFactory: Converter.Factory =
    json.asConverterFactory("application/json; charset=utf-8".toMediaType())
}
