/*
 * Converts a JSON object with optional radio and podcast entries to an APIResponse.HomeTabItem,
 * and back. Both properties are nullable. fromJson records, for each one, whether its key
 * appeared, so an explicit JSON null overwrites the default while a missing key leaves it. toJson
 * always writes both keys.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi adapter for [APIResponse.HomeTabItem].
 */
class APIResponse_HomeTabItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<APIResponse.HomeTabItem>() {
  val options: JsonReader.Options = JsonReader.Options.of("radio", "podcast")

  /**
   * Uses the boxed Long type so the adapter can yield null for a JSON null. The primitive adapters
   * elsewhere in these files have no such case.
   */
  val radioIdAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "radioId")

  val podcastAdapter: JsonAdapter<APIResponse.APIPodcast?> =
      moshi.adapter(APIResponse.APIPodcast::class.java, emptySet(), "podcast")

  override fun toString(): String = "GeneratedJsonAdapter(APIResponse.HomeTabItem)"

  override fun fromJson(reader: JsonReader): APIResponse.HomeTabItem? {
    var radioId: Long? = null
    var radioId_set: Boolean = false
    var podcast: APIResponse.APIPodcast? = null
    var podcast_set: Boolean = false

    reader.beginObject()
    while (reader.hasNext()) {
      // No branch here throws on null: the value is stored as read, and the _set flag records that
      // the key was present.
      when (reader.selectName(options)) {
        0 -> {
          radioId = radioIdAdapter.fromJson(reader)
          radioId_set = true
        }
        1 -> {
          podcast = podcastAdapter.fromJson(reader)
          podcast_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"radio": 7} sets radioId to 7 and keeps the podcast default of HomeTabItem();
    // {"radio": null} sets radioId to null.
    val result = APIResponse.HomeTabItem()
    if (radioId_set) {
      result.radioId = radioId
    }
    if (podcast_set) {
      result.podcast = podcast
    }
    return result
  }

  override fun toJson(writer: JsonWriter, value: APIResponse.HomeTabItem?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("radio")
    radioIdAdapter.toJson(writer, value.radioId)
    writer.name("podcast")
    podcastAdapter.toJson(writer, value.podcast)
    writer.endObject()
  }
}
