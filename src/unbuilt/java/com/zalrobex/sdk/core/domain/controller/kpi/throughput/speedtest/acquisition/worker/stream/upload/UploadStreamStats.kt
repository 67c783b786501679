/*
 * Describes the figures gathered for one upload stream of a speed test and turns a list of them
 * into JSON, using a serializer built on first use.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.upload

import com.zalrobex.weplansdk.Serializer
import com.zalrobex.weplansdk.SerializerProvider
import com.google.gson.reflect.TypeToken

interface UploadStreamStats {
    val threadCount: Int
    val errorCount: Int
    /**
     * startTime may be null here, unlike endTime, so code reading it must handle a missing start.
     */
    val startTime: Long?
    val endTime: Long
    val bytes: Long
    val headers: List<*>

    companion object {

        private val serializerLazy = lazy { SerializerProvider.Companion.create(UploadStreamStats::class.java) }

        private val listType = object : TypeToken<List<UploadStreamStats>>() {}

        private val serializer: Serializer
            get() = serializerLazy.value

        fun toJson(list: List<UploadStreamStats?>): String {
            return serializer.serialize(list, listType)
        }
    }
}
