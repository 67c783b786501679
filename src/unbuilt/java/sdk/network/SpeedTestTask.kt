/*
 * Runs one speed-test worker, passing the same URL, path, byte size, shared byte counter and
 * config to the engine.
 */
package sdk.network

import java.util.concurrent.atomic.AtomicLong
import sdk.network.data.remote.speedtest.SpeedTestConfig
import sdk.network.data.remote.speedtest.SpeedTestEngine

class SpeedTestTask(
    private val download: Boolean,
    private val engine: SpeedTestEngine,
    private val url: String,
    private val path: String,
    private val sizeBytes: Long,
    private val byteCounter: AtomicLong,
    private val config: SpeedTestConfig
) {
    fun run() {
        // The download flag alone chooses between the engine's download and upload worker.
        if (download) {
            engine.downloadWorker(url, path, sizeBytes, byteCounter, config)
        } else {
            engine.uploadWorker(url, path, sizeBytes, byteCounter, config)
        }
    }
}
