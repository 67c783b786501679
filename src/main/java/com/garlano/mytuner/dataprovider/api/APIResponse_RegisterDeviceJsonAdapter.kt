/*
 * Converts between JSON objects and RegisterDevice instances with Moshi, mapping "device_token",
 * "error_code" and "error_message" to deviceToken, errorCode and errorMessage. The when branches
 * in fromJson depend on the index order of the options table. Values are read into locals and then
 * applied to a new RegisterDevice, and toJson writes the three keys in a fixed order.
 */
package com.garlano.mytuner.dataprovider.api

import com.garlano.mytuner.dataprovider.api.APIResponse.RegisterDevice
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class APIResponse_RegisterDeviceJsonAdapter(moshi: Moshi) : JsonAdapter<RegisterDevice>() {
  private val options: JsonReader.Options = JsonReader.Options.of("device_token", "error_code",
      "error_message")

  private val deviceTokenAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "deviceToken")

  private val errorCodeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "errorCode")

  private val errorMessageAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "errorMessage")

  override fun toString(): String = "GeneratedJsonAdapter(APIResponse.RegisterDevice)"

  override fun fromJson(reader: JsonReader): RegisterDevice {
    reader.beginObject()
    var deviceToken: String? = null
    // deviceToken_isSet is needed because a missing key and an explicit JSON null both leave
    // deviceToken null. Only the explicit null should overwrite the property.
    var deviceToken_isSet = false
    var errorCode: Int? = null
    var errorMessage: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          deviceToken = deviceTokenAdapter.fromJson(reader)
          deviceToken_isSet = true
        }
        // Unlike device_token, the error fields throw unexpectedNull when the JSON holds null.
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
    // Keys that are absent keep RegisterDevice's initial values. For example, {"device_token":"x"}
    // leaves errorCode and errorMessage as constructed.
    return RegisterDevice().apply {
      if (deviceToken_isSet) {
        this.deviceToken = deviceToken
      }
      this.errorCode = errorCode ?: this.errorCode
      this.errorMessage = errorMessage ?: this.errorMessage
    }
  }

  override fun toJson(writer: JsonWriter, value_: RegisterDevice?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The output always contains all three keys, whatever the properties hold.
    writer.beginObject()
    writer.name("device_token")
    deviceTokenAdapter.toJson(writer, value_.deviceToken)
    writer.name("error_code")
    errorCodeAdapter.toJson(writer, value_.errorCode)
    writer.name("error_message")
    errorMessageAdapter.toJson(writer, value_.errorMessage)
    writer.endObject()
  }
}
