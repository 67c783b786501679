/*
 * Reads and writes the JSON object for APIResponse.APIPodcastInfo, whose keys are podcast_id,
 * name, description, artist_name, artwork_url and position. fromJson gathers values by key index
 * into locals, then copies them onto a freshly constructed instance, and toJson writes all six
 * keys in that same order. Only description accepts a JSON null; every other key throws on an
 * explicit null.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class APIResponse_APIPodcastInfoJsonAdapter(moshi: Moshi) : JsonAdapter<APIResponse.APIPodcastInfo>() {
  /**
   * Each key's index here is the number its when branch in fromJson matches, from 0 for podcast_id
   * to 5 for position.
   */
  val options: JsonReader.Options = JsonReader.Options.of("podcast_id", "name", "description", "artist_name", "artwork_url", "position")

  val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

  /**
   * A second String adapter is kept just for description, in both reading and writing.
   * stringAdapter covers name, artist_name and artwork_url.
   */
  val descriptionAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "description")

  val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "position")

  /**
   * 48 is the exact length of the result: 21 prefix characters, the 26-character type name and the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("APIResponse.APIPodcastInfo").append(')')
    }

  override fun toJson(writer: JsonWriter, value_: APIResponse.APIPodcastInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("podcast_id")
    this.longAdapter.toJson(writer, value_.id)
    writer.name("name")
    this.stringAdapter.toJson(writer, value_.name)
    writer.name("description")
    this.descriptionAdapter.toJson(writer, value_.description)
    writer.name("artist_name")
    this.stringAdapter.toJson(writer, value_.artistName)
    writer.name("artwork_url")
    this.stringAdapter.toJson(writer, value_.artworkUrl)
    writer.name("position")
    // position is boxed with Integer.valueOf before being passed to intAdapter.
    this.intAdapter.toJson(writer, Integer.valueOf(value_.position))
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): APIResponse.APIPodcastInfo {
    reader.beginObject()
    var id: Long? = null
    var name: String? = null
    var description: String? = null
    // The flag is set even when the value read is null, so {"description": null} clears
    // description, while a missing key leaves the constructed value.
    var descriptionIsSet = false
    var artistName: String? = null
    var artworkUrl: String? = null
    var position: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = this.longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "podcast_id", reader)
        }
        1 -> {
          // A repeated key overwrites the earlier value, so the last name in the object is the one
          // kept.
          name = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        }
        2 -> {
          description = this.descriptionAdapter.fromJson(reader)
          descriptionIsSet = true
        }
        3 -> {
          artistName = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("artistName", "artist_name",
              reader)
        }
        4 -> {
          artworkUrl = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("artworkUrl", "artwork_url",
              reader)
        }
        5 -> {
          position = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position", "position", reader)
        }
      }
    }

    reader.endObject()
    // Absent keys keep the values the new instance starts with
    return APIResponse.APIPodcastInfo().apply {
        this.id = id ?: this.id
        this.name = name ?: this.name
        if (descriptionIsSet) {
          this.description = description
        }
        this.artistName = artistName ?: this.artistName
        this.artworkUrl = artworkUrl ?: this.artworkUrl
        this.position = position ?: this.position
      }
  }
}
