/*
 * Converts a per-network throughput profile (base settings plus 2G, 3G, 4G, 5G and Wifi profiles)
 * to and from a JSON object with one key per part. The outer serializer handles the whole profile
 * and hands each nested part to a private Gson instance. That instance has the two nested
 * serializers registered, so every part passes through them. On the way back in, each class reads
 * its keys once when it is constructed, falls back to the matching Default value for any missing
 * key, and then serves those fixed values from its getters.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.BaseThroughputConfig
import com.zalrobex.weplansdk.ProfileThroughputConfig
import com.zalrobex.weplansdk.ThroughputConfig
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class ProfileThroughputSettingsSerializer: ItemSerializer<ProfileThroughputConfig> {

    companion object {

        /**
         * Built lazily on first use and shared by the outer serializer and
         * ProfileThroughputSettings. The hierarchy adapters make fromJson and toJsonTree use the
         * nested serializers for these interfaces and any of their subtypes, instead of Gson's
         * reflection.
         */
        private val gson: Gson by lazy {
            GsonBuilder()
                .registerTypeHierarchyAdapter(BaseThroughputConfig::class.java, BaseThroughputSettingsSerializer())
                .registerTypeHierarchyAdapter(ThroughputConfig::class.java, ThroughputSettingsSerializer())
                .create()
        }
    }

    /**
     * A null element gives a null config. Any other element must be a JsonObject, or the cast
     * throws. All key reading happens in the ProfileThroughputSettings constructor.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ProfileThroughputConfig? {
        return when(json) {
            null -> null
            else -> ProfileThroughputSettings(json as JsonObject)
        }
    }

    override fun serialize(
        src: ProfileThroughputConfig?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        // The early return makes a null source produce a null element rather than an empty object.
        val item = when(src) {
            null -> return null
            else -> src
        }

        // Each part is written under the same key that ProfileThroughputSettings reads, so the
        // result can be read back. Passing the interface class as the type makes the private Gson
        // pick the registered hierarchy adapter for whatever concrete class the getter returns.
        return JsonObject().apply {
            add("base", gson.toJsonTree(item.getBaseSettings(), BaseThroughputConfig::class.java))
            add("profile2G", gson.toJsonTree(item.getProfile2G(), ThroughputConfig::class.java))
            add("profile3G", gson.toJsonTree(item.getProfile3G(), ThroughputConfig::class.java))
            add("profile4G", gson.toJsonTree(item.getProfile4G(), ThroughputConfig::class.java))
            add("profile5G", gson.toJsonTree(item.getProfile5G(), ThroughputConfig::class.java))
            add("profileWifi", gson.toJsonTree(item.getProfileWifi(), ThroughputConfig::class.java))
        }
    }

    /**
     * Reads every part eagerly at construction, so later calls to the getters never touch the
     * JSON.
     */
    class ProfileThroughputSettings(json: JsonObject): ProfileThroughputConfig {
        /**
         * A missing "base" key gives BaseThroughputConfig.Default. A present key must hold an
         * object, because asJsonObject throws for any other element type.
         */
        private val base: BaseThroughputConfig = json["base"]?.asJsonObject?.let {
            gson.fromJson(it, BaseThroughputConfig::class.java)
        } ?: BaseThroughputConfig.Default

        /**
         * Each profile falls back on its own slot in ProfileThroughputConfig.Default. For example,
         * JSON holding only "profile4G" keeps that profile and takes the defaults for the other
         * four.
         */
        private val profile2G: ThroughputConfig = json["profile2G"]?.asJsonObject?.let {
            gson.fromJson(it, ThroughputConfig::class.java)
        } ?: ProfileThroughputConfig.Default.getProfile2G()

        private val profile3G: ThroughputConfig = json["profile3G"]?.asJsonObject?.let {
            gson.fromJson(it, ThroughputConfig::class.java)
        } ?: ProfileThroughputConfig.Default.getProfile3G()

        private val profile4G: ThroughputConfig = json["profile4G"]?.asJsonObject?.let {
            gson.fromJson(it, ThroughputConfig::class.java)
        } ?: ProfileThroughputConfig.Default.getProfile4G()

        private val profile5G: ThroughputConfig = json["profile5G"]?.asJsonObject?.let {
            gson.fromJson(it, ThroughputConfig::class.java)
        } ?: ProfileThroughputConfig.Default.getProfile5G()

        private val profileWifi: ThroughputConfig = json["profileWifi"]?.asJsonObject?.let {
            gson.fromJson(it, ThroughputConfig::class.java)
        } ?: ProfileThroughputConfig.Default.getProfileWifi()

        override fun getBaseSettings(): BaseThroughputConfig = base

        override fun getProfile2G(): ThroughputConfig = profile2G

        override fun getProfile3G(): ThroughputConfig = profile3G

        override fun getProfile4G(): ThroughputConfig = profile4G

        override fun getProfile5G(): ThroughputConfig = profile5G

        override fun getProfileWifi(): ThroughputConfig = profileWifi
    }

    /**
     * Used only through the private Gson above, for the single "saveBytesHistogram" flag.
     */
    class BaseThroughputSettingsSerializer: ItemSerializer<BaseThroughputConfig> {

        companion object {}

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): BaseThroughputConfig? {
            // Same contract as the outer deserialize: null gives null, and a non-object element
            // fails the cast.
            return when(json) {
                null -> null
                else -> BaseSettings(json as JsonObject)
            }
        }

        override fun serialize(
            src: BaseThroughputConfig?,
            typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement? {
            val item = when(src) {
                null -> return null
                else -> src
            }

            return JsonObject().apply {
                addProperty("saveBytesHistogram", item.saveBytesHistogram())
            }
        }

        /**
         * A missing flag takes BaseThroughputConfig.Default's value, so {} reads as the default
         * setting.
         */
        class BaseSettings(json: JsonObject): BaseThroughputConfig {

            private val saveBytesHistogram: Boolean = json["saveBytesHistogram"]?.asBoolean ?: BaseThroughputConfig.Default.saveBytesHistogram()

            override fun saveBytesHistogram(): Boolean {
                return saveBytesHistogram
            }
        }
    }

    /**
     * Writes and reads the six per-network numbers under matching keys, so one object round-trips.
     */
    class ThroughputSettingsSerializer: ItemSerializer<ThroughputConfig> {

        companion object {}

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): ThroughputConfig? {
            return when(json) {
                null -> null
                else -> ThroughputSettings(json as JsonObject)
            }
        }

        override fun serialize(
            src: ThroughputConfig?,
            typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement? {
            val item = when(src) {
                null -> return null
                else -> src
            }

            return JsonObject().apply {
                addProperty("thresholdDownload", item.getThresholdDownload())
                addProperty("thresholdUpload", item.getThresholdUpload())
                addProperty("maxSnapshots", item.getMaxSnapshots())
                addProperty("emptySnapshotsSessionEndCount", item.getEmptySnapshotsSessionEndCount())
                addProperty("minSessionBytesDownload", item.getMinSessionBytesDownload())
                addProperty("minSessionBytesUpload", item.getMinSessionBytesUpload())
            }
        }

        /**
         * Every field is read on its own, with a per-field default from ThroughputConfig.Default.
         * For example, {"maxSnapshots": 5} keeps 5 and defaults the two thresholds and the other
         * three counts. The thresholds and minimum byte counts are read as Long and the two
         * snapshot counts as Int.
         */
        class ThroughputSettings(json: JsonObject): ThroughputConfig {
            private val thresholdDownload: Long = json["thresholdDownload"]?.asLong ?: ThroughputConfig.Default.getThresholdDownload()
            private val thresholdUpload: Long = json["thresholdUpload"]?.asLong ?: ThroughputConfig.Default.getThresholdUpload()
            private val maxSnapshots: Int = json["maxSnapshots"]?.asInt ?: ThroughputConfig.Default.getMaxSnapshots()
            private val emptySnapshotsSessionEndCount: Int = json["emptySnapshotsSessionEndCount"]?.asInt ?: ThroughputConfig.Default.getEmptySnapshotsSessionEndCount()
            private val minSessionBytesDownload: Long = json["minSessionBytesDownload"]?.asLong ?: ThroughputConfig.Default.getMinSessionBytesDownload()
            private val minSessionBytesUpload: Long = json["minSessionBytesUpload"]?.asLong ?: ThroughputConfig.Default.getMinSessionBytesUpload()

            override fun getThresholdDownload(): Long {
                return thresholdDownload
            }

            override fun getThresholdUpload(): Long {
                return thresholdUpload
            }

            override fun getMaxSnapshots(): Int {
                return maxSnapshots
            }

            override fun getEmptySnapshotsSessionEndCount(): Int {
                return emptySnapshotsSessionEndCount
            }

            override fun getMinSessionBytesDownload(): Long {
                return minSessionBytesDownload
            }

            override fun getMinSessionBytesUpload(): Long {
                return minSessionBytesUpload
            }
        }
    }
}
