/*
 * One probe coroutine and the transfer workers run on Dispatchers.IO against a shared AtomicLong
 * byte count and the shared deadline transferEnd. Meanwhile the calling coroutine samples that
 * count once per interval, keeps a sliding window of speeds and reports progress to the listener.
 * After the deadline it waits for every worker and the probe, then returns the result.
 */
package sdk.network

import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import sdk.data.model.test.MeasurementPoint
import sdk.network.data.remote.speedtest.SpeedTestConfig
import sdk.network.data.remote.speedtest.SpeedTestEngine
import sdk.network.data.remote.speedtest.SpeedTestListener

/**
 *  Speed test runner – download or upload transfer phase.
 *  Starts [SpeedTestConfig.initialThreadCount] workers, samples the transferred bytes every
 *  update interval, adds workers when the engine asks for more, and returns the trimmed-mean
 *  speed in bps together with the measurement points and the probe's results.
 */
class SpeedTestRunner(
    private val engine: SpeedTestEngine,
    private val isDownload: Boolean,
    private val downloadUrl: String,
    private val uploadUrl: String,
    private val config: SpeedTestConfig,
    private val listener: SpeedTestListener?,
    private val bytesCounter: AtomicBoolean,
    private val testId: String,
) {
    /**
     * Suspends until the deadline has passed and all launched jobs have finished; the jobs belong
     * to the given scope, so cancelling that scope cancels them too.
     */
    suspend fun run(scope: CoroutineScope): Triple<Long, List<MeasurementPoint>, List<*>> {
        val bytes = AtomicLong(0)
        val start = System.currentTimeMillis()

        val warmUpMs = if (isDownload) 0L else config.warmUpMs  // ← download has no warmup
        // For upload the deadline covers warm-up plus measurement, e.g. 2000 + 10000 ms ends 12 s
        // after start.
        val totalDuration = warmUpMs + config.durationMs
        val transferEnd = start + totalDuration

        var threadCount = config.initialThreadCount
        val transferJobs = mutableListOf<Job>()
        lateinit var probeJob: Job
        val speedHistory = mutableListOf<Long>()
        // Keeps about two seconds of samples: a 250 ms interval keeps 8 speeds, and any interval
        // above 2000 ms still keeps 1.
        val sampleWindow = (2000 / config.updateIntervalMs).toInt().coerceAtLeast(1)
        val measurementPoints = Collections.synchronizedList(mutableListOf<MeasurementPoint>())
        // Passed to the probe and returned as the third element of the result.
        val workers = Collections.synchronizedList(mutableListOf<Any>())

        fun spawnTransferJob() {
            transferJobs.add(scope.launch(Dispatchers.IO) {
                SpeedTestWorkerLambda(
                    isDownload,
                    engine,
                    uploadUrl,
                    testId,
                    transferEnd,
                    bytes,
                    config
                ).run()
            })
        }

        fun spawnExtraTransferJob() {
            transferJobs.add(scope.launch(Dispatchers.IO) {
                SpeedTestExtraWorkerLambda(
                    isDownload,
                    engine,
                    uploadUrl,
                    testId,
                    transferEnd,
                    bytes,
                    config
                ).run()
            })
        }

        val phase = if (isDownload) "DOWNLOAD" else "UPLOAD"
        probeJob = scope.launch(Dispatchers.IO) {
            SpeedTestProbeLambda(
                phase,
                transferEnd,
                bytesCounter,
                config,
                downloadUrl,
                engine,
                workers
            ).run()
        }

        // The workers start after the probe, all sharing the same bytes counter and deadline.
        repeat(threadCount) { spawnTransferJob() }

        if (warmUpMs > 0L) {
            delay(warmUpMs)
        }

        // Baseline set after warmup
        var lastUpdateMs = System.currentTimeMillis()
        // Bytes moved during warm-up are excluded because the first sample is measured from this
        // count.
        var lastBytes = bytes.get()
        var lastMeasureMs = lastUpdateMs

        // If the deadline has already passed, sampling is skipped and the final trimmed mean is
        // computed from an empty history.
        val firstRemaining = transferEnd - System.currentTimeMillis()
        if (firstRemaining > 0L) {
            delay(minOf(firstRemaining, config.updateIntervalMs))

            while (true) {
                val now = System.currentTimeMillis()
                val currentBytes = bytes.get()
                val elapsedSec = (now - lastMeasureMs) / 1000.0
                val downInc = currentBytes - lastBytes
                if (elapsedSec > 0) {
                    // Bits per second: 1,000,000 bytes in 0.5 s gives 8,000,000 / 0.5 = 16,000,000
                    // bps.
                    speedHistory.add((downInc * 8 / elapsedSec).toLong())
                    if (speedHistory.size > sampleWindow) {
                        speedHistory.removeAt(0)
                    }
                    // This one smoothed value drives the progress report, the measurement point
                    // and the thread decision.
                    val avg = engine.calculateTrimmedMean(speedHistory)
                    // Progress is the time since the baseline over durationMs, e.g. 5000 of 10000
                    // ms gives 0.5; it is clamped because the last sample can overshoot.
                    val progress = (now - lastUpdateMs).toFloat() / config.durationMs

                    if (isDownload) {
                        listener?.onDownloadProgress(avg, progress.coerceIn(0f, 1f))
                    } else {
                        listener?.onUploadProgress(avg, progress.coerceIn(0f, 1f))
                    }

                    // The point's time is counted from start, so upload points include the
                    // warm-up.
                    measurementPoints.add(
                        MeasurementPoint(
                            now - start,
                            avg,
                            threadCount
                        )
                    )

                    // The thread count only grows: a lower target is ignored and the existing
                    // workers keep running.
                    val newThreads = engine.calculateThreadTarget(avg, threadCount, config)
                    if (newThreads > threadCount) {
                        repeat(newThreads - threadCount) { spawnExtraTransferJob() }
                        threadCount = newThreads
                    }
                }

                // The baseline is advanced even when no time elapsed, so the next sample is
                // measured from here.
                lastBytes = currentBytes
                lastMeasureMs = now

                val remaining = transferEnd - System.currentTimeMillis()
                if (remaining <= 0L) {
                    break
                }
                delay(minOf(remaining, config.updateIntervalMs))
            }
        }

        // Waits for every transfer job, extras included, and then for the probe before the final
        // window is read.
        transferJobs.joinAll()
        probeJob.join()

        // The returned speed is the trimmed mean of the last window only, not of the whole run.
        return Triple(engine.calculateTrimmedMean(speedHistory), measurementPoints, workers)
    }
}
