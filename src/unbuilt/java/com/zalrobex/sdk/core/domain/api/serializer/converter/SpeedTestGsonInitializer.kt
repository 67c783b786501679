/*
 * Supplies, as a no-argument function for lazy, the Gson that GsonFactory builds from the seven
 * classes SpeedTestInfoSyncableSerializer writes.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.TestPoint
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download.DownloadSpeedTestStreamResult
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.upload.UploadSpeedTestStreamResult
import com.zalrobex.weplansdk.BatchConfig
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.SpeedTestConfig
import com.zalrobex.weplansdk.VisibilityReporter
import com.google.gson.Gson

internal object SpeedTestGsonInitializer : () -> Gson {

    override fun invoke(): Gson {
        // Each class matches a declared type that SpeedTestInfoSyncableSerializer passes to
        // toJsonTree. BatchConfig is used for the latencyHttp result and VisibilityReporter for
        // the ICMP ping result.
        return GsonFactory.create(listOf(
            TestPoint::class.java,
            SpeedTestConfig::class.java,
            BatchConfig::class.java, //LatencyHttp
            DownloadSpeedTestStreamResult::class.java,
            UploadSpeedTestStreamResult::class.java,
            VisibilityReporter::class.java, //Ping
            OpinionScore::class.java
        ))
    }

}
