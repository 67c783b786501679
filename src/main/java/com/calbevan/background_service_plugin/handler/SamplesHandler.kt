/*
 * Periodically takes batches of samples from the shared SampleBuffer, posts each batch as a JSON
 * array to the configured URL, and reports progress counters. start() loads the persisted queue
 * file and then launches a loop on an IO-dispatched scope. On each tick the loop drains up to
 * maxUploadsPerTick batches, putting back any batch that is too small or that fails. Each upload
 * retries 5xx responses and I/O errors with capped exponential backoff plus jitter. stop() cancels
 * the scope, saves the queue to the same file before returning, and releases OkHttp threads and
 * connections.
 */
package com.calbevan.background_service_plugin.handler

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.calbevan.background_service_plugin.data.Sample
import com.calbevan.background_service_plugin.repositories.SampleBuffer
import com.calbevan.background_service_plugin.util.CrashlyticsBridge
import com.google.gson.GsonBuilder
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import okhttp3.ConnectionPool
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * High-level coordinator for:
 *   1. Periodically batching + uploading queued samples from SampleBuffer to a remote endpoint
 *   2. Managing retry / backoff logic for failed uploads
 *   3. Loading the persisted queue on start and saving it on stop
 *
 * Default Config:
 *  - batchSize = 15, minBatchSize = 5
 *  - intervalMs = 10 000 ms
 *  - maxUploadsPerTick = 1
 *  - maxRetries = 3, backoffInitialMs = 1 000, backoffMaxMs = 15 000
 *  - backoffJitterRatio = 0.25
 *  - callTimeoutMs = 60 000, connectTimeoutMs = 15 000, readTimeoutMs = 30 000, writeTimeoutMs = 30 000
 *  - pingIntervalSec = 30
 *
 * The coroutine scope is created with the handler and canceled in `stop()`.
 */
