/*
 * Converts the error_code and error_message pair between JSON and APIResponse.BaseResponse.
 * fromJson skips every other key, so it can pull just these two fields out of a larger response
 * object; toJson writes only them.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class APIResponse_BaseResponseJsonAdapter(moshi: Moshi) : JsonAdapter<APIResponse.BaseResponse>() {
  val options: JsonReader.Options = JsonReader.Options.of("error_code", "error_message")

  val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "errorCode")

  val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "errorMessage")

  /**
   * 46 is the exact result length: 21 prefix characters, 24 for the type name and one parenthesis.
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("APIResponse.BaseResponse").append(')')
    }

  override fun toJson(writer: JsonWriter, value_: APIResponse.BaseResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("error_code")
    // errorCode is boxed with Integer.valueOf before being passed to intAdapter.
    this.intAdapter.toJson(writer, Integer.valueOf(value_.errorCode))
    writer.name("error_message")
    this.stringAdapter.toJson(writer, value_.errorMessage)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): APIResponse.BaseResponse {
    reader.beginObject()
    var errorCode: Int? = null
    var errorMessage: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An error_code sent as null throws, while an absent one leaves errorCode at its
          // constructed value.
          errorCode = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorCode", "error_code", reader)
        }
        1 -> {
          errorMessage = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorMessage",
              "error_message", reader)
        }
      }
    }

    reader.endObject()
    // Absent keys keep the values the new instance starts with
    return APIResponse.BaseResponse().apply {
        // If the object has neither key, both fields keep their constructed values rather than the
        // read failing.
        this.errorCode = errorCode ?: this.errorCode
        this.errorMessage = errorMessage ?: this.errorMessage
      }
  }
}
