/*
 * Converts location profile settings to and from Gson JSON trees. The top-level object holds a
 * "config" block and five per-level location blocks: none, low, balanced, high and intense. The
 * outer adapter passes each block to a private Gson instance on which the two nested adapters are
 * registered, so both directions use the same key sets. Each wrapper class reads all of its fields
 * eagerly in its constructor. A key that is absent falls back to the matching default.
 * Serialization always writes every field, so the output is a complete document even when the
 * input was partly defaulted.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.location.domain.model.WeplanLocationSettings
import com.zalrobex.weplansdk.ActivityState
import com.zalrobex.weplansdk.LocationProfile
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext

import java.lang.reflect.Type

/**
 * Top-level adapter. It ignores the passed Gson contexts and routes every nested block through the
 * companion's own gson, which is also the instance ProfileSettings uses when reading.
 */
class ProfileLocationSettingsSerializer : ItemSerializer<LocationProfile.Settings> {

    companion object {
        /**
         * Built once per class load. Hierarchy adapters match the interface and every
         * implementation of it, including ProfileConfigImpl and LocationSettingsImpl. Changing
         * these registrations changes both writing and reading of the nested blocks.
         */
        private val gson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(LocationProfile.ProfileConfig::class.java, ProfileLocationConfigSerializer())
            .registerTypeHierarchyAdapter(WeplanLocationSettings::class.java, ProfileLocationSerializer())
            .create()
    }

    /**
     * A null element gives null. Any element that is not a JSON object fails the cast with
     * ClassCastException before parsing starts.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): LocationProfile.Settings? {
        return if (json == null) null else ProfileSettings(json as JsonObject)
    }

    /**
     * Writes all six keys that ProfileSettings reads. A null src gives null rather than an empty
     * object.
     */
    override fun serialize(
        src: LocationProfile.Settings?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        return if (src == null) null else JsonObject().apply {
            // The declared type is passed explicitly, so Gson picks the registered hierarchy
            // adapter from that type rather than from the runtime class of src.config.
            add(LocationProfileSerializerKeys.CONFIG, gson.toJsonTree(src.config, LocationProfile.ProfileConfig::class.java))
            add(LocationProfileSerializerKeys.NONE, gson.toJsonTree(src.none, WeplanLocationSettings::class.java))
            add(LocationProfileSerializerKeys.LOW, gson.toJsonTree(src.low, WeplanLocationSettings::class.java))
            add(LocationProfileSerializerKeys.BALANCED, gson.toJsonTree(src.balanced, WeplanLocationSettings::class.java))
            add(LocationProfileSerializerKeys.HIGH, gson.toJsonTree(src.high, WeplanLocationSettings::class.java))
            add(LocationProfileSerializerKeys.INTENSE, gson.toJsonTree(src.intense, WeplanLocationSettings::class.java))
        }
    }

    /**
     * These names are the stored format, shared by serialize and ProfileSettings. Renaming one
     * makes previously written JSON fall back to defaults for that block.
     */
    private object LocationProfileSerializerKeys {
        // PROFILES
        const val CONFIG = "config"
        const val NONE = "none"
        const val LOW = "low"
        const val BALANCED = "balanced"
        const val HIGH = "high"
        const val INTENSE = "intense"
    }

    /**
     * Parses eagerly. For example, {"low":{...}} yields a parsed low block, while config, none,
     * balanced, high and intense come from their defaults.
     */
    class ProfileSettings(json: JsonObject) : LocationProfile.Settings {

        /**
         * Fallback happens only when the key is missing, because json.get then returns null. A
         * present value that is not an object, including JSON null, makes asJsonObject throw, and
         * the constructor fails.
         */
        override val config: LocationProfile.ProfileConfig =
            json.get(LocationProfileSerializerKeys.CONFIG)?.asJsonObject?.let { gson.fromJson(it, LocationProfile.ProfileConfig::class.java) }
                ?: LocationProfile.ProfileConfig.Defaults