class SamplesHandler(
    context: Context,
    private val uploadUrl: String,
    private val callback: NotificationHelper? = null,
    private val config: Config = Config()
) {
    /**
     * Tuning values for batching, retries and HTTP timeouts; the backoff and timeout fields are
     * milliseconds except pingIntervalSec. With maxRetries = 3, a batch gets at most 4 requests
     * before it is put back.
     */
    data class Config(
        val batchSize: Int = 15,
        val minBatchSize: Int = 5,
        val intervalMs: Long = 10_000,
        val maxUploadsPerTick: Int = 1,
        val maxRetries: Int = 3,
        val backoffInitialMs: Long = 1_000,
        val backoffMaxMs: Long = 15_000,
        val backoffJitterRatio: Double = 0.25,
        val callTimeoutMs: Long = 60_000,
        val connectTimeoutMs: Long = 15_000,
        val readTimeoutMs: Long = 30_000,
        val writeTimeoutMs: Long = 30_000,
        val pingIntervalSec: Long = 30

    )

    /**
     * The counters live in the companion object, so every SamplesHandler in the process reads and
     * updates the same values.
     */
    companion object {
        /**
         * Grows by each batch's size on success and is never reset here.
         */
        private val completedSamples = AtomicInteger(0)
        /**
         * Counts 5xx responses and is reset to 0 after any successful batch, so it reflects
         * consecutive server failures.
         */
        private val serverErrors = AtomicInteger(0)
    }

    /**
     * Keeps only the application context, so a shorter-lived context passed in is not retained for
     * the handler's lifetime.
     */
    private val context = context.applicationContext
    /**
     * Used to move counter delivery onto the main thread, because uploads run on IO threads.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * serializeNulls makes null Sample fields appear as JSON null instead of being omitted.
     */
    private val gson = GsonBuilder().serializeNulls().create()

    // Shared coroutine scope for this handler.
    private val scope: CoroutineScope =
        CoroutineScope(SupervisorJob().plus(Dispatchers.IO))

    // Idempotency for lifecycle
    private val running = AtomicBoolean(false)

    /**
     * The same internal-storage path is used for load in start() and save in stop().
     */
    private val queueFilePath: String =
        File(this.context.filesDir, "samples_queue.json").absolutePath

    // OkHttp client built from the upload config
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(config.connectTimeoutMs, TimeUnit.MILLISECONDS)
        .readTimeout(config.readTimeoutMs, TimeUnit.MILLISECONDS)
        .writeTimeout(config.writeTimeoutMs, TimeUnit.MILLISECONDS)
        .callTimeout(config.callTimeoutMs, TimeUnit.MILLISECONDS)
        .retryOnConnectionFailure(true)
        .connectionPool(ConnectionPool(5, 5, TimeUnit.MINUTES))
        .pingInterval(config.pingIntervalSec, TimeUnit.SECONDS)
        .build()


    /**
     * Runs on the main thread via mainHandler; errors are recorded and swallowed so a failing
     * callback or broadcast cannot crash that thread.
     */
    private fun broadcastCountersUpdate(emitJson: String) {
        // Deliver to the in-process callback, then broadcast within the app package.
        try {
            // The notification reads the live counters at delivery time, while emitJson was
            // captured at post time, so the two can differ slightly.
            callback?.showNotification(
                SampleBuffer.size(),
                completedSamples.get(), serverErrors.get()
            )
            // Setting the package limits delivery to receivers inside this app.
            val i = Intent("com.calbevan.background_service_plugin.COUNTERS_EVENT")
            i.`package` = context.packageName
            i.putExtra("extra_json", emitJson)
            context.sendBroadcast(i)
        } catch (t: Throwable) {
            CrashlyticsBridge.recordException(
                throwable = t,
                errorContext = "sendViewCountersUpdate failed",
                customKeys = mapOf("queue_size" to SampleBuffer.size().toString())
            )
        }
    }

    /**
     * Build a JSON POST request for the given samples.
     */
    private fun buildRequest(samples: List<Sample>): Request {
        // The whole batch is serialized as one JSON array and sent as the body of a single POST.
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val body = gson.toJson(samples).toRequestBody(mediaType)
        return Request.Builder()
            .url(uploadUrl)
            .post(body)
            .build()
    }

    /**
     * Launch the uploader loop.
     */
    private fun startUploader(scope: CoroutineScope): Job {
        // The returned Job is not kept; the loop ends only when the scope is cancelled.
        return scope.launchSafely("SamplesUploader") {
            runUploader()
        }
    }

    /**
     * Main uploader loop; runs while the launched coroutine is active.
     */
    private suspend fun CoroutineScope.runUploader() {
        // isActive comes from the coroutine's scope receiver, so cancelling the scope ends the
        // loop between ticks.
        while (isActive) {
            try {
                drainQueue()
            } catch (x: CancellationException) {
                x.message
                break
            } catch (t: Throwable) {
                CrashlyticsBridge.recordException(
                    throwable = t,
                    errorContext = "Sample upload tick processing failed",
                    customKeys = mapOf(
                        "queue_size" to SampleBuffer.size().toString(),
                        "upload_url" to uploadUrl,
                        "batch_size" to config.batchSize.toString()
                    )
                )
            }
            // Skips the delay when cancellation arrived during the tick; delay itself would also
            // throw on cancellation.
            if (!isActive) break
            delay(config.intervalMs)
        }
    }

    /** Compute next exponential backoff value with cap. */
    private fun nextBackoff(current: Long, max: Long) = minOf(current * 2, max)

    /** Apply jitter to a backoff value. */
    private fun jitteredBackoff(baseMs: Long, ratio: Double): Long {
        // A non-positive base gives no wait at all.
        if (baseMs <= 0) return 0
        // For example, a base of 2000 with ratio 0.25 gives j = 500, so the result falls between
        // 1500 and 2500 inclusive, because nextInt's upper bound is exclusive.
        val j = (baseMs * ratio).roundToInt()
        // coerceAtLeast(0) keeps the delay non-negative when the ratio exceeds 1.
        return (baseMs + Random.nextInt(-j, j + 1)).coerceAtLeast(0)
    }

    /**
     * Drain up to `maxUploadsPerTick` batches from the shared buffer.
     */
    private suspend fun drainQueue() {
        // Caps the work per tick; with the default of 1, at most batchSize samples are sent every
        // intervalMs.
        var sentThisTick = 0
        while (sentThisTick < config.maxUploadsPerTick) {
            val batch = SampleBuffer.drain(config.batchSize)
            // For example, with 3 samples queued and minBatchSize 5, all 3 are drained, put back,
            // and nothing is sent this tick.
            if (batch.isEmpty() || batch.size < config.minBatchSize) {
                if (batch.isNotEmpty()) SampleBuffer.enqueueAll(batch)
                break
            }

            val success = uploadBatch(batch)
            if (success) {
                // Counts only samples in batches the server accepted.
                completedSamples.addAndGet(batch.size)
                serverErrors.set(0)

                // Update UI counters on each successful batch
                postCountersUpdate()
            } else {
                // A failed batch goes back into the buffer and the tick stops, so it is tried
                // again after intervalMs.
                SampleBuffer.enqueueAll(batch)
                break
            }

            sentThisTick++
        }
    }

    /**
     * Upload a single batch of samples with retry/backoff logic.
     */
    private suspend fun uploadBatch(batch: List<Sample>): Boolean {
        // attempt starts at 0 and is raised before each request, so the first request is attempt
        // 1.
        var attempt = 0
        var backoff = config.backoffInitialMs
        while (true) {
            attempt++
            val delayForThisAttempt = backoff
            val request = buildRequest(batch)
            try {
                // Await the call via a suspending wrapper
                httpClient.newCall(request).awaitResponse().use { resp ->
                    if (resp.isSuccessful) return true

                    val code = resp.code
                    // With the defaults, 5xx responses on attempts 1 to 3 wait about 1000, 2000
                    // and 4000 ms before retrying; a 5xx on attempt 4 returns false.
                    if (code in 500..599) {
                        serverErrors.incrementAndGet()
                        // Each server error is shown to the UI immediately, not only when the
                        // batch ends.
                        postCountersUpdate()
                        if (attempt > config.maxRetries) return false
                    } else {
                        CrashlyticsBridge.recordException(
                            throwable = RuntimeException("Upload failed with non-retryable status code: $code"),
                            errorContext = "HTTP upload failed with client error",
                            customKeys = mapOf(
                                "status_code" to code.toString(),
                                "batch_size" to batch.size.toString(),
                                "attempt" to attempt.toString(),
                                "upload_url" to uploadUrl
                            )
                        )
                        return false
                    }
                }
            } catch (e: IOException) {
                // The failure is recorded once attempt reaches maxRetries, which covers the last
                // two attempts with the defaults.
                if (attempt >= config.maxRetries) {
                    CrashlyticsBridge.recordException(
                        throwable = e,
                        errorContext = "Upload failed after all retry attempts",
                        customKeys = mapOf(
                            "final_attempt" to attempt.toString(),
                            "max_retries" to config.maxRetries.toString(),
                            "batch_size" to batch.size.toString(),
                            "upload_url" to uploadUrl
                        )
                    )
                }
                // Uses the same limit as the 5xx path, so I/O errors also allow maxRetries + 1
                // requests.
                if (attempt > config.maxRetries) return false
            } catch (e: CancellationException) {
                // Rethrown so cancellation reaches the uploader loop instead of being treated as
                // an upload failure.
                throw e
            } catch (e: Throwable) {
                CrashlyticsBridge.recordException(
                    throwable = e,
                    errorContext = "Unexpected error during sample upload",
                    customKeys = mapOf(
                        "attempt" to attempt.toString(),
                        "batch_size" to batch.size.toString(),
                        "upload_url" to uploadUrl,
                        "error_type" to e.javaClass.simpleName
                    )
                )
                // Unexpected errors, such as serialization failures, end the attempt without
                // retrying.
                return false
            }

            // Wait with jitter before retrying
            delay(jitteredBackoff(delayForThisAttempt, config.backoffJitterRatio))
            // Doubling is capped at backoffMaxMs, for example 1000, 2000, 4000, 8000 and then
            // 15000.
            backoff = nextBackoff(backoff, config.backoffMaxMs)
        }
    }

    /**
     * Takes a snapshot of the counters on the calling thread, serializes it, and then hands
     * delivery to the main thread.
     */
    fun postCountersUpdate() {
        val counters = mapOf(
            "currentSamples" to SampleBuffer.size(),
            "completedSamples" to completedSamples.get(),
            "serverErrors" to serverErrors.get()
        )
        val json = gson.toJson(counters)
        mainHandler.post { broadcastCountersUpdate(json) }
    }

    /** Start the background uploader loop. */
    fun start() {
        // Repeated start calls while running do nothing.
        if (!running.compareAndSet(false, true)) return
        CrashlyticsBridge.log("SamplesHandler started")
        // The persisted queue is loaded before the loop starts, so samples saved by an earlier
        // stop are uploaded first.
        SampleBuffer.load(queueFilePath)
        startUploader(scope)
    }

    /** Cancel the uploader, persist the queue and release HTTP resources. */
    fun stop() {
        // stop does nothing unless start succeeded and no stop has happened since.
        if (!running.compareAndSet(true, false)) return
        CrashlyticsBridge.log("SamplesHandler stopping")

        // Cancel the lifecycle scope so any child jobs stop.
        scope.cancel("SamplesUploader.stop()")

        // Save queue to disk on the IO dispatcher, blocking until the save completes
        runBlocking(Dispatchers.IO) {
            try {
                SampleBuffer.save(queueFilePath)
            } catch (t: Throwable) {
                CrashlyticsBridge.recordException(
                    throwable = t,
                    errorContext = "Failed to save samples queue to file during shutdown",
                    customKeys = mapOf(
                        "file_path" to queueFilePath,
                        "queue_size" to SampleBuffer.size().toString()
                    )
                )
            }
        }

        // Shut down the OkHttp dispatcher and evict pooled connections
        try {
            // shutdown stops the dispatcher from accepting new calls, and evictAll closes idle
            // pooled connections.
            httpClient.dispatcher.executorService.shutdown()
            httpClient.connectionPool.evictAll()
        } catch (t: Throwable) {
            CrashlyticsBridge.recordException(
                throwable = t,
                errorContext = "OkHttp shutdown failed"
            )
        }
    }
}
