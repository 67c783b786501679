/*
 * Converts between a JSON object with geolocation codes, country code, coordinates and error
 * fields and a mutable APIResponse.Geolocation. fromJson reads keys in any order into nullable
 * locals, then builds a default instance and overwrites only the values it found, so absent keys
 * keep the defaults of Geolocation(). toJson always writes all six keys in one fixed order. Each
 * child adapter is obtained from Moshi once, at construction, and reused in both directions.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [APIResponse.Geolocation].
 */
class APIResponse_GeolocationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<APIResponse.Geolocation>() {
  /**
   * selectName returns a name's position in this list, so the order here must match the numbered
   * branches in fromJson; reordering one without the other sends values to the wrong fields.
   */
  val options: JsonReader.Options = JsonReader.Options.of("geolocation_codes", "country_code", "latitude",
      "longitude", "error_code", "error_message")

  val codesAdapter: JsonAdapter<Array<String>> =
      moshi.adapter(Types.arrayOf(String::class.java), emptySet(), "codes")

  val countryCodeAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "countryCode")

  /**
   * This one Double adapter serves both latitude and longitude.
   */
  val latitudeAdapter: JsonAdapter<Double> =
      moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "latitude")

  val errorCodeAdapter: JsonAdapter<Int> =
      moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "errorCode")

  val errorMessageAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "errorMessage")

  override fun toString(): String = "GeneratedJsonAdapter(APIResponse.Geolocation)"

  override fun fromJson(reader: JsonReader): APIResponse.Geolocation? {
    var codes: Array<String>? = null
    var countryCode: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var errorCode: Int? = null
    var errorMessage: String? = null
    // Tracks whether country_code was present, so an explicit null is applied.
    var countryCode_set: Boolean = false

    reader.beginObject()
    while (reader.hasNext()) {
      // A key that appears twice is read twice and the later value wins; names not in options
      // yield -1.
      when (reader.selectName(options)) {
        // A JSON null for any field except country_code throws Util.unexpectedNull, naming both
        // the property and the JSON key.
        0 -> codes = codesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("codes",
            "geolocation_codes", reader)
        1 -> {
          countryCode = countryCodeAdapter.fromJson(reader)
          countryCode_set = true
        }
        2 -> latitude = latitudeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude",
            "latitude", reader)
        3 -> longitude = latitudeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude",
            "longitude", reader)
        4 -> errorCode = errorCodeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorCode",
            "error_code", reader)
        5 -> errorMessage = errorMessageAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("errorMessage", "error_message", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"latitude": 1.5} sets latitude to 1.5 and leaves every other field at its
    // Geolocation() default, including countryCode, since countryCode_set stays false;
    // {"country_code": null} instead sets countryCode to null.
    val result = APIResponse.Geolocation()
    result.codes = codes ?: result.codes
    if (countryCode_set) {
      result.countryCode = countryCode
    }
    result.latitude = latitude ?: result.latitude
    result.longitude = longitude ?: result.longitude
    result.errorCode = errorCode ?: result.errorCode
    result.errorMessage = errorMessage ?: result.errorMessage
    return result
  }

  override fun toJson(writer: JsonWriter, value: APIResponse.Geolocation?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("geolocation_codes")
    codesAdapter.toJson(writer, value.codes)
    writer.name("country_code")
    countryCodeAdapter.toJson(writer, value.countryCode)
    writer.name("latitude")
    latitudeAdapter.toJson(writer, value.latitude)
    writer.name("longitude")
    latitudeAdapter.toJson(writer, value.longitude)
    writer.name("error_code")
    errorCodeAdapter.toJson(writer, value.errorCode)
    writer.name("error_message")
    errorMessageAdapter.toJson(writer, value.errorMessage)
    writer.endObject()
  }
}
