package com.calbevan.speedtest.manager

import android.content.Context
import com.calbevan.speedtest.listener.ProgressTracker
import com.calbevan.speedtest.tasks.DownloadTask
import com.calbevan.speedtest.tasks.UploadTask
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.chromium.net.CronetEngine

class SpeedtestManager() {

    /**
     * List of download URLs used by the speedtest task.
     * Transfers rotate across this list by index.
     */
    private val downloadUrls = listOf(
        "https://mobile.vendor.example/download/50mb.bin",
    )

    /**
     * List of upload URLs used by the speedtest task.
     * Transfers rotate across this list by index.
     */
    private val uploadUrls = listOf(
        "https://speedtest.vendor.example/upload",
    )

    private var transferJob: Job? = null

    fun cancel() {
        println("cancelSpeedtest")
        // Cancelling the job cancels both phases, since every transfer is a child of it.
        transferJob?.cancel()
        transferJob = null
    }

    /**
     * Starts the speedtest process.
     *
     * This function performs:
     * 1. File download
     * 2. File upload
     *
     * Progress is reported via [progressJob].
     *
     * @param threadCount Number of concurrent transfers per phase; the executor gets 2 * threadCount threads.
     * @param progressJob A helper class to track and report progress updates.
     * @param timeout Overall timeout for each test phase in milliseconds.
     * @param context Android context used for initializing Cronet engine.
     */
    fun startSpeedtest(
        threadCount: Int,
        progressJob: ProgressTracker,
        timeout: Long,
        context: Context
    ) {
        transferJob = CoroutineScope(Dispatchers.IO).launch {
            val cronetEngine = CronetEngine.Builder(context)
                .enableHttpCache(CronetEngine.Builder.HTTP_CACHE_DISABLED, 0L)
                .build()

            // Shared by both phases; threadCount 4 gives 8 threads.
            val executor = Executors.newFixedThreadPool(threadCount * 2, NamedThreadFactory("speedTEST"))

            // --- DOWNLOAD TEST ---
            try {
                // Byte totals and start time begin at zero for this phase.
                progressJob.reset()
                // On timeout all unfinished transfers are cancelled; the exception is caught
                // below, so the upload phase still runs.
                withTimeout(timeout) {
                    (0 until threadCount).map { index ->
                        val url = downloadUrls[index % downloadUrls.size]
                        launch {
                            // A failing transfer is caught inside its own coroutine, so it does
                            // not cancel its siblings.
                            try {
                                DownloadTask.runDownload(
                                    cronetEngine,
                                    url,
                                    index,
                                    progressJob,
                                    executor
                                )
                            } catch (e: Exception) {
                                println("Download coroutine $index exception: ${e.message}")
                            }
                        }
                    }.joinAll()
                }
            } catch (e: Exception) {
                println("Download test timed out: ${e.message}")
            }

            // Half-second gap before upload; delay is a cancellation point, so a cancel() during
            // download stops the run here.
            delay(500L)

            // --- UPLOAD TEST ---
            try {
                progressJob.reset()
                withTimeout(timeout) {
                    (0 until threadCount).map { index ->
                        val url = uploadUrls[index % uploadUrls.size]
                        launch {
                            try {
                                UploadTask.runUpload(
                                    cronetEngine,
                                    url,
                                    index,
                                    progressJob,
                                    executor
                                )
                            } catch (e: Exception) {
                                println("Upload coroutine $index exception: ${e.message}")
                            }
                        }
                    }.joinAll()
                }
            } catch (e: Exception) {
                println("Upload test timed out: ${e.message}")
            }

            // Called once, after both phases, whether they finished or timed out.
            progressJob.notifyComplete()

            // An engine shutdown failure is only logged, so the executor is still shut down.
            try {
                cronetEngine.shutdown()
            } catch (e: Exception) {
                println("Error during CronetEngine shutdown: ${e.message}")
            }

            try {
                executor.shutdown()
                // Running tasks get up to 5 seconds; after that shutdownNow interrupts them.
                if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                    println("Executor did not terminate. Forcing shutdown...")
                    executor.shutdownNow()
                }
            } catch (e: Exception) {
                println("Error during executor shutdown: ${e.message}")
                // An exception while waiting, such as an interruption, also forces shutdown.
                executor.shutdownNow()
            }
        }
    }
}
