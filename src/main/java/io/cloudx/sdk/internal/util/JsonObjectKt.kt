package io.cloudx.sdk.internal.util

import android.os.Bundle

import io.cloudx.sdk.internal.CXLogger

import org.json.JSONArray
import org.json.JSONObject

/**
 * Converts the entries of a key-indexed container (such as a [Bundle]) into a [JSONObject].
 *
 * Blank keys and null values are skipped. Unsupported values and non-finite numbers are logged
 * via [CXLogger] and dropped. A failure while reading a single value is caught as [Throwable]
 * and only that entry is skipped.
 *
 * Nested bundles are converted recursively, so a Bundle that contains itself is not supported.
 */
internal fun bundleToJsonObject(keys: Set<String>, valueForKey: (String) -> Any?): JSONObject {
    val out = JSONObject()
    for (key in keys) {
        if (key.isBlank()) continue
        // A null value skips the key through continue. Any throw from the reader, including an
        // Error, is logged and skips only this key.
        val value = try { valueForKey(key) ?: continue } catch (t: Throwable) {
            CXLogger.w("Bundle.toJsonObject", "Skipping key '$key' because value read failed: ${t.javaClass.name}: ${t.message}")
            continue
        }
        // For Double and Float, abs(x) <= MAX_VALUE is false for NaN and both infinities, which
        // JSONObject rejects with JSONException. For example, 1e308 is kept and Infinity is logged
        // and dropped.
        when (value) {
            is String -> out.put(key, value)
            is Boolean -> out.put(key, value)
            is Int -> out.put(key, value)
            is Long -> out.put(key, value)
            is Double -> if (kotlin.math.abs(value.toDouble()) <= Double.MAX_VALUE) out.put(key, value.toDouble())
                         else logUnsupportedBundleValue(key, value)
            is Float -> if (kotlin.math.abs(value.toFloat()) <= Float.MAX_VALUE) out.put(key, value)
                        else logUnsupportedBundleValue(key, value)
            is JSONObject -> out.put(key, value)
            is JSONArray -> out.put(key, value)
            is Bundle -> { val nested = value.toJsonObject(); if (nested.length() > 0) out.put(key, nested) }
            is Array<*> -> putBundleArray(out, key, value.asList())
            is ArrayList<*> -> putBundleArray(out, key, value)
            is BooleanArray -> out.put(key, JSONArray().also { arr -> value.forEach { arr.put(it) } })
            is IntArray -> out.put(key, JSONArray().also { arr -> value.forEach { arr.put(it) } })
            is LongArray -> out.put(key, JSONArray().also { arr -> value.forEach { arr.put(it) } })
            is DoubleArray -> putBundleArray(out, key, value.toList())
            is FloatArray -> putBundleArray(out, key, value.toList())
            else -> logUnsupportedBundleValue(key, value)
        }
    }
    return out
}

private fun logUnsupportedBundleValue(key: String, value: Any?) {
    CXLogger.w("Bundle.toJsonObject", "Unsupported type for key '$key': ${value?.javaClass?.name}")
}

private fun putBundleArray(out: JSONObject, key: String, values: Iterable<Any?>) {
    val array = JSONArray()
    values.forEachIndexed { index, element ->
        when (element) {
            // Null elements are dropped, so the index in a logged key is the position in the
            // source, not in the output array.
            null -> Unit
            is String -> array.put(element)
            is Boolean -> array.put(element)
            is Int -> array.put(element)
            is Long -> array.put(element)
            is Double -> if (kotlin.math.abs(element.toDouble()) <= Double.MAX_VALUE) array.put(element.toDouble())
                         else logUnsupportedBundleValue("$key[$index]", element)
            is Float -> if (kotlin.math.abs(element.toFloat()) <= Float.MAX_VALUE) array.put(element)
                        else logUnsupportedBundleValue("$key[$index]", element)
            is Bundle -> element.toJsonObject().takeIf { it.length() > 0 }?.let(array::put)
            else -> logUnsupportedBundleValue("$key[$index]", element)
        }
    }
    // The key is omitted when no element was kept. Empty Boolean, Int and Long arrays, which
    // bypass this function, are still written as [].
    if (array.length() > 0) out.put(key, array)
}

private fun putJsonArray(bundle: Bundle, key: String, array: JSONArray) {
    when {
        // An empty JSON array has no first entry to choose a type from, so it becomes an empty
        // string array.
        array.length() == 0 -> bundle.putStringArray(key, emptyArray<String>())
        // Only the first entry decides the type. [{..}, 1] keeps the object and logs entry 1,
        // while [1, {..}] becomes a string array.
        array.opt(0) is JSONObject -> {
            val items = ArrayList<Bundle>(array.length())
            for (i in 0 until array.length()) {
                val obj = array.opt(i)
                if (obj is JSONObject) items.add(obj.toBundle())
                else CXLogger.w("JSONObject.toBundle", "Skipping mixed-type array at key '$key' (entry $i is ${obj?.javaClass?.name}, expected JSONObject)")
            }
            @Suppress("DEPRECATION")
            bundle.putParcelableArrayList(key, items)
        }
        else -> {
            @Suppress("RemoveExplicitTypeArguments")
            val items: Array<String> = Array(array.length()) { array.optString(it) }
            bundle.putStringArray(key, items)
        }
    }
}

/**
 * Converts a [JSONObject] into a [Bundle].
 *
 * Arrays whose first entry is a [JSONObject] become a list of bundles, other arrays become a
 * string array (see [putJsonArray]). Unsupported values are logged via [CXLogger] and dropped.
 */
fun JSONObject.toBundle(): Bundle {
    val bundle = Bundle()
    val keys = this.keys()

    while (keys.hasNext()) {
        val key = keys.next()
        // opt returns JSONObject.NULL for an explicit null, which falls to the else branch and is
        // logged.
        when (val value = this.opt(key)) {
            is String -> bundle.putString(key, value)
            is Boolean -> bundle.putBoolean(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Double -> bundle.putDouble(key, value)
            is JSONObject -> bundle.putBundle(key, value.toBundle())
            is JSONArray -> putJsonArray(bundle, key, value)
            else -> CXLogger.w("JSONObject.toBundle", "Unsupported type for key '$key': ${value?.javaClass?.name}")
        }
    }

    return bundle
}

/**
 * Converts a Bundle into a JSONObject. Uses [bundleToJsonObject]; see that doc for the
 * handling of nested bundles.
 */
internal fun Bundle.toJsonObject(): JSONObject = bundleToJsonObject(this.keySet()) { this[it] }
