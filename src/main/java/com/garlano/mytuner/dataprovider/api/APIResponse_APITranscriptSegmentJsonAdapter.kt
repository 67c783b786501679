/*
 * Maps one transcript segment between JSON and APIResponse.APITranscriptSegment: a speaker, the
 * text, and start and end as floating-point numbers. fromJson accepts the keys in any order,
 * ignores unknown ones, and throws on a JSON null for any of the four. toJson writes all four keys
 * in a fixed order.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class APIResponse_APITranscriptSegmentJsonAdapter(moshi: Moshi) : JsonAdapter<APIResponse.APITranscriptSegment>() {
  val options: JsonReader.Options = JsonReader.Options.of("speaker", "text", "start", "end")

  /**
   * One String adapter serves both speaker and text.
   */
  val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "speaker")

  /**
   * One Double adapter serves both start and end.
   */
  val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "start")

  /**
   * 54 is the exact result length: 21 prefix characters, the 32-character type name and the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("APIResponse.APITranscriptSegment").append(')')
    }

  override fun toJson(writer: JsonWriter, value_: APIResponse.APITranscriptSegment?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("speaker")
    this.stringAdapter.toJson(writer, value_.speaker)
    writer.name("text")
    this.stringAdapter.toJson(writer, value_.text)
    writer.name("start")
    this.doubleAdapter.toJson(writer, value_.start)
    writer.name("end")
    this.doubleAdapter.toJson(writer, value_.end)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): APIResponse.APITranscriptSegment {
    reader.beginObject()
    var speaker: String? = null
    var text: String? = null
    var start: Double? = null
    var end: Double? = null
    // If a key repeats, the later value replaces the earlier one.
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          speaker = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("speaker", "speaker", reader)
        }
        1 -> {
          text = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
        }
        2 -> {
          start = this.doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("start", "start", reader)
        }
        3 -> {
          end = this.doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("end", "end", reader)
        }
      }
    }

    // The closing brace is consumed before returning, so a caller reading a list of segments finds
    // the reader at the next element.
    reader.endObject()
    // Absent keys keep the values the new instance starts with
    return APIResponse.APITranscriptSegment().apply {
        // A segment missing a key keeps the constructed value for that field instead of failing,
        // so {"text": "hi"} yields a segment with only text changed.
        this.speaker = speaker ?: this.speaker
        this.text = text ?: this.text
        this.start = start ?: this.start
        this.end = end ?: this.end
      }
  }
}
