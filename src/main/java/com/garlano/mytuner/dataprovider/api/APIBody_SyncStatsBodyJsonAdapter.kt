/*
 * Converts a sync-stats request body between JSON and APIBody.SyncStatsBody using Moshi's
 * streaming reader and writer. Child adapters are built once from the supplied Moshi and reused,
 * and both the String adapter and the playbackStats list adapter serve several fields. fromJson
 * collects values into locals and builds the body only after the closing brace, so the
 * required-field checks see the whole object.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class APIBody_SyncStatsBodyJsonAdapter(moshi: Moshi) : JsonAdapter<APIBody.SyncStatsBody>() {
  /**
   * Position matters because selectName returns the index into this list, so "app_codename" is 0
   * and "volume_changes" is 8, and the when branches in fromJson must follow this order.
   */
  public val options: JsonReader.Options = JsonReader.Options.of("app_codename",
      "app_version", "device_token", "user_token", "plays", "songs", "app_usage", "podcasts",
      "volume_changes")

  /**
   * Non-null String adapter, also used for app_version and device_token because they share the
   * type.
   */
  public val appCodenameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "appCodename")

  public val userTokenAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "userToken")

  /**
   * Decodes each list element as a map with arbitrary values; through Moshi's Object handling,
   * JSON numbers inside these maps come back as Double. Shared by plays, songs, app_usage and
   * podcasts.
   */
  public val playbackStatsAdapter: JsonAdapter<List<Map<String, Any?>>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(Map::class.java,
      String::class.java, Any::class.java)), emptySet(), "playbackStats")

  public val volumeChangeStatsAdapter: JsonAdapter<List<Map<String, Any?>>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(Map::class.java,
      String::class.java, Any::class.java)), emptySet(), "volumeChangeStats")

  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("APIBody.SyncStatsBody").append(')') }

  public override fun fromJson(reader: JsonReader): APIBody.SyncStatsBody {
    var appCodename: String? = null
    var appVersion: String? = null
    var deviceToken: String? = null
    var userToken: String? = null
    var playbackStats: List<Map<String, Any?>>? = null
    var songStats: List<Map<String, Any?>>? = null
    var appStats: List<Map<String, Any?>>? = null
    var podcastStats: List<Map<String, Any?>>? = null
    var volumeChangeStats: List<Map<String, Any?>>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for a required string fails here at once, while an absent key is
        // caught later by missingProperty. If a name repeats, the last value wins.
        0 -> appCodename = appCodenameAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("appCodename", "app_codename", reader)
        1 -> appVersion = appCodenameAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("appVersion", "app_version", reader)
        2 -> deviceToken = appCodenameAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("deviceToken", "device_token", reader)
        // The token and the stats lists accept null and stay null when their keys are absent.
        3 -> userToken = userTokenAdapter.fromJson(reader)
        4 -> playbackStats = playbackStatsAdapter.fromJson(reader)
        5 -> songStats = playbackStatsAdapter.fromJson(reader)
        6 -> appStats = playbackStatsAdapter.fromJson(reader)
        7 -> podcastStats = playbackStatsAdapter.fromJson(reader)
        8 -> volumeChangeStats = volumeChangeStatsAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value is skipped whole, including nested objects or arrays, so unknown keys never
          // fail the parse.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Runs only after endObject, so a missing required key is reported wherever the other keys
    // appeared; for example {"app_codename":"x","app_version":"1"} fails on deviceToken.
    return APIBody.SyncStatsBody(
        appCodename = appCodename ?: throw Util.missingProperty("appCodename", "app_codename", reader),
        appVersion = appVersion ?: throw Util.missingProperty("appVersion", "app_version", reader),
        deviceToken = deviceToken ?: throw Util.missingProperty("deviceToken", "device_token", reader),
        userToken = userToken,
        playbackStats = playbackStats,
        songStats = songStats,
        appStats = appStats,
        podcastStats = podcastStats,
        volumeChangeStats = volumeChangeStats
    )
  }

  public override fun toJson(writer: JsonWriter, value: APIBody.SyncStatsBody?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // All nine names are written in the same order as options, even when a value is null.
    writer.name("app_codename")
    appCodenameAdapter.toJson(writer, value.appCodename)
    writer.name("app_version")
    appCodenameAdapter.toJson(writer, value.appVersion)
    writer.name("device_token")
    appCodenameAdapter.toJson(writer, value.deviceToken)
    writer.name("user_token")
    userTokenAdapter.toJson(writer, value.userToken)
    writer.name("plays")
    playbackStatsAdapter.toJson(writer, value.playbackStats)
    writer.name("songs")
    playbackStatsAdapter.toJson(writer, value.songStats)
    writer.name("app_usage")
    playbackStatsAdapter.toJson(writer, value.appStats)
    writer.name("podcasts")
    playbackStatsAdapter.toJson(writer, value.podcastStats)
    writer.name("volume_changes")
    volumeChangeStatsAdapter.toJson(writer, value.volumeChangeStats)
    writer.endObject()
  }
}
