/*
 * Describes one sensor reading and converts lists of readings to and from JSON through one mapper
 * that is built on first use. Both directions pass the same list type token, so the mapper knows
 * the element type.
 */
package com.zalrobex.sdk.core.domain.controller.data.sensor.generic.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.JsonMapper
import com.zalrobex.weplansdk.SensorStatus
import com.google.gson.reflect.TypeToken

interface SensorEventInfo {
    val timestamp: Long
    val isValid: Boolean
    val sensorStatus: SensorStatus
    val accuracy: Int
    val date: WeplanDate
    val values: List<Any>

    companion object {

        private val parserLazy: Lazy<JsonMapper> =
            lazy { GsonFactory.getMapper(SensorEventInfo::class.java) }

        private val listTypeToken = object : TypeToken<List<SensorEventInfo>>() {}

        private fun getParser(): JsonMapper = parserLazy.value
        fun fromJson(json: String?): List<SensorEventInfo> {
            // A null string, or a null result from the mapper, gives an empty list.
            return (json?.let { getParser().fromJson(it, listTypeToken) }) ?: listOf()
        }

        fun toJson(payload: List<SensorEventInfo>): String {
            return getParser().toJson(payload, listTypeToken)
        }
    }
}
