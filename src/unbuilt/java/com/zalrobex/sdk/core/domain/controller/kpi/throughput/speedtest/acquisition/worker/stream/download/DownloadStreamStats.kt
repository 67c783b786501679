/*
 * Describes the figures gathered for one download stream of a speed test and turns a list of them
 * into a JSON string. The serializer is built once for this interface, on the first call to
 * toJson, and reused after that.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download

import com.zalrobex.weplansdk.Serializer
import com.zalrobex.weplansdk.SerializerProvider
import com.google.gson.reflect.TypeToken

interface DownloadStreamStats {
    val threadCount: Int
    val errorCount: Int
    val startTime: Long
    val endTime: Long
    val latency: Long
    val timeout: Long
    val connectTime: Long
    val speed: Double
    val averageSpeed: Double
    val bytes: Long
    val readBytes: Long
    val writeTime: Long
    val retryCount: Int
    val headers: List<*>
    val elapsedTime: Long

    companion object {

        private val serializerLazy = lazy { SerializerProvider.Companion.create(DownloadStreamStats::class.java) }

        /**
         * The anonymous TypeToken subclass keeps the element type of List<DownloadStreamStats>,
         * which erasure would otherwise drop, so the serializer knows what the list holds.
         */
        private val listType = object : TypeToken<List<DownloadStreamStats>>() {}

        private val serializer: Serializer
            get() = serializerLazy.value

        fun toJson(list: List<DownloadStreamStats?>): String {
            return serializer.serialize(list, listType)
        }
    }
}
