/*
 * Maps a JSON object holding a tabs list and an error code and message onto a mutable
 * APIResponse.Home, and back. Reading fills nullable locals and then copies only the values found
 * onto a freshly built Home. Writing emits all three keys in order and passes each tab to the
 * adapter Moshi supplies for APIResponse.HomeTab.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [APIResponse.Home].
 */
class APIResponse_HomeJsonAdapter(
  moshi: Moshi
) : JsonAdapter<APIResponse.Home>() {
  val options: JsonReader.Options = JsonReader.Options.of("tabs", "error_code", "error_message")

  /**
   * Built from a parameterized List<HomeTab> type, so Moshi decodes each element with its HomeTab
   * adapter.
   */
  val tabsAdapter: JsonAdapter<List<APIResponse.HomeTab>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, APIResponse.HomeTab::class.java),
      emptySet(), "tabs")

  val errorCodeAdapter: JsonAdapter<Int> =
      moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "errorCode")

  val errorMessageAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "errorMessage")

  override fun toString(): String = "GeneratedJsonAdapter(APIResponse.Home)"

  override fun fromJson(reader: JsonReader): APIResponse.Home? {
    var tabs: List<APIResponse.HomeTab>? = null
    var errorCode: Int? = null
    var errorMessage: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for tabs, error_code or error_message throws, while a missing key only
        // leaves the default.
        0 -> tabs = tabsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tabs", "tabs",
            reader)
        1 -> errorCode = errorCodeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorCode",
            "error_code", reader)
        2 -> errorMessage = errorMessageAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("errorMessage", "error_message", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = APIResponse.Home()
    // Example: {"error_code": 3} yields a Home whose errorCode is 3 and whose tabs and
    // errorMessage are whatever Home() sets.
    result.tabs = tabs ?: result.tabs
    result.errorCode = errorCode ?: result.errorCode
    result.errorMessage = errorMessage ?: result.errorMessage
    return result
  }

  override fun toJson(writer: JsonWriter, value: APIResponse.Home?) {
    // The check runs before beginObject, so a null value throws before anything is written.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tabs")
    tabsAdapter.toJson(writer, value.tabs)
    writer.name("error_code")
    errorCodeAdapter.toJson(writer, value.errorCode)
    writer.name("error_message")
    errorMessageAdapter.toJson(writer, value.errorMessage)
    writer.endObject()
  }
}
