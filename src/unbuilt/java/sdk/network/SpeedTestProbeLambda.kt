package sdk.network

import kotlinx.coroutines.delay
import sdk.network.data.remote.speedtest.SpeedTestConfig
import sdk.network.data.remote.speedtest.SpeedTestEngine
import java.util.concurrent.atomic.AtomicBoolean

internal class SpeedTestProbeLambda(
    private val sessionId: String,
    private val deadline: Long,
    private val started: AtomicBoolean,
    private val config: SpeedTestConfig,
    private val networkMeasurementInfo: String,
    private val engine: SpeedTestEngine,
    private val results: MutableList<Long>
) {
    suspend operator fun invoke() {
        // If the test has expired, don't attempt to claim it — avoids
        // flipping started=true when the session is already over.
        delay(1000)
        // The deadline is checked after the one-second wait, so a session that expires during the
        // wait is never claimed.
        if (System.currentTimeMillis() < deadline) {
            // Only the first probe sharing this flag runs the latency test. A null latency adds
            // nothing to results.
            if (started.compareAndSet(false, true)) {
                val testHost = config.latencyHost

                engine.getLatency(testHost, networkMeasurementInfo)?.also {
                    results += it
                }
            }
        }
    }
}
