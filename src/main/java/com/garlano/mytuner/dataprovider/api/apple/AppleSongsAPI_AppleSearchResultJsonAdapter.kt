/*
 * Reads and writes one AppleSearchResult JSON object with five keys, all nullable, using a shared
 * String adapter and a boxed Long adapter. fromJson reads keys in any order and ignores unknown
 * ones. Each key it sees sets one bit in _mask0, and only the fields whose bits are set are copied
 * onto a fresh object. toJson writes all five keys in a fixed order, including nulls.
 */
package com.garlano.mytuner.dataprovider.api.apple

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AppleSongsAPI_AppleSearchResultJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AppleSongsAPI.AppleSearchResult>() {
  /**
   * The position of each name here is the index that selectName returns, and it must match the
   * branches in fromJson: 0 artistName, 1 trackName, 2 artworkUrl60, 3 trackId, 4 previewUrl.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("artistName", "trackName",
      "artworkUrl60", "trackId", "previewUrl")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "artistName")

  /**
   * The boxed Long type lets a JSON null decode to null instead of failing.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "trackId")

  override fun toJson(writer: JsonWriter, value: AppleSongsAPI.AppleSearchResult?) {
    // This adapter does not accept a null object at the top level.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("artistName")
    nullableStringAdapter.toJson(writer, value.artistName)
    writer.name("trackName")
    nullableStringAdapter.toJson(writer, value.trackName)
    writer.name("artworkUrl60")
    nullableStringAdapter.toJson(writer, value.artwork)
    writer.name("trackId")
    nullableLongAdapter.toJson(writer, value.trackId)
    writer.name("previewUrl")
    nullableStringAdapter.toJson(writer, value.previewUrl)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): AppleSongsAPI.AppleSearchResult {
    reader.beginObject()
    var artistName: String? = null
    var trackName: String? = null
    var artwork: String? = null
    var trackId: Long? = null
    var previewUrl: String? = null
    // There is one bit per field, from 0x1 (artistName) to 0x10 (previewUrl). Example:
    // {"trackId":5,"kind":"song"} leaves _mask0 at 0x8 and skips "kind".
    var _mask0 = 0
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          artistName = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 or 0x1
        }
        1 -> {
          trackName = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 or 0x2
        }
        2 -> {
          artwork = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 or 0x4
        }
        3 -> {
          trackId = nullableLongAdapter.fromJson(reader)
          _mask0 = _mask0 or 0x8
        }
        4 -> {
          previewUrl = nullableStringAdapter.fromJson(reader)
          _mask0 = _mask0 or 0x10
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Fields whose bits are clear keep the class defaults. With the mask 0x8 from the example,
    // only trackId is assigned, to 5.
    return AppleSongsAPI.AppleSearchResult().apply {
      if ((_mask0 and 0x1) != 0) {
        this.artistName = artistName
      }
      if ((_mask0 and 0x2) != 0) {
        this.trackName = trackName
      }
      if ((_mask0 and 0x4) != 0) {
        this.artwork = artwork
      }
      if ((_mask0 and 0x8) != 0) {
        this.trackId = trackId
      }
      if ((_mask0 and 0x10) != 0) {
        this.previewUrl = previewUrl
      }
    }
  }

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("AppleSongsAPI.AppleSearchResult").append(')') }
}
