/*
 * Converts PhoneCallBitrateInfo to and from JSON, including its nested windows and per-direction
 * consumption statistics. The outer serialize writes scalar counters directly and hands lists and
 * windows to a private Gson in the companion. That Gson has PhoneCallWindowAnalysisSerializer and
 * PhoneCallConsumptionAnalysisSerializer registered as hierarchy adapters, so each window is
 * written as download and upload objects, and each of those is a flat set of statistics. Reading
 * mirrors this: JsonPhoneCallBitrateInfo, JsonPhoneCallWindowAnalysis and
 * JsonPhoneCallConsumptionAnalysis parse eagerly through the same Gson. Optional parts are dropped
 * on write and come back on read as null lists, Default windows or zero statistics.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.PhoneCallBitrateInfo
import com.zalrobex.weplansdk.PhoneCallConsumptionAnalysis
import com.zalrobex.weplansdk.PhoneCallWindowAnalysis
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class PhoneCallBitrateInfoSerializer : ItemSerializer<PhoneCallBitrateInfo> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): PhoneCallBitrateInfo? {
        // Only a Kotlin null gives null here. A JsonArray, primitive or JsonNull fails the cast.
        val jsonObject = json as JsonObject? ?: return null
        return JsonPhoneCallBitrateInfo(jsonObject)
    }

    override fun serialize(
        src: PhoneCallBitrateInfo?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        val src = src ?: return null
        return with(src) {
            JsonObject().apply {
                addProperty("snapshotCount", snapshotCount)
                addProperty("downloadBytes", downloadBytes)
                addProperty("uploadBytes", uploadBytes)

                // Null raw lists are omitted rather than written as JSON null, so reading the
                // absent key gives back null. longListType keeps the element type, so each entry
                // is written as a JSON number.
                downloadRawByteList?.run {
                    add("downloadRawByteList", gson.toJsonTree(this, longListType))
                }

                uploadRawByteList?.run {
                    add("uploadRawByteList", gson.toJsonTree(this, longListType))
                }

                lcfRawAvailableList?.run {
                    add("lcfRawAvailableList", gson.toJsonTree(this, booleanListType))
                }

                // A window whose isEmpty() is true is left out entirely, and on read the missing
                // key becomes PhoneCallWindowAnalysis.Default. Passing the interface class makes
                // Gson pick the hierarchy adapter, which writes download and upload objects.
                if (!windowCall.isEmpty()) {
                    add("windowCall", gson.toJsonTree(windowCall, PhoneCallWindowAnalysis::class.java))
                }

                if (!windowLastNSeconds.isEmpty()) {
                    add("windowLastNSeconds", gson.toJsonTree(windowLastNSeconds, PhoneCallWindowAnalysis::class.java))
                }

                if (!windowLCN.isEmpty()) {
                    add("windowLCN", gson.toJsonTree(windowLCN, PhoneCallWindowAnalysis::class.java))
                }

                if (!windowLCF.isEmpty()) {
                    add("windowLCF", gson.toJsonTree(windowLCF, PhoneCallWindowAnalysis::class.java))
                }
            }
        }
    }

    /**
     * Parses every field once, at construction. For example {"snapshotCount":3} yields
     * snapshotCount 3, downloadBytes and uploadBytes from PhoneCallBitrateInfo.Default, all three
     * lists null, and all four windows PhoneCallWindowAnalysis.Default.
     */
    class JsonPhoneCallBitrateInfo(json: JsonObject) : PhoneCallBitrateInfo {

        override val snapshotCount: Int = json.get(JsonNames.SnapshotCount)
            ?.asInt ?: PhoneCallBitrateInfo.Default.snapshotCount

        override val downloadBytes: Long = json.get(JsonNames.DownloadBytes)
            ?.asLong ?: PhoneCallBitrateInfo.Default.downloadBytes

        override val uploadBytes: Long = json.get(JsonNames.UploadBytes)
            ?.asLong ?: PhoneCallBitrateInfo.Default.uploadBytes

        /**
         * Gson converts the value with longListType. No default applies, so an absent key stays
         * null, matching how serialize skips null lists.
         */
        override val downloadRawByteList: List<Long>? = json.get(JsonNames.DownloadRawByteList)?.run {
            gson.fromJson(this, longListType)
        }

        override val uploadRawByteList: List<Long>? = json.get(JsonNames.UploadRawByteList)?.run {
            gson.fromJson(this, longListType)
        }

        override val lcfRawAvailableList: List<Boolean>? = json.get(JsonNames.LcfRawAvailableList)?.run {
            gson.fromJson(this, booleanListType)
        }

        /**
         * asJsonObject throws IllegalStateException if the key holds an array, a primitive or JSON
         * null, so only an absent key falls back to Default. The object is decoded by
         * PhoneCallWindowAnalysisSerializer through the hierarchy adapter.
         */
        override val windowCall: PhoneCallWindowAnalysis = json.get(JsonNames.WindowCall)
            ?.asJsonObject
            ?.let { gson.fromJson(it, PhoneCallWindowAnalysis::class.java) }
            ?: PhoneCallWindowAnalysis.Default

        override val windowLastNSeconds: PhoneCallWindowAnalysis = json.get(JsonNames.WindowLastNSeconds)
            ?.asJsonObject
            ?.let { gson.fromJson(it, PhoneCallWindowAnalysis::class.java) }
            ?: PhoneCallWindowAnalysis.Default

        override val windowLCN: PhoneCallWindowAnalysis = json.get(JsonNames.WindowLCN)
            ?.asJsonObject
            ?.let { gson.fromJson(it, PhoneCallWindowAnalysis::class.java) }
            ?: PhoneCallWindowAnalysis.Default

        override val windowLCF: PhoneCallWindowAnalysis = json.get(JsonNames.WindowLCF)
            ?.asJsonObject
            ?.let { gson.fromJson(it, PhoneCallWindowAnalysis::class.java) }
            ?: PhoneCallWindowAnalysis.Default

    }

    /**
     * Writes a window as two objects, download and upload, each delegated to the shared Gson and
     * so to PhoneCallConsumptionAnalysisSerializer. Unlike the outer serializer, it writes both
     * even when they are empty.
     */
    class PhoneCallWindowAnalysisSerializer : ItemSerializer<PhoneCallWindowAnalysis> {

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): PhoneCallWindowAnalysis? {
            val jsonObject = json as JsonObject? ?: return null
            return JsonPhoneCallWindowAnalysis(jsonObject)
        }

        override fun serialize(
            src: PhoneCallWindowAnalysis?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? {
            val src = src ?: return null
            return with(src) {
                JsonObject().apply {
                    add("download", gson.toJsonTree(download, PhoneCallConsumptionAnalysis::class.java))
                    add("upload", gson.toJsonTree(upload, PhoneCallConsumptionAnalysis::class.java))
                }
            }
        }

        /**
         * A missing download or upload key falls back to PhoneCallConsumptionAnalysis.Default. Any
         * other members of the object are ignored.
         */
        class JsonPhoneCallWindowAnalysis(json: JsonObject) : PhoneCallWindowAnalysis {
            override val download: PhoneCallConsumptionAnalysis = json.get("download")
                ?.asJsonObject
                ?.let { gson.fromJson(it, PhoneCallConsumptionAnalysis::class.java) }
                ?: PhoneCallConsumptionAnalysis.Default

            override val upload: PhoneCallConsumptionAnalysis = json.get("upload")
                ?.asJsonObject
                ?.let { gson.fromJson(it, PhoneCallConsumptionAnalysis::class.java) }
                ?: PhoneCallConsumptionAnalysis.Default
        }

        companion object
    }

    /**
     * Flattens one direction's statistics into a single object of 23 numeric properties, split
     * into byte-based and gap-based groups, with no nesting and nothing omitted.
     */
    class PhoneCallConsumptionAnalysisSerializer : ItemSerializer<PhoneCallConsumptionAnalysis> {

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): PhoneCallConsumptionAnalysis? {
            val jsonObject = json as JsonObject? ?: return null
            return JsonPhoneCallConsumptionAnalysis(jsonObject)
        }

        override fun serialize(
            src: PhoneCallConsumptionAnalysis?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? {
            val src = src ?: return null
            return with(src) {
                JsonObject().apply {
                    addProperty("snapshotCount", snapshotCount)
                    addProperty("bytesSum", bytesSum)

                    addProperty("bytesAvg", bytesAvg)

                    addProperty("bytesMin", bytesMin)
                    addProperty("bytesMax", bytesMax)

                    addProperty("bytesStDev", bytesStDev)
                    addProperty("bytesMedian", bytesMedian)

                    addProperty("bytesP5", bytesP5)
                    addProperty("bytesP25", bytesP25)
                    addProperty("bytesP75", bytesP75)
                    addProperty("bytesP95", bytesP95)

                    addProperty("gapCount", gapCount)
                    addProperty("gapSum", gapSum)

                    addProperty("gapAvg", gapAvg)

                    addProperty("gapMin", gapMin)
                    addProperty("gapMax", gapMax)

                    addProperty("gapStDev", gapStDev)
                    addProperty("gapMedian", gapMedian)

                    addProperty("gapP5", gapP5)
                    addProperty("gapP25", gapP25)
                    addProperty("gapP75", gapP75)
                    addProperty("gapP95", gapP95)

                    addProperty("gapEndSize", gapEndSize)
                }
            }
        }


        /**
         * Unlike the other readers, missing keys default to literal zeros rather than to a Default
         * object. For example {"bytesSum":1200} gives bytesSum 1200 and 0 or 0.0 for every other
         * count, sum and statistic. The keys here are literals and must match those in serialize.
         */
        class JsonPhoneCallConsumptionAnalysis(json: JsonObject) : PhoneCallConsumptionAnalysis {

            override val snapshotCount: Int = json.get("snapshotCount")?.asInt ?: 0
            override val bytesSum: Long = json.get("bytesSum")?.asLong ?: 0
            override val bytesAvg: Double = json.get("bytesAvg")?.asDouble ?: 0.0
            override val bytesMin: Long = json.get("bytesMin")?.asLong ?: 0
            override val bytesMax: Long = json.get("bytesMax")?.asLong ?: 0
            override val bytesStDev: Double = json.get("bytesStDev")?.asDouble ?: 0.0
            override val bytesMedian: Double = json.get("bytesMedian")?.asDouble ?: 0.0
            override val bytesP5: Double = json.get("bytesP5")?.asDouble ?: 0.0
            override val bytesP25: Double = json.get("bytesP25")?.asDouble ?: 0.0
            override val bytesP75: Double = json.get("bytesP75")?.asDouble ?: 0.0
            override val bytesP95: Double = json.get("bytesP95")?.asDouble ?: 0.0

            override val gapCount: Int = json.get("gapCount")?.asInt ?: 0
            override val gapSum: Int = json.get("gapSum")?.asInt ?: 0
            override val gapAvg: Double = json.get("gapAvg")?.asDouble ?: 0.0
            override val gapMin: Int = json.get("gapMin")?.asInt ?: 0
            override val gapMax: Int = json.get("gapMax")?.asInt ?: 0
            override val gapStDev: Double = json.get("gapStDev")?.asDouble ?: 0.0
            override val gapMedian: Double = json.get("gapMedian")?.asDouble ?: 0.0
            override val gapP5: Double = json.get("gapP5")?.asDouble ?: 0.0
            override val gapP25: Double = json.get("gapP25")?.asDouble ?: 0.0
            override val gapP75: Double = json.get("gapP75")?.asDouble ?: 0.0
            override val gapP95: Double = json.get("gapP95")?.asDouble ?: 0.0
            override val gapEndSize: Int = json.get("gapEndSize")?.asInt ?: 0
        }

        companion object
    }

    companion object {

        /**
         * The TypeTokens keep the List element types at runtime, which Gson needs in order to
         * write and read List<Long> and List<Boolean> entries as their real types.
         */
        private val longListType: Type = object : TypeToken<List<Long>>() {}.type
        private val booleanListType: Type = object : TypeToken<List<Boolean>>() {}.type

        /**
         * Created once, when the companion is first initialized, and shared by every method here,
         * including the nested serializers. Because of the two hierarchy adapters, any
         * implementation of PhoneCallWindowAnalysis or PhoneCallConsumptionAnalysis, the Json
         * readers included, is handled by these converters rather than by reflection.
         */
        private val gson: Gson =GsonBuilder()
            .registerTypeHierarchyAdapter(
                PhoneCallWindowAnalysis::class.java, PhoneCallWindowAnalysisSerializer()
            )
            .registerTypeHierarchyAdapter(
                PhoneCallConsumptionAnalysis::class.java, PhoneCallConsumptionAnalysisSerializer()
            )
            .create()

        /**
         * Key names for the outer object only. They must equal the literals used in serialize for
         * values to survive a round trip.
         */
        private object JsonNames {
            const val SnapshotCount = "snapshotCount"
            const val DownloadBytes = "downloadBytes"
            const val UploadBytes = "uploadBytes"
            const val DownloadRawByteList = "downloadRawByteList"
            const val UploadRawByteList = "uploadRawByteList"
            const val LcfRawAvailableList = "lcfRawAvailableList"
            const val WindowCall = "windowCall"
            const val WindowLastNSeconds = "windowLastNSeconds"
            const val WindowLCN = "windowLCN"
            const val WindowLCF = "windowLCF"
        }
    }

}