        /**
         * This follows the same rule as config, with the per-level default taken from
         * ProfileSettingsDefaults.
         */
        override val none: WeplanLocationSettings =
            json.get(LocationProfileSerializerKeys.NONE)?.asJsonObject?.let { gson.fromJson(it, WeplanLocationSettings::class.java) }
                ?: LocationProfile.ProfileSettingsDefaults.none

        override val low: WeplanLocationSettings =
            json.get(LocationProfileSerializerKeys.LOW)?.asJsonObject?.let { gson.fromJson(it, WeplanLocationSettings::class.java) }
                ?: LocationProfile.ProfileSettingsDefaults.low

        override val balanced: WeplanLocationSettings =
            json.get(LocationProfileSerializerKeys.BALANCED)?.asJsonObject?.let { gson.fromJson(it, WeplanLocationSettings::class.java) }
                ?: LocationProfile.ProfileSettingsDefaults.balanced

        override val high: WeplanLocationSettings =
            json.get(LocationProfileSerializerKeys.HIGH)?.asJsonObject?.let { gson.fromJson(it, WeplanLocationSettings::class.java) }
                ?: LocationProfile.ProfileSettingsDefaults.high

        override val intense: WeplanLocationSettings =
            json.get(LocationProfileSerializerKeys.INTENSE)?.asJsonObject?.let { gson.fromJson(it, WeplanLocationSettings::class.java) }
                ?: LocationProfile.ProfileSettingsDefaults.intense
    }

    /**
     * Adapter for the profile config block. It writes one number, the frequency millis, and
     * thirteen ActivityState values, fourteen keys in total, and reads them back one key per
     * property.
     */
    class ProfileLocationConfigSerializer : ItemSerializer<LocationProfile.ProfileConfig> {

        companion object {
            /**
             * Several JSON names differ from the constant names, for example VEHICLE is stored as
             * "inVehicle" and BICYCLE as "onBicycle". The stored format is defined by the strings,
             * not by the identifiers.
             */
            object LocationConfigKeys {
                const val FREQUENCY_MILLIS_CALCULATION = "millisToCalculateFrequency"
                const val APP_FOREGROUND = "appForeground"
                const val ONGOING_CALL = "ongoingCall"
                const val COVERAGE_OFF = "coverageOff"
                const val COVERAGE_LIMITED = "coverageLimited"
                const val COVERAGE_NULL = "coverageNull"
                const val ON_FOOT = "onFoot"
                const val WALKING = "walking"
                const val RUNNING = "running"
                const val VEHICLE = "inVehicle"
                const val BICYCLE = "onBicycle"
                const val STILL = "still"
                const val TILTING = "tilting"
                const val UNKNOWN = "unknown"
            }
        }

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): LocationProfile.ProfileConfig? {
            // A null element gives null. A non-object element throws ClassCastException from the
            // cast.
            return if (json == null) null else ProfileConfigImpl(json as JsonObject)
        }

