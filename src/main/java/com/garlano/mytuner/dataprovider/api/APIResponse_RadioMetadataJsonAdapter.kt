/*
 * Reads and writes RadioMetadata JSON objects that have nine snake_case keys, each mapped to a
 * constructor parameter rather than to a settable property. Three delegates are shared by type:
 * longAdapter serves radio_id and itunes_song_id, and stringAdapter serves all six text keys.
 * fromJson collects the values into locals and records in mask which keys were seen. It then
 * chooses between a plain constructor call and a reflective call that lets defaults fill in the
 * missing parameters. constructorRef caches that reflective lookup across calls.
 */
package com.garlano.mytuner.dataprovider.api

import com.garlano.mytuner.dataprovider.api.APIResponse.RadioMetadata
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class APIResponse_RadioMetadataJsonAdapter(moshi: Moshi) : JsonAdapter<RadioMetadata>() {
  private val options: JsonReader.Options = JsonReader.Options.of("radio_id",
      "no_metadata_available", "itunes_song_id", "artwork_url_small", "artwork_url_large",
      "artist_name", "preview_url", "track_name", "metadata")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "radioId")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "noMetadataAvailable")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "artworkUrlSmall")

  @Volatile
  private var constructorRef: Constructor<RadioMetadata>? = null

  override fun toString(): String = "GeneratedJsonAdapter(APIResponse.RadioMetadata)"

  override fun fromJson(reader: JsonReader): RadioMetadata {
    // The primitive placeholders are passed along but are ignored whenever their mask bit is still
    // set, because the constructor default is used instead.
    var radioId: Long = 0L
    var noMetadataAvailable: Boolean = false
    var itunesSongId: Long = 0L
    var artworkUrlSmall: String? = null
    var artworkUrlLarge: String? = null
    var artistName: String? = null
    var previewUrl: String? = null
    var trackName: String? = null
    var metadata: String? = null
    // The mask starts with every bit set (-1). Each key that is read clears its own bit, from bit
    // 0 (1) for radio_id up to bit 8 (256) for metadata.
    var mask = -1
    // mask is the bitmask of properties which aren't set while doing the reflective constructor call fallback

    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key just overwrites the earlier value; clearing its bit a second time changes
      // nothing.
      when (reader.selectName(options)) {
        0 -> {
          // JSON null is rejected for every key, including the string ones. This means the
          // nullable locals stay null only when their key was absent.
          radioId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("radioId", "radio_id",
              reader)
          // inv() flips every bit, so the AND clears only bit 0. For example, -1 and -2 gives -2.
          mask = mask and (1.inv())
        }
        1 -> {
          noMetadataAvailable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "noMetadataAvailable", "no_metadata_available", reader)
          mask = mask and (2.inv())
        }
        2 -> {
          itunesSongId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itunesSongId",
              "itunes_song_id", reader)
          mask = mask and (4.inv())
        }
        3 -> {
          artworkUrlSmall = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "artworkUrlSmall", "artwork_url_small", reader)
          mask = mask and (8.inv())
        }
        4 -> {
          artworkUrlLarge = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "artworkUrlLarge", "artwork_url_large", reader)
          mask = mask and (16.inv())
        }
        5 -> {
          artistName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("artistName",
              "artist_name", reader)
          mask = mask and (32.inv())
        }
        6 -> {
          previewUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("previewUrl",
              "preview_url", reader)
          mask = mask and (64.inv())
        }
        7 -> {
          trackName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("trackName",
              "track_name", reader)
          mask = mask and (128.inv())
        }
        8 -> {
          metadata = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("metadata",
              "metadata", reader)
          mask = mask and (256.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Once all nine keys have been seen, bits 0 to 8 are clear: -1 with 511 removed is -512, which
    // is 0xfffffe00. Only in that case are the non-null assertions in the direct call guaranteed
    // to hold.
    if (mask == 0xfffffe00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return RadioMetadata(radioId, noMetadataAvailable, itunesSongId, artworkUrlSmall!!,
          artworkUrlLarge!!, artistName!!, previewUrl!!, trackName!!, metadata!!)
    } else {
      // Reflectively invoke the synthetic defaults constructor, lazily looking up the reflective reference.
      val localConstructor: Constructor<RadioMetadata> = this.constructorRef ?:
          RadioMetadata::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Long::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      // The parameter types in the lookup must match RadioMetadata's primary constructor exactly,
      // followed by the Int mask and the marker class; otherwise getDeclaredConstructor throws.
      // Caching the result means only the first call with a missing key pays for the lookup.
      this.constructorRef = localConstructor
      // The mask is passed as the extra Int, and any parameter whose bit is still set takes its
      // default. For example, JSON missing only metadata leaves the mask at -256 (bit 8 set), so
      // metadata falls back to its default and the null local is ignored. The trailing null fills
      // the marker parameter.
      return localConstructor.newInstance(radioId, noMetadataAvailable, itunesSongId, artworkUrlSmall,
          artworkUrlLarge, artistName, previewUrl, trackName, metadata, mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: RadioMetadata?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All nine keys are written in options order, including values that came from constructor
    // defaults. Read back through fromJson, that output takes the direct constructor path.
    writer.beginObject()
    writer.name("radio_id")
    longAdapter.toJson(writer, value_.radioId)
    writer.name("no_metadata_available")
    booleanAdapter.toJson(writer, value_.noMetadataAvailable)
    writer.name("itunes_song_id")
    longAdapter.toJson(writer, value_.itunesSongId)
    writer.name("artwork_url_small")
    stringAdapter.toJson(writer, value_.artworkUrlSmall)
    writer.name("artwork_url_large")
    stringAdapter.toJson(writer, value_.artworkUrlLarge)
    writer.name("artist_name")
    stringAdapter.toJson(writer, value_.artistName)
    writer.name("preview_url")
    stringAdapter.toJson(writer, value_.previewUrl)
    writer.name("track_name")
    stringAdapter.toJson(writer, value_.trackName)
    writer.name("metadata")
    stringAdapter.toJson(writer, value_.metadata)
    writer.endObject()
  }
}
