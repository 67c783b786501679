/*
 * Reads and writes a chapter entry of an API response, with a title and a timestamp held as
 * strings. fromJson fills locals from the stream, then creates a default APIChapter and overwrites
 * only the properties that were present, so absent keys keep the constructor's defaults.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class APIResponse_APIChapterJsonAdapter(moshi: Moshi) : JsonAdapter<APIResponse.APIChapter>() {
  public val options: JsonReader.Options = JsonReader.Options.of("title", "timestamp")

  public val titleAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "title")

  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("APIResponse.APIChapter").append(')') }

  public override fun fromJson(reader: JsonReader): APIResponse.APIChapter {
    var title: String? = null
    var timestamp: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> title = titleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        // The title adapter also reads timestamp since both are non-null strings; a JSON null for
        // either throws instead of falling back to the default.
        1 -> timestamp = titleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
            "timestamp", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return APIResponse.APIChapter().apply {
      // The elvis keeps the property's initial value when the key was missing.
      this.title = title ?: this.title
      this.timestamp = timestamp ?: this.timestamp
    }
  }

  public override fun toJson(writer: JsonWriter, value: APIResponse.APIChapter?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    titleAdapter.toJson(writer, value.title)
    writer.name("timestamp")
    titleAdapter.toJson(writer, value.timestamp)
    writer.endObject()
  }
}
