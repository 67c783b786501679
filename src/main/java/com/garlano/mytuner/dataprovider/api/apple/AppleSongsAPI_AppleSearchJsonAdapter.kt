/*
 * Reads and writes the AppleSearch JSON object, handling only its "results" key and passing the
 * list itself to a Moshi adapter for List<AppleSearchResult>. fromJson uses a bit mask to record
 * whether the key appeared, so results keeps its default null when the key is absent. toJson
 * always writes the key, even when the list is null.
 */
package com.garlano.mytuner.dataprovider.api.apple

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AppleSongsAPI_AppleSearchJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AppleSongsAPI.AppleSearch>() {
  /**
   * selectName returns 0 for "results" and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("results")

  private val resultsAdapter: JsonAdapter<List<AppleSongsAPI.AppleSearchResult>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      AppleSongsAPI.AppleSearchResult::class.java), emptySet(), "results")

  override fun toJson(writer: JsonWriter, value: AppleSongsAPI.AppleSearch?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("results")
    resultsAdapter.toJson(writer, value.results)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): AppleSongsAPI.AppleSearch {
    reader.beginObject()
    var results: List<AppleSongsAPI.AppleSearchResult>? = null
    var _mask0 = 0
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          results = resultsAdapter.fromJson(reader)
          _mask0 = _mask0 or 0x1
        }
        -1 -> {
          // For unknown keys, both the name and its whole value are skipped.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AppleSongsAPI.AppleSearch().apply {
      // An explicit JSON null also sets the bit, so null is stored.
      if ((_mask0 and 0x1) != 0) {
        this.results = results
      }
    }
  }

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("AppleSongsAPI.AppleSearch").append(')') }
}
