/*
 * Converts the search endpoint's JSON object to and from APIResponse.Search, using one delegate
 * adapter per property obtained from the Moshi instance in the constructor. fromJson matches each
 * name against options, reads the value into a local, and then copies the locals onto a freshly
 * constructed Search. Keys that are absent keep the defaults Search() starts with, and unknown
 * keys are skipped. toJson writes all four keys in a fixed order.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class APIResponse_SearchJsonAdapter(moshi: Moshi): JsonAdapter<APIResponse.Search>() {
    /**
     * Order matters here: selectName returns a position in this list, and that position must match
     * the branch numbers in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "search_results", "search_uuid", "error_code", "error_message")
    private val searchResultsAdapter: JsonAdapter<List<APIResponse.SearchResult>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            APIResponse.SearchResult::class.java), emptySet(), "searchResults")
    private val searchUuidAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "searchUuid")
    private val errorCodeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "errorCode")
    private val errorMessageAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "errorMessage")

    override fun fromJson(reader: JsonReader): APIResponse.Search {
        var searchResults: List<APIResponse.SearchResult>? = null
        var searchUuid: String? = null
        var errorCode: Int? = null
        var errorMessage: String? = null
        // The _set flags let an explicit JSON null overwrite the default for the two nullable
        // properties, while a missing key leaves the default alone. For example,
        // {"search_results":null} sets searchResults to null but leaves searchUuid untouched.
        var searchResults_set: Boolean = false
        var searchUuid_set: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    searchResults = searchResultsAdapter.fromJson(reader)
                    searchResults_set = true
                }
                1 -> {
                    searchUuid = searchUuidAdapter.fromJson(reader)
                    searchUuid_set = true
                }
                // errorCode and errorMessage may not be null, so a JSON null throws a
                // JsonDataException that names both the property and the JSON key. If a key
                // repeats, the last value wins.
                2 -> errorCode = errorCodeAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("errorCode", "error_code", reader)
                3 -> errorMessage = errorMessageAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("errorMessage", "error_message", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return APIResponse.Search().apply {
            if (searchResults_set) this.searchResults = searchResults
            if (searchUuid_set) this.searchUuid = searchUuid
            // A local that is still null here means the key never appeared, so the default from
            // Search() stays.
            this.errorCode = errorCode ?: this.errorCode
            this.errorMessage = errorMessage ?: this.errorMessage
        }
    }

    override fun toJson(writer: JsonWriter, value: APIResponse.Search?) {
        writer.run {
            // Only non-null values are accepted. Wrap the adapter with nullSafe() to emit a JSON
            // null instead.
            if (value == null) {
                throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            }
            beginObject()
            name("search_results")
            searchResultsAdapter.toJson(this, value.searchResults)
            name("search_uuid")
            searchUuidAdapter.toJson(this, value.searchUuid)
            name("error_code")
            errorCodeAdapter.toJson(this, value.errorCode)
            name("error_message")
            errorMessageAdapter.toJson(this, value.errorMessage)
            endObject()
        }
    }

    override fun toString(): String {
        return buildString {
            append("GeneratedJsonAdapter(")
            append("APIResponse.Search")
            append(')')
        }
    }
}
