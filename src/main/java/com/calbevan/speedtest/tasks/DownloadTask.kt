/*
 * Runs one download stream over Cronet and suspends the caller until the request ends. Callbacks
 * run on the given executor. onResponseStarted starts a read into a single 64 KiB direct buffer,
 * and each onReadCompleted counts the bytes, reports throttled progress to the tracker under
 * threadId, then reads again into the same buffer. The loop ends when Cronet calls onSucceeded,
 * onFailed or onCanceled, which resume, fail or cancel the coroutine. Cancelling the coroutine in
 * turn cancels the request.
 */
package com.calbevan.speedtest.tasks

import com.calbevan.speedtest.listener.ProgressTracker
import com.calbevan.speedtest.models.ProgressModel
import com.calbevan.speedtest.models.TestType
import com.calbevan.speedtest.utils.SpeedCalculator
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.chromium.net.CronetEngine
import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo

abstract class DownloadTask {
    companion object {
        suspend fun runDownload(
            engine: CronetEngine,
            url: String,
            threadId: Int,
            tracker: ProgressTracker,
            service: ExecutorService
        ): Unit {
            // These are shared by all callbacks of this request. startTime anchors the elapsed
            // time and startTimeReport the 50 ms throttle; both are set before the request starts,
            // so connection setup counts toward elapsed time.
            var totalBytesRead: Long = 0
            var startTime = System.currentTimeMillis()
            var startTimeReport = System.currentTimeMillis()

            return suspendCancellableCoroutine { continuation ->
                val requestBuilder = engine.newUrlRequestBuilder(
                    url,
                    object : UrlRequest.Callback {
                        override fun onCanceled(request: UrlRequest, info: UrlResponseInfo?) {
                            println("Thread ${threadId} canceled with HTTP/3")
                            continuation.cancel()
                        }

                        override fun onFailed(
                            request: UrlRequest,
                            info: UrlResponseInfo?,
                            error: CronetException
                        ) {
                            println("Thread ${threadId} failed with HTTP/3: ${error.message}")
                            continuation.resumeWithException(error)
                        }

                        override fun onRedirectReceived(
                            request: UrlRequest,
                            info: UrlResponseInfo?,
                            newLocationUrl: String
                        ) {
                            request.followRedirect()
                        }

                        override fun onReadCompleted(
                            request: UrlRequest,
                            info: UrlResponseInfo?,
                            byteBuffer: ByteBuffer
                        ) {
                            // Cronet leaves the position after the last byte it wrote, so flip
                            // makes remaining() equal the bytes just read, for example 65,536 for
                            // a full buffer.
                            byteBuffer.flip()

                            val bytesRead = byteBuffer.remaining().toLong()
                            totalBytesRead += bytesRead


                            // Report progress every 50 ms
                            val currentTime = System.currentTimeMillis()
                            // With startTimeReport at 0 ms, reads at 30 and 49 ms are only
                            // counted, and the next read at 50 ms or later sends a report with the
                            // running total; every report has isCompleted false.
                            if (currentTime - startTimeReport >= 50) {
                                val elapsedTime = (currentTime - startTime)
                                tracker.updateProgress(
                                    ProgressModel(
                                        totalBytesRead,
                                        elapsedTime,
                                        System.currentTimeMillis(),
                                        SpeedCalculator.calculateMbps(
                                            totalBytesRead,
                                            elapsedTime
                                        ),
                                        false,
                                        TestType.DOWNLOAD
                                    ),
                                    threadId
                                )

                                startTimeReport = currentTime
                            }
                            // clear resets position and limit so the next read can fill the whole
                            // buffer again; each read call leads to one more onReadCompleted.
                            byteBuffer.clear()
                            request.read(byteBuffer)
                        }

                        override fun onResponseStarted(
                            request: UrlRequest,
                            info: UrlResponseInfo?
                        ) {
                            // This allocates 65,536 bytes, and the same buffer is passed back to
                            // every later onReadCompleted.
                            request.read(ByteBuffer.allocateDirect(64 * 1024))
                        }

                        override fun onSucceeded(request: UrlRequest, info: UrlResponseInfo?) {
                            println("Thread ${threadId} ended with HTTP/3")
                            continuation.resume(Unit)
                        }
                    },
                    service
                )
                    .setPriority(UrlRequest.Builder.REQUEST_PRIORITY_HIGHEST)

                val urlRequest = requestBuilder.build()

                // This is registered before start, so cancelling the coroutine at any point also
                // stops the network request.
                continuation.invokeOnCancellation { urlRequest.cancel() }

                urlRequest.start()
            }

        }
    }
}
