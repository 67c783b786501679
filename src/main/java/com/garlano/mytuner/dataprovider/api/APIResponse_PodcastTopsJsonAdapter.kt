/*
 * Reads and writes PodcastTops JSON through Moshi. Note that the JSON key "tops" maps to the
 * property podcasts, while "error_code" and "error_message" map to errorCode and errorMessage. The
 * indexes in the options table select the when branches in fromJson. Parsed values land in locals
 * first and are then applied to a new PodcastTops, and toJson writes the same three keys back out.
 */
package com.garlano.mytuner.dataprovider.api

import com.garlano.mytuner.dataprovider.api.APIResponse.APIPodcast
import com.garlano.mytuner.dataprovider.api.APIResponse.PodcastTops
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class APIResponse_PodcastTopsJsonAdapter(moshi: Moshi) : JsonAdapter<PodcastTops>() {
  private val options: JsonReader.Options = JsonReader.Options.of("tops", "error_code",
      "error_message")

  /**
   * Renaming the property or the key only affects its own side; the JSON name is fixed by options
   * and toJson, not by this delegate.
   */
  private val podcastsAdapter: JsonAdapter<List<APIPodcast>> = moshi.adapter(Types.newParameterizedType(
      List::class.java, APIPodcast::class.java), emptySet(), "podcasts")

  private val errorCodeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "errorCode")

  private val errorMessageAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "errorMessage")

  override fun toString(): String = "GeneratedJsonAdapter(APIResponse.PodcastTops)"

  override fun fromJson(reader: JsonReader): PodcastTops {
    reader.beginObject()
    var podcasts: List<APIPodcast>? = null
    // podcasts_isSet separates "key missing" from "key present with null". Only the latter
    // replaces the property with null.
    var podcasts_isSet = false
    var errorCode: Int? = null
    var errorMessage: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          podcasts = podcastsAdapter.fromJson(reader)
          podcasts_isSet = true
        }
        // JSON null is refused for both error fields, but a null tops list is accepted.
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
    // Absent keys leave PodcastTops' constructor values in place. For example, {"tops":[]} sets an
    // empty list and keeps the initial error fields.
    return PodcastTops().apply {
      if (podcasts_isSet) {
        this.podcasts = podcasts
      }
      this.errorCode = errorCode ?: this.errorCode
      this.errorMessage = errorMessage ?: this.errorMessage
    }
  }

  override fun toJson(writer: JsonWriter, value_: PodcastTops?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // The key written here must stay "tops" to match what fromJson reads.
    writer.name("tops")
    podcastsAdapter.toJson(writer, value_.podcasts)
    writer.name("error_code")
    errorCodeAdapter.toJson(writer, value_.errorCode)
    writer.name("error_message")
    errorMessageAdapter.toJson(writer, value_.errorMessage)
    writer.endObject()
  }
}
