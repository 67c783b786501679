/*
 * Maps between JSON objects and PodcastInfo instances through Moshi, pairing "podcast",
 * "error_code" and "error_message" with podcast, errorCode and errorMessage. The option indexes 0
 * to 2 drive the when branches in fromJson, so the table and the branches must change together.
 * fromJson gathers the values in locals and applies them to a new PodcastInfo, while toJson emits
 * the three keys in a fixed order.
 */
package com.garlano.mytuner.dataprovider.api

import com.garlano.mytuner.dataprovider.api.APIResponse.APIPodcastInfo
import com.garlano.mytuner.dataprovider.api.APIResponse.PodcastInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class APIResponse_PodcastInfoJsonAdapter(moshi: Moshi) : JsonAdapter<PodcastInfo>() {
  private val options: JsonReader.Options = JsonReader.Options.of("podcast", "error_code",
      "error_message")

  private val podcastAdapter: JsonAdapter<APIPodcastInfo> = moshi.adapter(APIPodcastInfo::class.java,
      emptySet(), "podcast")

  private val errorCodeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "errorCode")

  private val errorMessageAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "errorMessage")

  override fun toString(): String = "GeneratedJsonAdapter(APIResponse.PodcastInfo)"

  override fun fromJson(reader: JsonReader): PodcastInfo {
    reader.beginObject()
    var podcast: APIPodcastInfo? = null
    // podcast_isSet is needed because podcast is null both when the key is absent and when it is
    // an explicit JSON null. Only the explicit case overwrites the property.
    var podcast_isSet = false
    var errorCode: Int? = null
    var errorMessage: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          podcast = podcastAdapter.fromJson(reader)
          podcast_isSet = true
        }
        // The error fields reject JSON null with unexpectedNull. A null podcast object, by
        // contrast, passes through unchanged.
        1 -> errorCode = errorCodeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorCode",
            "error_code", reader)
        2 -> errorMessage = errorMessageAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "errorMessage", "error_message", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Fields whose keys are absent keep the values PodcastInfo's no-argument constructor gives
    // them. For example, {"error_code":3} changes only errorCode.
    return PodcastInfo().apply {
      if (podcast_isSet) {
        this.podcast = podcast
      }
      this.errorCode = errorCode ?: this.errorCode
      this.errorMessage = errorMessage ?: this.errorMessage
    }
  }

  override fun toJson(writer: JsonWriter, value_: PodcastInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All three keys are always written, in the same order as the options table.
    writer.beginObject()
    writer.name("podcast")
    podcastAdapter.toJson(writer, value_.podcast)
    writer.name("error_code")
    errorCodeAdapter.toJson(writer, value_.errorCode)
    writer.name("error_message")
    errorMessageAdapter.toJson(writer, value_.errorMessage)
    writer.endObject()
  }
}
