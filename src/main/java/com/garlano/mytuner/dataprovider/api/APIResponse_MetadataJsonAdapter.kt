/*
 * Maps APIResponse.Metadata to and from a JSON object with radios_metadata, error_code and
 * error_message. The radio list is nullable and tracked with a presence flag, so an explicit null
 * clears it. The error fields reject null and fall back to their defaults only when absent.
 * Writing always emits all three keys, in the same order as the options list.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [APIResponse.Metadata].
 */
class APIResponse_MetadataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<APIResponse.Metadata>() {
  val options: JsonReader.Options = JsonReader.Options.of("radios_metadata", "error_code", "error_message")

  /**
   * Each element is decoded by the adapter Moshi provides for RadioMetadata, through a
   * parameterized List type.
   */
  val radiosMetadataAdapter: JsonAdapter<List<APIResponse.RadioMetadata>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      APIResponse.RadioMetadata::class.java), emptySet(), "radiosMetadata")

  val errorCodeAdapter: JsonAdapter<Int> =
      moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "errorCode")

  val errorMessageAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "errorMessage")

  override fun toString(): String = "GeneratedJsonAdapter(APIResponse.Metadata)"

  override fun fromJson(reader: JsonReader): APIResponse.Metadata? {
    var radiosMetadata: List<APIResponse.RadioMetadata>? = null
    var radiosMetadata_set: Boolean = false
    var errorCode: Int? = null
    var errorMessage: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Unlike the error fields, a null here is accepted and recorded as present.
        0 -> {
          radiosMetadata = radiosMetadataAdapter.fromJson(reader)
          radiosMetadata_set = true
        }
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
    val result = APIResponse.Metadata()
    // Example: {"radios_metadata": null, "error_code": 2} sets radiosMetadata to null and
    // errorCode to 2 and keeps the default errorMessage. With the radio key absent, the list from
    // Metadata() stays.
    if (radiosMetadata_set) {
      result.radiosMetadata = radiosMetadata
    }
    result.errorCode = errorCode ?: result.errorCode
    result.errorMessage = errorMessage ?: result.errorMessage
    return result
  }

  override fun toJson(writer: JsonWriter, value: APIResponse.Metadata?) {
    // Only the outer value must be non-null; a null radiosMetadata is passed to its adapter as it
    // stands.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("radios_metadata")
    radiosMetadataAdapter.toJson(writer, value.radiosMetadata)
    writer.name("error_code")
    errorCodeAdapter.toJson(writer, value.errorCode)
    writer.name("error_message")
    errorMessageAdapter.toJson(writer, value.errorMessage)
    writer.endObject()
  }
}