        override fun serialize(
            src: LocationProfile.ProfileConfig?,
            typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement? {
            return if (src == null) null else JsonObject().apply {
                addProperty(LocationConfigKeys.FREQUENCY_MILLIS_CALCULATION, src.millisToCalculateFrequency)
                // The reader parses each state with asString and then ActivityState.fromValue.
                // Whatever value is written here must therefore round-trip through fromValue.
                addProperty(LocationConfigKeys.APP_FOREGROUND, src.appForeground.value)
                addProperty(LocationConfigKeys.ONGOING_CALL, src.ongoingCall.value)
                addProperty(LocationConfigKeys.COVERAGE_OFF, src.coverageOff.value)
                addProperty(LocationConfigKeys.COVERAGE_LIMITED, src.coverageLimited.value)
                addProperty(LocationConfigKeys.COVERAGE_NULL, src.coverageNull.value)
                addProperty(LocationConfigKeys.ON_FOOT, src.onFoot.value)
                addProperty(LocationConfigKeys.WALKING, src.walking.value)
                addProperty(LocationConfigKeys.RUNNING, src.running.value)
                addProperty(LocationConfigKeys.VEHICLE, src.inVehicle.value)
                addProperty(LocationConfigKeys.BICYCLE, src.onBicycle.value)
                addProperty(LocationConfigKeys.STILL, src.still.value)
                addProperty(LocationConfigKeys.TILTING, src.tilting.value)
                addProperty(LocationConfigKeys.UNKNOWN, src.unknown.value)
            }
        }

        /**
         * Each property falls back to the same-named field of ProfileConfig.Defaults when its key
         * is absent. For example, {"millisToCalculateFrequency": 60000} gives 60000 for the
         * frequency and all thirteen states from Defaults.
         */
        class ProfileConfigImpl(json: JsonObject) : LocationProfile.ProfileConfig {

            /**
             * asLong accepts a JSON number, or a string Gson can parse as a long. A present
             * non-primitive value throws here instead of falling back.
             */
            override val millisToCalculateFrequency: Long = json.get(LocationConfigKeys.FREQUENCY_MILLIS_CALCULATION)?.asLong
                    ?: LocationProfile.ProfileConfig.Defaults.millisToCalculateFrequency

            /**
             * All thirteen state properties below use this same pattern: read the string, convert
             * it with fromValue, and default only when the key is missing.
             */
            override val appForeground: ActivityState = json.get(LocationConfigKeys.APP_FOREGROUND)?.asString?.let { ActivityState.fromValue(it) }
                    ?: LocationProfile.ProfileConfig.Defaults.appForeground

            override val ongoingCall: ActivityState = json.get(LocationConfigKeys.ONGOING_CALL)?.asString?.let { ActivityState.fromValue(it) }
                    ?: LocationProfile.ProfileConfig.Defaults.ongoingCall

            override val coverageOff: ActivityState = json.get(LocationConfigKeys.COVERAGE_OFF)?.asString?.let { ActivityState.fromValue(it) }
                    ?: LocationProfile.ProfileConfig.Defaults.coverageOff

            override val coverageLimited: ActivityState = json.get(LocationConfigKeys.COVERAGE_LIMITED)?.asString?.let { ActivityState.fromValue(it) }
                    ?: LocationProfile.ProfileConfig.Defaults.coverageLimited

            override val coverageNull: ActivityState = json.get(LocationConfigKeys.COVERAGE_NULL)?.asString?.let { ActivityState.fromValue(it) }
                    ?: LocationProfile.ProfileConfig.Defaults.coverageNull

            override val onFoot: ActivityState = json.get(LocationConfigKeys.ON_FOOT)?.asString?.let { ActivityState.fromValue(it) }
                    ?: LocationProfile.ProfileConfig.Defaults.onFoot

            override val walking: ActivityState = json.get(LocationConfigKeys.WALKING)?.asString?.let { ActivityState.fromValue(it) }
                    ?: LocationProfile.ProfileConfig.Defaults.walking

            override val running: ActivityState = json.get(LocationConfigKeys.RUNNING)?.asString?.let { ActivityState.fromValue(it) }
                    ?: LocationProfile.ProfileConfig.Defaults.running

            /**
             * Reads the key "inVehicle" through the VEHICLE constant, matching what serialize
             * writes for src.inVehicle.
             */
            override val inVehicle: ActivityState = json.get(LocationConfigKeys.VEHICLE)?.asString?.let { ActivityState.fromValue(it) }
                    ?: LocationProfile.ProfileConfig.Defaults.inVehicle

            override val onBicycle: ActivityState = json.get(LocationConfigKeys.BICYCLE)?.asString?.let { ActivityState.fromValue(it) }
                    ?: LocationProfile.ProfileConfig.Defaults.onBicycle

            override val still: ActivityState = json.get(LocationConfigKeys.STILL)?.asString?.let { ActivityState.fromValue(it) }
                    ?: LocationProfile.ProfileConfig.Defaults.still

            override val tilting: ActivityState = json.get(LocationConfigKeys.TILTING)?.asString?.let { ActivityState.fromValue(it) }
                    ?: LocationProfile.ProfileConfig.Defaults.tilting

            override val unknown: ActivityState = json.get(LocationConfigKeys.UNKNOWN)?.asString?.let { ActivityState.fromValue(it) }
                    ?: LocationProfile.ProfileConfig.Defaults.unknown
        }
    }

