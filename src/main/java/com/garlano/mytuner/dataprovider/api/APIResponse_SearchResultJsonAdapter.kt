/*
 * Reads and writes one search result object, mapping the keys artist_name, id, artwork_url, name
 * and type to properties of APIResponse.SearchResult. fromJson collects the values into nullable
 * locals while matching names against options, then applies them to a new SearchResult, so keys
 * missing from the JSON keep that object's defaults. toJson always writes all five keys in the
 * same order.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class APIResponse_SearchResultJsonAdapter(moshi: Moshi): JsonAdapter<APIResponse.SearchResult>() {
    private val options: JsonReader.Options = JsonReader.Options.of("artist_name", "id", "artwork_url",
        "name", "type")
    /**
     * This single adapter serves artist_name, artwork_url, name and type.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "artistName")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

    override fun fromJson(reader: JsonReader): APIResponse.SearchResult {
        var artistName: String? = null
        var id: Long? = null
        var artworkUrl: String? = null
        var name: String? = null
        var type: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // The index follows the order in options, so 0 is artist_name through 4 for type; -1
            // means a name not in that list.
            when (reader.selectName(options)) {
                0 -> {
                    // Every field rejects a JSON null with a JsonDataException rather than storing
                    // it; only an absent key falls back to the default.
                    artistName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("artistName",
                        "artist_name", reader)
                }
                1 -> {
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                2 -> {
                    artworkUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("artworkUrl",
                        "artwork_url", reader)
                }
                3 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                4 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return APIResponse.SearchResult().apply {
            // For example, {"id":7,"name":"X"} gives id 7 and name "X", with artistName,
            // artworkUrl and type left at the SearchResult() defaults.
            this.artistName = artistName ?: this.artistName
            this.id = id ?: this.id
            this.artworkUrl = artworkUrl ?: this.artworkUrl
            this.name = name ?: this.name
            this.type = type ?: this.type
        }
    }

    override fun toJson(writer: JsonWriter, value: APIResponse.SearchResult?) {
        writer.run {
            // Null values are rejected; callers that need a JSON null must wrap this adapter in
            // nullSafe().
            if (value == null) {
                throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
            }
            beginObject()
            name("artist_name")
            stringAdapter.toJson(this, value.artistName)
            name("id")
            longAdapter.toJson(this, value.id)
            name("artwork_url")
            stringAdapter.toJson(this, value.artworkUrl)
            name("name")
            stringAdapter.toJson(this, value.name)
            name("type")
            stringAdapter.toJson(this, value.type)
            endObject()
        }
    }

    override fun toString(): String {
        return buildString {
            append("GeneratedJsonAdapter(")
            append("APIResponse.SearchResult")
            append(')')
        }
    }
}
