/*
 * Converts PhoneCallSettings to and from a JSON object of four keys: one Boolean, one Long and two
 * Ints. serialize writes them as string literals. deserialize wraps the object in
 * JsonPhoneCallSettings, which reads each key through JsonNames and uses the matching
 * PhoneCallSettings.Default value when the key is missing.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.PhoneCallSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class PhoneCallSettingsSerializer : ItemSerializer<PhoneCallSettings> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): PhoneCallSettings? {
        // A null element returns null. Any element that is not a JsonObject, JsonNull included,
        // makes the cast throw ClassCastException.
        val jsonObject = json as JsonObject? ?: return null
        return JsonPhoneCallSettings(jsonObject)
    }

    override fun serialize(
        src: PhoneCallSettings?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        val src = src ?: return null
        return with(src) {
            JsonObject().apply {
                addProperty("saveRawCallOTTBitrate", saveRawCallOTTBitrate)
                addProperty("gapThresholdBytes", gapThresholdBytes)
                addProperty("gapMinSize", gapMinSize)
                addProperty("lastNSecondsWindowSize", lastNSecondsWindowSize)
            }
        }
    }

    class JsonPhoneCallSettings(json: JsonObject) : PhoneCallSettings {
        /**
         * Values are read once. JSON keys are case sensitive, so the key must stay
         * saveRawCallOTTBitrate, with OTT in capitals, to match serialize. For example
         * {"gapMinSize":5} gives gapMinSize 5 and the other three values from Default.
         */
        override val saveRawCallOTTBitrate: Boolean = json.get(JsonNames.SaveRawCallOttBitrate)
            ?.asBoolean ?: PhoneCallSettings.Default.saveRawCallOTTBitrate

        override val gapThresholdBytes: Long = json.get(JsonNames.GapThresholdBytes)
            ?.asLong ?: PhoneCallSettings.Default.gapThresholdBytes

        override val gapMinSize: Int = json.get(JsonNames.GapMinSize)
            ?.asInt ?: PhoneCallSettings.Default.gapMinSize

        override val lastNSecondsWindowSize: Int = json.get(JsonNames.LastNSecondsWindowSize)
            ?.asInt ?: PhoneCallSettings.Default.lastNSecondsWindowSize
    }

    companion object {
        private object JsonNames {
            const val SaveRawCallOttBitrate = "saveRawCallOTTBitrate"
            const val GapThresholdBytes = "gapThresholdBytes"
            const val GapMinSize = "gapMinSize"
            const val LastNSecondsWindowSize = "lastNSecondsWindowSize"
        }
    }
}
