/*
 * Converts the JSON object for APIResponse.APIPodcast to and from the object, using the keys
 * podcast_id, name, artist_name, artwork_url and position. A JSON null for any key throws, while
 * an absent key keeps the instance's starting value. fromJson reads into locals first and assigns
 * them only after the closing brace, so a read that throws partway never fills an instance.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class APIResponse_APIPodcastJsonAdapter(moshi: Moshi) : JsonAdapter<APIResponse.APIPodcast>() {
  /**
   * The when branches in fromJson match on these indexes, so 0 is podcast_id and 4 is position.
   */
  val options: JsonReader.Options = JsonReader.Options.of("podcast_id", "name", "artist_name", "artwork_url", "position")

  val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

  val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "position")

  /**
   * 44 is the exact result length: 21 prefix characters, 22 for the type name and one parenthesis.
   */
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("APIResponse.APIPodcast").append(')')
    }

  override fun toJson(writer: JsonWriter, value_: APIResponse.APIPodcast?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("podcast_id")
    this.longAdapter.toJson(writer, value_.id)
    writer.name("name")
    this.stringAdapter.toJson(writer, value_.name)
    writer.name("artist_name")
    this.stringAdapter.toJson(writer, value_.artistName)
    writer.name("artwork_url")
    this.stringAdapter.toJson(writer, value_.artworkUrl)
    writer.name("position")
    this.intAdapter.toJson(writer, Integer.valueOf(value_.position))
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): APIResponse.APIPodcast {
    reader.beginObject()
    var id: Long? = null
    var name: String? = null
    var artistName: String? = null
    var artworkUrl: String? = null
    var position: Int? = null
    while (reader.hasNext()) {
      // selectName gives the key's index in options, or -1 for any other key, which is then
      // skipped with its value.
      when (reader.selectName(this.options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = this.longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "podcast_id", reader)
        }
        1 -> {
          name = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        }
        2 -> {
          artistName = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("artistName", "artist_name",
              reader)
        }
        3 -> {
          artworkUrl = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("artworkUrl", "artwork_url",
              reader)
        }
        4 -> {
          position = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position", "position", reader)
        }
      }
    }

    reader.endObject()
    // Absent keys keep the values the new instance starts with
    return APIResponse.APIPodcast().apply {
        // A present podcast_id can never leave id null, because a null throws above, so falling
        // back to this.id happens only when the key was absent.
        this.id = id ?: this.id
        this.name = name ?: this.name
        this.artistName = artistName ?: this.artistName
        this.artworkUrl = artworkUrl ?: this.artworkUrl
        this.position = position ?: this.position
      }
  }
}
