/*
 * Converts between APIResponse.PodcastEpisodeExtendedInfo and a JSON object carrying an optional
 * extended_info object plus error_code and error_message. Parsing stores each recognised value in
 * a local, then applies it to a fresh instance. extended_info is applied whenever its key
 * appeared, even as null, while the error fields are applied only when non-null. Serialising
 * writes the three keys in a fixed order and hands the nested object to Moshi's adapter for
 * APIExtendedInfo.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [APIResponse.PodcastEpisodeExtendedInfo].
 */
class APIResponse_PodcastEpisodeExtendedInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<APIResponse.PodcastEpisodeExtendedInfo>() {
  /**
   * The branch numbers in fromJson are positions in this list, so the two must change together.
   */
  val options: JsonReader.Options = JsonReader.Options.of("extended_info", "error_code", "error_message")

  val extendedInfoAdapter: JsonAdapter<APIResponse.APIExtendedInfo?> =
      moshi.adapter(APIResponse.APIExtendedInfo::class.java, emptySet(), "extendedInfo")

  val errorCodeAdapter: JsonAdapter<Int> =
      moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "errorCode")

  val errorMessageAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "errorMessage")

  override fun toString(): String = "GeneratedJsonAdapter(APIResponse.PodcastEpisodeExtendedInfo)"

  override fun fromJson(reader: JsonReader): APIResponse.PodcastEpisodeExtendedInfo? {
    var extendedInfo: APIResponse.APIExtendedInfo? = null
    var extendedInfo_set: Boolean = false
    var errorCode: Int? = null
    var errorMessage: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // The _set flag tells a JSON null apart from a missing key, since extendedInfo can hold
        // null.
        0 -> {
          extendedInfo = extendedInfoAdapter.fromJson(reader)
          extendedInfo_set = true
        }
        // A JSON null for either error field throws Util.unexpectedNull instead of being stored.
        1 -> errorCode = errorCodeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorCode",
            "error_code", reader)
        2 -> errorMessage = errorMessageAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("errorMessage", "error_message", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"error_code": 5, "error_message": "x"} leaves extendedInfo at its
    // PodcastEpisodeExtendedInfo() default and sets errorCode to 5 and errorMessage to "x".
    val result = APIResponse.PodcastEpisodeExtendedInfo()
    if (extendedInfo_set) {
      result.extendedInfo = extendedInfo
    }
    result.errorCode = errorCode ?: result.errorCode
    result.errorMessage = errorMessage ?: result.errorMessage
    return result
  }

  override fun toJson(writer: JsonWriter, value: APIResponse.PodcastEpisodeExtendedInfo?) {
    // The check comes before beginObject, so a null value throws before anything is written.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("extended_info")
    extendedInfoAdapter.toJson(writer, value.extendedInfo)
    writer.name("error_code")
    errorCodeAdapter.toJson(writer, value.errorCode)
    writer.name("error_message")
    errorMessageAdapter.toJson(writer, value.errorMessage)
    writer.endObject()
  }
}
