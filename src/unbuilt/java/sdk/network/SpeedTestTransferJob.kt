/*
 * Wraps a single speed-test transfer. run passes every constructor value to the engine's
 * downloadWorker when isDownload is true, otherwise to uploadWorker. Byte counts go into the
 * caller's AtomicLong, so one counter can be shared by several jobs.
 */
package sdk.network

import java.util.concurrent.atomic.AtomicLong
import sdk.network.data.remote.speedtest.SpeedTestConfig
import sdk.network.data.remote.speedtest.SpeedTestEngine

/**
 * Individual transfer task for speed test
 */
class SpeedTestTransferJob(
    private val isDownload: Boolean,
    private val engine: SpeedTestEngine,
    private val url: String,
    private val fileName: String,
    private val sizeBytes: Long,
    private val bytesCounter: AtomicLong,
    private val config: SpeedTestConfig
) {
    fun run() {
        if (isDownload) {
            engine.downloadWorker(url, fileName, sizeBytes, bytesCounter, config)
        } else {
            engine.uploadWorker(url, fileName, sizeBytes, bytesCounter, config)
        }
    }
}