    /**
     * Adapter for one per-level location block. It has seven keys: priority is stored through its
     * value and restored with LocationPriority.get, and the other six are stored as plain numbers.
     */
    class ProfileLocationSerializer : ItemSerializer<WeplanLocationSettings> {

        companion object {
            object LocationKeys {
                const val PRIORITY = "priority"
                const val INTERVAL = "interval"
                const val MIN_INTERVAL = "minInterval"
                const val MAX_INTERVAL = "maxInterval"
                const val EXPIRATION_DURATION = "expirationDuration"
                const val MAX_EVENTS = "maxEvents"
                const val MAX_ELAPSED_TIME = "sdkMaxElapsedTime"
            }
        }

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): WeplanLocationSettings? {
            // A null element gives null. A non-object element throws ClassCastException from the
            // cast.
            return if (json == null) null else LocationSettingsImpl(json as JsonObject)
        }

        override fun serialize(
            src: WeplanLocationSettings?,
            typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement? {
            return if (src == null) null else JsonObject().apply {
                // The reader takes this with asInt and passes it to LocationPriority.get, so the
                // written value must be an integral number that get recognises.
                addProperty(LocationKeys.PRIORITY, src.priority.value)
                addProperty(LocationKeys.INTERVAL, src.intervalInMillis)
                addProperty(LocationKeys.MIN_INTERVAL, src.minIntervalInMillis)
                addProperty(LocationKeys.MAX_INTERVAL, src.maxIntervalInMillis)
                addProperty(LocationKeys.EXPIRATION_DURATION, src.expirationDurationInMillis)
                // maxEvents is the only Int field here. Every other numeric field is written and
                // read as a Long.
                addProperty(LocationKeys.MAX_EVENTS, src.maxEvents)
                addProperty(LocationKeys.MAX_ELAPSED_TIME, src.maxElapsedTime)
            }
        }

        /**
         * Each property defaults to the matching field of WeplanLocationSettings.Default when its
         * key is absent. For example, {"interval": 5000} gives intervalInMillis 5000 and the other
         * six fields from Default.
         */
        class LocationSettingsImpl(json: JsonObject) : WeplanLocationSettings {
            /**
             * Priority falls back to Default.priority only when the key is missing. A present
             * value goes through asInt and then LocationPriority.get.
             */
            override val priority: WeplanLocationSettings.LocationPriority = json.get(LocationKeys.PRIORITY)?.asInt?.let { WeplanLocationSettings.LocationPriority.get(it) }
                ?: WeplanLocationSettings.Default.priority
            override val intervalInMillis: Long = json.get(LocationKeys.INTERVAL)?.asLong
                ?: WeplanLocationSettings.Default.intervalInMillis
            override val minIntervalInMillis: Long = json.get(LocationKeys.MIN_INTERVAL)?.asLong
                ?: WeplanLocationSettings.Default.minIntervalInMillis
            override val maxIntervalInMillis: Long = json.get(LocationKeys.MAX_INTERVAL)?.asLong
                ?: WeplanLocationSettings.Default.maxIntervalInMillis
            override val expirationDurationInMillis: Long = json.get(LocationKeys.EXPIRATION_DURATION)?.asLong
                ?: WeplanLocationSettings.Default.expirationDurationInMillis
            /**
             * Read with asInt to match the Int type written by serialize.
             */
            override val maxEvents: Int = json.get(LocationKeys.MAX_EVENTS)?.asInt
                ?: WeplanLocationSettings.Default.maxEvents
            /**
             * Stored under "sdkMaxElapsedTime", not under the property name, so the key constant
             * must stay aligned with what serialize writes.
             */
            override val maxElapsedTime: Long = json.get(LocationKeys.MAX_ELAPSED_TIME)?.asLong
                ?: WeplanLocationSettings.Default.maxElapsedTime
        }
    }
}
