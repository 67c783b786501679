/*
 * Reads and writes the extended info attached to an API response: lists of chapters, highlights
 * and transcript segments. Element conversion is delegated to list adapters obtained from Moshi,
 * so each element goes through whatever adapter Moshi resolves for APIChapter, APIHighlight or
 * APITranscriptSegment. Unlike the chapter and highlight adapters, nulls are allowed here, and a
 * separate flag per field records whether its key appeared at all.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class APIResponse_APIExtendedInfoJsonAdapter(moshi: Moshi) : JsonAdapter<APIResponse.APIExtendedInfo>() {
  public val options: JsonReader.Options = JsonReader.Options.of("chapter_breakdown",
      "content_highlights", "transcript_segments")

  public val chapterBreakdownAdapter: JsonAdapter<List<APIResponse.APIChapter>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, APIResponse.APIChapter::class.java), emptySet(),
      "chapterBreakdown")

  public val contentHighlightsAdapter: JsonAdapter<List<APIResponse.APIHighlight>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, APIResponse.APIHighlight::class.java), emptySet(),
      "contentHighlights")

  public val transcriptSegmentsAdapter: JsonAdapter<List<APIResponse.APITranscriptSegment>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, APIResponse.APITranscriptSegment::class.java),
      emptySet(), "transcriptSegments")

  public override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("APIResponse.APIExtendedInfo").append(')') }

  public override fun fromJson(reader: JsonReader): APIResponse.APIExtendedInfo {
    var chapterBreakdown: List<APIResponse.APIChapter>? = null
    var contentHighlights: List<APIResponse.APIHighlight>? = null
    var transcriptSegments: List<APIResponse.APITranscriptSegment>? = null
    // These flags separate a key that is absent from a key present with null, which the locals
    // alone cannot do, since both cases leave the local null.
    var chapterBreakdownSet = false
    var contentHighlightsSet = false
    var transcriptSegmentsSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      // The index order follows options: 0 is chapter_breakdown, 1 is content_highlights and 2 is
      // transcript_segments.
      when (reader.selectName(options)) {
        0 -> {
            chapterBreakdown = chapterBreakdownAdapter.fromJson(reader)
            chapterBreakdownSet = true
        }
        1 -> {
            contentHighlights = contentHighlightsAdapter.fromJson(reader)
            contentHighlightsSet = true
        }
        2 -> {
            transcriptSegments = transcriptSegmentsAdapter.fromJson(reader)
            transcriptSegmentsSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return APIResponse.APIExtendedInfo().apply {
      // Only keys that appeared overwrite the property, so {"chapter_breakdown":null} sets
      // chapterBreakdown to null while {} leaves the default from APIExtendedInfo's constructor
      // untouched.
      if (chapterBreakdownSet) {
        this.chapterBreakdown = chapterBreakdown
      }
      if (contentHighlightsSet) {
        this.contentHighlights = contentHighlights
      }
      if (transcriptSegmentsSet) {
        this.transcriptSegments = transcriptSegments
      }
    }
  }

  public override fun toJson(writer: JsonWriter, value: APIResponse.APIExtendedInfo?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("chapter_breakdown")
    // All three names are written each time, and a null list is handed to its list adapter as is.
    chapterBreakdownAdapter.toJson(writer, value.chapterBreakdown)
    writer.name("content_highlights")
    contentHighlightsAdapter.toJson(writer, value.contentHighlights)
    writer.name("transcript_segments")
    transcriptSegmentsAdapter.toJson(writer, value.transcriptSegments)
    writer.endObject()
  }
}
