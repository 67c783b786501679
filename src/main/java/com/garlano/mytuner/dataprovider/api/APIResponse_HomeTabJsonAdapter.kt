/*
 * Reads and writes APIResponse.HomeTab as a JSON object with key, name and list entries. The JSON
 * name list maps to the tabItems property, and each element goes through the HomeTabItem adapter.
 * fromJson rejects an explicit null for all three keys, while missing keys keep the defaults of
 * HomeTab().
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [APIResponse.HomeTab].
 */
class APIResponse_HomeTabJsonAdapter(
  moshi: Moshi
) : JsonAdapter<APIResponse.HomeTab>() {
  val options: JsonReader.Options = JsonReader.Options.of("key", "name", "list")

  /**
   * One String adapter serves both key and name.
   */
  val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "key")

  val tabItemsAdapter: JsonAdapter<List<APIResponse.HomeTabItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      APIResponse.HomeTabItem::class.java), emptySet(), "tabItems")

  override fun toString(): String = "GeneratedJsonAdapter(APIResponse.HomeTab)"

  override fun fromJson(reader: JsonReader): APIResponse.HomeTab? {
    var key: String? = null
    var name: String? = null
    var items: List<APIResponse.HomeTabItem>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value; a null for any of the three keys throws,
      // naming the property and the JSON key.
      when (reader.selectName(options)) {
        0 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key",
            reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> items = tabItemsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tabItems",
            "list", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = APIResponse.HomeTab()
    result.key = key ?: result.key
    result.name = name ?: result.name
    // Example: {"key": "a", "list": []} gives key "a", an empty tabItems and the default name.
    result.tabItems = items ?: result.tabItems
    return result
  }

  override fun toJson(writer: JsonWriter, value: APIResponse.HomeTab?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value.key)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    // Written under list, the same name fromJson reads into tabItems.
    writer.name("list")
    tabItemsAdapter.toJson(writer, value.tabItems)
    writer.endObject()
  }
}
