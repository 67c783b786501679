package io.vallelin.xlog.network.exception

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * An implementation of [ObjectEncoder] which uses Gson to convert
 * objects to JSON.
 */
object GsonObjectEncoder : ObjectEncoder {

    /**
     * The [Gson] instance used to convert objects to JSON. Null values are serialized.
     */
    private val gson: Gson by lazy {
        GsonBuilder().run {
            serializeNulls()
            create()
        }
    }

    /**
     * Use Gson to convert the specified [input] to JSON and return base 64 string
     * representation of the JSON.
     *
     * @param input object to be converted to [String]
     * @return [String] representation of the [input]
     */
    override fun encode(input : Any) : String {
        // toByteArray() encodes as UTF-8; Base64.DEFAULT breaks lines every 76 characters and
        // appends a trailing newline, so long payloads come back as multi-line strings.
        return Base64.encodeToString(gson.toJson(input).toByteArray(), Base64.DEFAULT)
    }

}
