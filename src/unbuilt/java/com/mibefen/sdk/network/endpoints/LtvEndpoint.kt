/*
 * Builds the POST body and URL for a request that uploads a batch of LTV ad records with their
 * session metadata. getPostData serializes ltvAds into a Gson tree and re-parses it as an org.json
 * array. It puts that array, the session fields and the ad count into a JSONObject handed to
 * EventParams.getBaseNewEventsData. getUrl joins the URL from SdkCore configuration values.
 * createAdsSerializer builds a Gson serializer that removes -1 number entries from each serialized
 * ad.
 */
package com.mibefen.sdk.network.endpoints

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.features.abnormalads.AbNormalAd
import com.mibefen.sdk.engine.features.ltv.LtvAd
import com.mibefen.sdk.engine.features.ltv.LtvMetaData
import com.google.gson.GsonBuilder
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject
import sdk.shared.core.BaseEndpoint
import sdk.shared.core.EventParams
import sdk.shared.core.SdkCore

internal class LtvEndpoint<T>(val ltvMetaData: LtvMetaData, val ltvAds: List<LtvAd>) :
    BaseEndpoint<T>() {

    override fun getPostData(): JSONObject {
        val gson = GsonBuilder().registerTypeAdapter(List::class.java, createAdsSerializer()).create()
        // An explicit TypeToken keeps the list's element type, which a plain class argument would
        // lose through generic erasure.
        val jsonAds = gson.toJsonTree(ltvAds, object : TypeToken<List<LtvAd>>() {}.type)

        return EventParams(null as String?, null as AdSdk?).getBaseNewEventsData(
            false,
            false,
            false,
            "json",
            JSONObject().apply {
                put("start_session", ltvMetaData.start_session)
                put("end_session", ltvMetaData.end_session)
                put("duration", ltvMetaData.duration)
                put("threshold_time", ltvMetaData.threshold_time)
                // number_of_ads is taken from the list size, so it matches the length of the ads
                // array, including 0 for an empty list.
                put("number_of_ads", ltvAds.size)
                put("schema_ver", "1.0.0")
                // Re-parsing the Gson tree's string bridges the two JSON libraries. A non-array
                // tree makes this constructor throw.
                put("ads", JSONArray(jsonAds.toString()))
            },
        )
    }

    /**
     * The URL is "https:" + apiUrl + ltvEndpoint, with the shown defaults used when a key is
     * absent. apiUrl therefore needs a leading "//" and a trailing "/".
     */
    override fun getUrl(): String = SdkCore.run { "https:" + getConfig().getString("apiUrl", "//api.sdk.example/api/") + getConfig().getString("ltvEndpoint", "v1/sdkltv") }

    private fun createAdsSerializer() = JsonSerializer<List<AbNormalAd>> { src, type, context ->

        val adsJson = context.serialize(src)
        adsJson.asJsonArray.let { ads ->

            ads.forEach {
                val entriesSet = it.asJsonObject.entrySet()
                // Drop the entries whose value is -1 or an empty set
                entriesSet.removeAll { entry ->
                    // Check if the value is a number and if it's -1
                    if (entry.value is JsonPrimitive && (entry.value as JsonPrimitive).isNumber) {
                        // Only an Int -1 or a Long -1L matches here; other number types are kept.
                        when (val number = entry.value.asNumber) {
                            is Int -> number == -1
                            is Long -> number == -1L
                            else -> false
                        }
                    } else if (entry.value is Set<*>) {
                        (entry.value as Set<*>).isEmpty()
                    } else {
                        false
                    }
                }
            }
        }

        adsJson
    }
}
