/*
 * Converts a search request body between JSON and APIBody.SearchBody, with six string keys,
 * including search_terms, that are all required. fromJson reads keys in any order, matches them by
 * their position in the options table and ignores unknown ones. It rejects a JSON null immediately
 * and an absent key only after the closing brace. toJson writes the six keys back in a fixed order
 * through one shared string adapter.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class APIBody_SearchBodyJsonAdapter(moshi: Moshi) : JsonAdapter<APIBody.SearchBody>() {
    /**
     * selectName returns a name's index in this list, which is what each when branch below is
     * numbered by.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("app_codename",
            "search_terms",
            "country_code",
            "locale",
            "device_token",
            "user_token")

    /**
     * This one String adapter handles all six properties.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "appCodename")

    override fun fromJson(reader: JsonReader): APIBody.SearchBody {
        var appCodename: String? = null
        var searchTerms: String? = null
        var countryCode: String? = null
        var locale: String? = null
        var deviceToken: String? = null
        var userToken: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A JSON null for a known key throws unexpectedNull straight away; when a key appears
            // twice, the later value wins.
            when (reader.selectName(options)) {
                0 -> appCodename = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("appCodename", "app_codename", reader)
                1 -> searchTerms = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("searchTerms", "search_terms", reader)
                2 -> countryCode = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("countryCode", "country_code", reader)
                3 -> locale = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("locale", "locale", reader)
                4 -> deviceToken = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deviceToken", "device_token", reader)
                5 -> userToken = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("userToken", "user_token", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName and then skipValue drop the key and its entire value, nested
                    // structures included, so unexpected keys pass without error.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absence is checked in argument order, so with both search_terms and locale absent, the
        // reported property is searchTerms.
        return APIBody.SearchBody(
                appCodename = appCodename ?: throw Util.missingProperty("appCodename", "app_codename", reader),
                searchTerms = searchTerms ?: throw Util.missingProperty("searchTerms", "search_terms", reader),
                countryCode = countryCode ?: throw Util.missingProperty("countryCode", "country_code", reader),
                locale = locale ?: throw Util.missingProperty("locale", "locale", reader),
                deviceToken = deviceToken ?: throw Util.missingProperty("deviceToken", "device_token", reader),
                userToken = userToken ?: throw Util.missingProperty("userToken", "user_token", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: APIBody.SearchBody?) {
        // Writing a null body throws; nullSafe() is needed to write JSON null instead.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // These key names must match the options table, otherwise output from toJson would not
        // read back through fromJson.
        writer.name("app_codename")
        stringAdapter.toJson(writer, value.appCodename)
        writer.name("search_terms")
        stringAdapter.toJson(writer, value.searchTerms)
        writer.name("country_code")
        stringAdapter.toJson(writer, value.countryCode)
        writer.name("locale")
        stringAdapter.toJson(writer, value.locale)
        writer.name("device_token")
        stringAdapter.toJson(writer, value.deviceToken)
        writer.name("user_token")
        stringAdapter.toJson(writer, value.userToken)
        writer.endObject()
    }

    /**
     * The capacity of 40 is the exact result length: 21 for the prefix, 18 for APIBody.SearchBody
     * and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("APIBody.SearchBody").append(')')
    }
}
