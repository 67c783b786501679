/*
 * Converts a home request body between a JSON object and APIBody.HomeBody, whose six string
 * properties are all required in both directions. fromJson matches each key against the options
 * table and keeps the last value seen for each key. It skips unknown keys and checks that every
 * property arrived only after the closing brace. toJson writes the same six keys in a fixed order,
 * using the one string adapter for all of them.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class APIBody_HomeBodyJsonAdapter(moshi: Moshi) : JsonAdapter<APIBody.HomeBody>() {
    /**
     * selectName returns a name's position in this list, so the when branches in fromJson rely on
     * this order; reordering or inserting a name means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("app_codename",
            "country_code",
            "locale",
            "user_token",
            "device_token",
            "top_type")

    /**
     * This single String adapter serves all six properties, not only appCodename.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "appCodename")

    override fun fromJson(reader: JsonReader): APIBody.HomeBody {
        var appCodename: String? = null
        var countryCode: String? = null
        var locale: String? = null
        var userToken: String? = null
        var deviceToken: String? = null
        var topType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A JSON null for any known key throws at once through unexpectedNull, which names
            // both the Kotlin property and the JSON key; a key repeated in the input overwrites
            // the earlier value.
            when (reader.selectName(options)) {
                0 -> appCodename = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("appCodename", "app_codename", reader)
                1 -> countryCode = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("countryCode", "country_code", reader)
                2 -> locale = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("locale", "locale", reader)
                3 -> userToken = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("userToken", "user_token", reader)
                4 -> deviceToken = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deviceToken", "device_token", reader)
                5 -> topType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("topType", "top_type", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the unknown key and its whole value are dropped, so extra keys never
                    // make the read fail.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The absence checks run in argument order, so if both country_code and locale are absent
        // the error names countryCode.
        return APIBody.HomeBody(
                appCodename = appCodename ?: throw Util.missingProperty("appCodename", "app_codename", reader),
                countryCode = countryCode ?: throw Util.missingProperty("countryCode", "country_code", reader),
                locale = locale ?: throw Util.missingProperty("locale", "locale", reader),
                userToken = userToken ?: throw Util.missingProperty("userToken", "user_token", reader),
                deviceToken = deviceToken ?: throw Util.missingProperty("deviceToken", "device_token", reader),
                topType = topType ?: throw Util.missingProperty("topType", "top_type", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: APIBody.HomeBody?) {
        // A null body throws rather than writing JSON null; callers that need null output must
        // wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("app_codename")
        stringAdapter.toJson(writer, value.appCodename)
        writer.name("country_code")
        stringAdapter.toJson(writer, value.countryCode)
        writer.name("locale")
        stringAdapter.toJson(writer, value.locale)
        writer.name("user_token")
        stringAdapter.toJson(writer, value.userToken)
        writer.name("device_token")
        stringAdapter.toJson(writer, value.deviceToken)
        writer.name("top_type")
        stringAdapter.toJson(writer, value.topType)
        writer.endObject()
    }

    /**
     * The capacity of 38 is exactly the length of the result: 21 characters of prefix, 16 for
     * APIBody.HomeBody and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("APIBody.HomeBody").append(')')
    }
}
