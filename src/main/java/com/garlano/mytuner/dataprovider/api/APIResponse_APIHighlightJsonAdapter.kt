/*
 * Reads and writes a highlight entry with a quote, its context and a timestamp, all as non-null
 * strings through one shared String adapter. Parsing fills locals, then starts from a default
 * APIHighlight and replaces only the properties whose keys were present; writing emits all three
 * names in options order.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class APIResponse_APIHighlightJsonAdapter(moshi: Moshi) : JsonAdapter<APIResponse.APIHighlight>() {
  public val options: JsonReader.Options = JsonReader.Options.of("quote", "context",
      "timestamp")

  public val quoteAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "quote")

  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("APIResponse.APIHighlight").append(')') }

  public override fun fromJson(reader: JsonReader): APIResponse.APIHighlight {
    var quote: String? = null
    var context: String? = null
    var timestamp: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for any of the three keys throws immediately; only a missing key falls back
        // to the default.
        0 -> quote = quoteAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quote", "quote", reader)
        1 -> context = quoteAdapter.fromJson(reader) ?: throw Util.unexpectedNull("context", "context",
            reader)
        2 -> timestamp = quoteAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
            "timestamp", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // endObject consumes the closing brace so the caller's reader continues after this object.
    reader.endObject()
    // For example, {"quote":"q"} gives quote "q" while context and timestamp keep the values
    // APIHighlight's constructor gave them.
    return APIResponse.APIHighlight().apply {
      this.quote = quote ?: this.quote
      this.context = context ?: this.context
      this.timestamp = timestamp ?: this.timestamp
    }
  }

  public override fun toJson(writer: JsonWriter, value: APIResponse.APIHighlight?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("quote")
    quoteAdapter.toJson(writer, value.quote)
    writer.name("context")
    quoteAdapter.toJson(writer, value.context)
    writer.name("timestamp")
    quoteAdapter.toJson(writer, value.timestamp)
    writer.endObject()
  }
}
