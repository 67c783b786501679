/*
 * Converts Endpoint lists to and from JSON arrays of objects with "endpoint" and "name" fields.
 * Any JSONException is reported, and an empty result is returned instead of throwing.
 */
package com.cyleren

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EndpointListJson(val crashReporter: CrashReporter) {

    fun parseEndpoints(input: JSONArray): List<Endpoint> {
        return try {
            val endpoints = mutableListOf<Endpoint>()
            // One malformed element, such as one without "name", discards the whole list, not just
            // that entry.
            for (i in 0 until input.length()) {
                val jsonObject = input.getJSONObject(i)
                val endpoint = jsonObject.getString("endpoint")
                val name = jsonObject.getString("name")
                endpoints.add(Endpoint(endpoint, name))
            }
            endpoints
        } catch (e: JSONException) {
            crashReporter.report(e)
            emptyList()
        }
    }

    fun toJsonArray(input: List<Endpoint>): JSONArray {
        return try {
            val jsonArray = JSONArray()
            input.forEach { endpoint ->
                val jsonObject = JSONObject()
                jsonObject.put("endpoint", endpoint.endpoint)
                jsonObject.put("name", endpoint.name)
                jsonArray.put(jsonObject)
            }
            jsonArray
        } catch (e: JSONException) {
            crashReporter.report(e)
            // The caller gets a new empty array, not the partly filled one.
            JSONArray()
        }
    }
}
