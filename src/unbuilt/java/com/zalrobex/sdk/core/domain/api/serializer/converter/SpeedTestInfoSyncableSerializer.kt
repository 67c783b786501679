/*
 * Turns a SpeedTestInfoSyncable into a JsonObject. A shared EventualDatableKpiSerializer, given
 * the source's policy, writes the common fields. Host, origin, opinion, test point and config are
 * then added, followed by whichever ping, HTTP latency, download and upload results exist. Unlike
 * the ping serializer, this one never changes the shared serializer's cell, location or mobility
 * options, so it keeps its construction defaults.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.TestPoint
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download.DownloadSpeedTestStreamResult
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.upload.UploadSpeedTestStreamResult
import com.zalrobex.weplansdk.BatchConfig
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.SpeedTestConfig
import com.zalrobex.weplansdk.SpeedTestInfoSyncable
import com.zalrobex.weplansdk.VisibilityReporter
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class SpeedTestInfoSyncableSerializer : JsonSerializer<SpeedTestInfoSyncable> {

    override fun serialize(
        src: SpeedTestInfoSyncable?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        // A null source yields null.
        src ?: return null

        // The nullable cast returns null when the base result is null, and throws on a non-object
        // element.
        return (defaultKpiSerializer
            .withPolicy(src.serializationPolicy)
            .serialize(src, typeOfSrc, context) as JsonObject?)?.apply {

                // An empty hostTestId is omitted.
                if (src.hostTestId.isNotEmpty()) {
                    addProperty("hostTestId", src.hostTestId)
                }
                addProperty("origin", src.origin.getCode())

                src.opinionScore?.let {
                    add("opinionScore", gson.toJsonTree(it, OpinionScore::class.java))
                }

                // testPoint and config are always added; the four speed-test results appear only
                // when non-null.
                add("testPoint", gson.toJsonTree(src.testPoint, TestPoint::class.java))
                add("config", gson.toJsonTree(src.config, SpeedTestConfig::class.java))

                src.speedTest.pingIcmpInfo?.let {
                    add("ping", gson.toJsonTree(it, VisibilityReporter::class.java))
                }
                src.speedTest.latencyHttpInfo?.let {
                    // The HTTP latency result is written as BatchConfig, matching the class list
                    // in SpeedTestGsonInitializer.
                    add("latencyHttp", gson.toJsonTree(it, BatchConfig::class.java))
                }
                src.speedTest.downloadResult?.let {
                    add("download", gson.toJsonTree(it, DownloadSpeedTestStreamResult::class.java))
                }
                src.speedTest.uploadResult?.let {
                    add("upload", gson.toJsonTree(it, UploadSpeedTestStreamResult::class.java))
                }
            }
    }

    companion object {
        private val defaultKpiSerializer =
            EventualDatableKpiSerializer()
        /**
         * Built on first access by SpeedTestGsonInitializer.
         */
        private val gson: Gson by lazy(SpeedTestGsonInitializer)
    }
}
