/*
 * Converts a device registration body between JSON and APIBody.RegisterDeviceBody across ten keys.
 * serial_number, locale and country_code may be null or absent, while the other seven, including
 * the two screen dimensions, are required. fromJson fills one local per key and skips unknown
 * keys. During the loop it throws on a JSON null for a required key, and after the object closes
 * it throws on a required key that never appeared. toJson writes all ten keys in one fixed order,
 * whatever order they were read in.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class APIBody_RegisterDeviceBodyJsonAdapter(moshi: Moshi) : JsonAdapter<APIBody.RegisterDeviceBody>() {
    /**
     * The position of each name is the index that selectName returns, so the when branches depend
     * on this order; for example, hardware_model at index 4 fills hwModel.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("serial_number",
            "device_type",
            "os_version",
            "locale",
            "hardware_model",
            "screen_width",
            "screen_height",
            "country_code",
            "app_codename",
            "app_version")

    /**
     * This is the same String adapter lookup as stringAdapter; serial number, locale and country
     * code are optional only because their branches keep a null result instead of throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "serialNumber")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "deviceType")

    /**
     * Used for screen_width and screen_height; a value the reader cannot read as an int fails
     * inside the reader, and JSON null throws instead of becoming zero.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "screenWidth")

    override fun fromJson(reader: JsonReader): APIBody.RegisterDeviceBody {
        var serialNumber: String? = null
        var deviceType: String? = null
        var osVersion: String? = null
        var locale: String? = null
        var hwModel: String? = null
        var screenWidth: Int? = null
        var screenHeight: Int? = null
        var countryCode: String? = null
        var appCodename: String? = null
        var appVersion: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null or absent serial_number leaves the local null, and it reaches the
                // constructor unchanged.
                0 -> serialNumber = nullableStringAdapter.fromJson(reader)
                1 -> deviceType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deviceType", "device_type", reader)
                2 -> osVersion = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("osVersion", "os_version", reader)
                3 -> locale = nullableStringAdapter.fromJson(reader)
                4 -> hwModel = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("hwModel", "hardware_model", reader)
                // For input such as "screen_width": null, this throws unexpectedNull naming
                // screenWidth and screen_width at once; if the key is absent, the failure comes
                // only after endObject, as a missing property.
                5 -> screenWidth = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("screenWidth", "screen_width", reader)
                6 -> screenHeight = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("screenHeight", "screen_height", reader)
                7 -> countryCode = nullableStringAdapter.fromJson(reader)
                8 -> appCodename = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("appCodename", "app_codename", reader)
                9 -> appVersion = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("appVersion", "app_version", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Discards the unrecognised key together with its whole value, including any
                    // nested object or array.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Optional locals pass through as they are, while each required local throws
        // missingProperty in argument order; if deviceType and appVersion are both absent, the
        // error names deviceType.
        return APIBody.RegisterDeviceBody(
                serialNumber = serialNumber,
                deviceType = deviceType ?: throw Util.missingProperty("deviceType", "device_type", reader),
                osVersion = osVersion ?: throw Util.missingProperty("osVersion", "os_version", reader),
                locale = locale,
                hwModel = hwModel ?: throw Util.missingProperty("hwModel", "hardware_model", reader),
                screenWidth = screenWidth ?: throw Util.missingProperty("screenWidth", "screen_width", reader),
                screenHeight = screenHeight ?: throw Util.missingProperty("screenHeight", "screen_height", reader),
                countryCode = countryCode,
                appCodename = appCodename ?: throw Util.missingProperty("appCodename", "app_codename", reader),
                appVersion = appVersion ?: throw Util.missingProperty("appVersion", "app_version", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: APIBody.RegisterDeviceBody?) {
        // A null body throws; wrapping the adapter with nullSafe() is the way to write null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("serial_number")
        nullableStringAdapter.toJson(writer, value.serialNumber)
        writer.name("device_type")
        stringAdapter.toJson(writer, value.deviceType)
        writer.name("os_version")
        stringAdapter.toJson(writer, value.osVersion)
        writer.name("locale")
        nullableStringAdapter.toJson(writer, value.locale)
        writer.name("hardware_model")
        stringAdapter.toJson(writer, value.hwModel)
        writer.name("screen_width")
        // Both screen sizes are written as JSON numbers through the int adapter, mirroring how
        // fromJson reads them.
        intAdapter.toJson(writer, value.screenWidth)
        writer.name("screen_height")
        intAdapter.toJson(writer, value.screenHeight)
        writer.name("country_code")
        nullableStringAdapter.toJson(writer, value.countryCode)
        writer.name("app_codename")
        stringAdapter.toJson(writer, value.appCodename)
        writer.name("app_version")
        stringAdapter.toJson(writer, value.appVersion)
        writer.endObject()
    }

    /**
     * The capacity of 48 matches the result length: 21 for the prefix, 26 for
     * APIBody.RegisterDeviceBody and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("APIBody.RegisterDeviceBody").append(')')
    }
}
