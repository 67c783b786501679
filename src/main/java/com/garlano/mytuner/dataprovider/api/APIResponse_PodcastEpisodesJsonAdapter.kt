/*
 * Converts JSON objects to PodcastEpisodes instances and back using Moshi. The keys "episodes",
 * "error_code" and "error_message" map to the properties episodes, errorCode and errorMessage. The
 * indexes of the options table (0, 1, 2) are what the when branches in fromJson match on, so
 * adding or reordering a key means changing both places. fromJson reads the values into locals and
 * then copies them onto a fresh PodcastEpisodes. toJson writes all three keys in a fixed order.
 */
package com.garlano.mytuner.dataprovider.api

import com.garlano.mytuner.dataprovider.api.APIResponse.APIPodcastEpisode
import com.garlano.mytuner.dataprovider.api.APIResponse.PodcastEpisodes
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class APIResponse_PodcastEpisodesJsonAdapter(moshi: Moshi) : JsonAdapter<PodcastEpisodes>() {
  private val options: JsonReader.Options = JsonReader.Options.of("episodes", "error_code",
      "error_message")

  private val episodesAdapter: JsonAdapter<List<APIPodcastEpisode>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, APIPodcastEpisode::class.java),
      emptySet(), "episodes")

  private val errorCodeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "errorCode")

  private val errorMessageAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "errorMessage")

  override fun toString(): String = "GeneratedJsonAdapter(APIResponse.PodcastEpisodes)"

  override fun fromJson(reader: JsonReader): PodcastEpisodes {
    reader.beginObject()
    // episodes_isSet tells a missing key apart from an explicit JSON null. Both leave episodes
    // null, but only an explicit null overwrites the property below.
    var episodes: List<APIPodcastEpisode>? = null
    var episodes_isSet = false
    var errorCode: Int? = null
    var errorMessage: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          episodes = episodesAdapter.fromJson(reader)
          episodes_isSet = true
        }
        // A JSON null for error_code or error_message is rejected through unexpectedNull, whereas
        // a null episodes value is accepted.
        1 -> errorCode = errorCodeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorCode",
            "error_code", reader)
        2 -> errorMessage = errorMessageAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "errorMessage", "error_message", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Building from the no-argument constructor means absent keys keep whatever values
    // PodcastEpisodes starts with. For example, {"episodes":null} sets episodes to null but leaves
    // errorCode and errorMessage untouched.
    return PodcastEpisodes().apply {
      if (episodes_isSet) {
        this.episodes = episodes
      }
      this.errorCode = errorCode ?: this.errorCode
      this.errorMessage = errorMessage ?: this.errorMessage
    }
  }

  override fun toJson(writer: JsonWriter, value_: PodcastEpisodes?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written even when its property still holds its initial value, so the output
    // always has all three keys.
    writer.beginObject()
    writer.name("episodes")
    episodesAdapter.toJson(writer, value_.episodes)
    writer.name("error_code")
    errorCodeAdapter.toJson(writer, value_.errorCode)
    writer.name("error_message")
    errorMessageAdapter.toJson(writer, value_.errorMessage)
    writer.endObject()
  }
}
