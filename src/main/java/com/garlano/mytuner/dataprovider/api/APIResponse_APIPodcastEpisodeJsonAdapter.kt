/*
 * Converts between the JSON object for one podcast episode and APIResponse.APIPodcastEpisode, in
 * both directions. The Moshi instance supplies one Long, one String and one Boolean adapter, and
 * each is reused for every field of its type. fromJson matches each key to its index in options,
 * keeps the values in locals, and builds the episode only after the closing brace. toJson writes
 * all eight keys in a fixed order. Some JSON keys differ from property names, such as rank for
 * ranking and parsed_date for parsedDateSeconds.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class APIResponse_APIPodcastEpisodeJsonAdapter(moshi: Moshi) : JsonAdapter<APIResponse.APIPodcastEpisode>() {
  /**
   * fromJson's when branches depend on each key's position here, so 0 is id and 7 is
   * has_extended_info; inserting or reordering a key means renumbering those branches.
   */
  val options: JsonReader.Options = JsonReader.Options.of("id", "rank", "title", "parsed_date", "media_url", "duration", "synopsis", "has_extended_info")

  /**
   * This one adapter serves id, rank, parsed_date and duration alike; the "id" argument does not
   * limit it to that field.
   */
  val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")

  val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "hasExtendedInfo")

  /**
   * The capacity 51 is the exact length of the result: a 21-character prefix, the 29-character
   * type name and the closing parenthesis.
   */
  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("APIResponse.APIPodcastEpisode").append(')')
    }

  override fun toJson(writer: JsonWriter, value_: APIResponse.APIPodcastEpisode?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("id")
    this.longAdapter.toJson(writer, value_.id)
    writer.name("rank")
    this.longAdapter.toJson(writer, value_.ranking)
    writer.name("title")
    this.stringAdapter.toJson(writer, value_.title)
    writer.name("parsed_date")
    this.longAdapter.toJson(writer, value_.parsedDateSeconds)
    writer.name("media_url")
    this.stringAdapter.toJson(writer, value_.mediaUrl)
    writer.name("duration")
    this.longAdapter.toJson(writer, value_.duration)
    writer.name("synopsis")
    this.stringAdapter.toJson(writer, value_.synopsis)
    writer.name("has_extended_info")
    this.booleanAdapter.toJson(writer, value_.hasExtendedInfo)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): APIResponse.APIPodcastEpisode {
    reader.beginObject()
    var id: Long? = null
    var rank: Long? = null
    var title: String? = null
    var parsedDateSeconds: Long? = null
    var mediaUrl: String? = null
    var duration: Long? = null
    var synopsis: String? = null
    var hasExtendedInfo: Boolean? = null
    // These flags separate a key sent as null, which sets the property to null, from an absent
    // key, which leaves the property as constructed; a null local alone cannot tell the two apart.
    var title_set = false
    var synopsis_set = false
    var mediaUrl_set = false
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null here throws rather than falling back, as it also does for rank,
          // parsed_date, duration and has_extended_info; if a key repeats, the last value wins.
          id = this.longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          rank = this.longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ranking", "rank", reader)
        }
        2 -> {
          title = this.stringAdapter.fromJson(reader)
          title_set = true
        }
        3 -> {
          parsedDateSeconds = this.longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("parsedDateSeconds", "parsed_date", reader)
        }
        4 -> {
          mediaUrl = this.stringAdapter.fromJson(reader)
          mediaUrl_set = true
        }
        5 -> {
          duration = this.longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration", "duration", reader)
        }
        6 -> {
          synopsis = this.stringAdapter.fromJson(reader)
          synopsis_set = true
        }
        7 -> {
          hasExtendedInfo = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasExtendedInfo",
              "has_extended_info", reader)
        }
      }
    }

    reader.endObject()
    // Absent keys keep the values the new instance starts with
    return APIResponse.APIPodcastEpisode().apply {
        this.id = id ?: this.id
        this.ranking = rank ?: this.ranking
        if (title_set) {
          this.title = title
        }
        this.parsedDateSeconds = parsedDateSeconds ?: this.parsedDateSeconds
        if (mediaUrl_set) {
          this.mediaUrl = mediaUrl
        }
        this.duration = duration ?: this.duration
        if (synopsis_set) {
          this.synopsis = synopsis
        }
        this.hasExtendedInfo = hasExtendedInfo ?: this.hasExtendedInfo
      }
  }
}
