/*
 * Converts a search-feedback request body, which reports which search result was clicked, between
 * JSON and APIBody.SearchFeedbackBody. All five properties are required: a JSON null fails on the
 * spot with unexpectedNull, and an absent key fails after the object closes with missingProperty,
 * so a parsed body is always complete. The three string fields share one String adapter, and the
 * click position and object id use Moshi's Int and Long adapters. Two JSON names differ from their
 * property names: clicked_result_number and clicked_object_id.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class APIBody_SearchFeedbackBodyJsonAdapter(moshi: Moshi) : JsonAdapter<APIBody.SearchFeedbackBody>() {
  public val options: JsonReader.Options = JsonReader.Options.of("app_codename", "search_uuid",
      "clicked_result_number", "clicked_object_type", "clicked_object_id")

  public val appCodenameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "appCodename")

  /**
   * Moshi's Int adapter rejects values that do not fit an Int or that have a fractional part, such
   * as 3.5, with a JsonDataException.
   */
  public val clickedPositionAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "clickedPosition")

  /**
   * The clicked object's id is a Long, so ids beyond Int range parse, and fractional values are
   * still rejected.
   */
  public val objectIdAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "objectId")

  public override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("APIBody.SearchFeedbackBody").append(')') }

  public override fun fromJson(reader: JsonReader): APIBody.SearchFeedbackBody {
    var appCodename: String? = null
    var searchUuid: String? = null
    var clickedPosition: Int? = null
    var clickedObjectType: String? = null
    var objectId: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> appCodename = appCodenameAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("appCodename", "app_codename", reader)
        1 -> searchUuid = appCodenameAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("searchUuid", "search_uuid", reader)
        // The JSON key clicked_result_number fills clickedPosition, and the error messages name
        // both so a failure can be traced from either side.
        2 -> clickedPosition = clickedPositionAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("clickedPosition", "clicked_result_number", reader)
        3 -> clickedObjectType = appCodenameAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("clickedObjectType", "clicked_object_type", reader)
        4 -> objectId = objectIdAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("objectId", "clicked_object_id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, an object with every key except clicked_object_id throws missingProperty for
    // objectId even if all the other values are valid.
    return APIBody.SearchFeedbackBody(
        appCodename = appCodename ?: throw Util.missingProperty("appCodename", "app_codename", reader),
        searchUuid = searchUuid ?: throw Util.missingProperty("searchUuid", "search_uuid", reader),
        clickedPosition = clickedPosition ?: throw Util.missingProperty("clickedPosition",
            "clicked_result_number", reader),
        clickedObjectType = clickedObjectType ?: throw Util.missingProperty("clickedObjectType",
            "clicked_object_type", reader),
        objectId = objectId ?: throw Util.missingProperty("objectId", "clicked_object_id", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: APIBody.SearchFeedbackBody?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("app_codename")
    appCodenameAdapter.toJson(writer, value.appCodename)
    writer.name("search_uuid")
    appCodenameAdapter.toJson(writer, value.searchUuid)
    writer.name("clicked_result_number")
    // Writes the Int as a JSON number under its JSON name; the Kotlin property names never appear
    // in the output.
    clickedPositionAdapter.toJson(writer, value.clickedPosition)
    writer.name("clicked_object_type")
    appCodenameAdapter.toJson(writer, value.clickedObjectType)
    writer.name("clicked_object_id")
    objectIdAdapter.toJson(writer, value.objectId)
    writer.endObject()
  }
}
