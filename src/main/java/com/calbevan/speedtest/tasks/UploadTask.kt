/*
 * Runs one upload stream over Cronet and suspends the caller until the request ends. A POST
 * request takes its body from an UploadDataProvider, which refills Cronet's buffer with zero bytes
 * on every read, counts them and reports throttled progress to the tracker under threadId. The
 * provider never signals a last chunk, so the body keeps streaming until the request is canceled
 * or fails, or the server ends it. The request callbacks then resume, fail or cancel the
 * coroutine, and cancelling the coroutine cancels the request.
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
import org.chromium.net.UploadDataProvider
import org.chromium.net.UploadDataSink
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo

abstract class UploadTask {
    companion object {
        suspend fun runUpload(
            engine: CronetEngine,
            url: String,
            threadId: Int,
            tracker: ProgressTracker,
            service: ExecutorService
        ): Unit {
            // These are captured by the provider's read, which updates totalBytesUpload and
            // startTimeReport on each call; startTime is set once, before the request starts.
            var totalBytesUpload: Long = 0
            val startTime = System.currentTimeMillis()
            var startTimeReport = System.currentTimeMillis()


            // Create dummy data for upload
            val dataToUpload = ByteArray(64 * 1024) // 64 KB of zero data


            // Implementing UploadDataProvider
            val dataProvider = object : UploadDataProvider() {
                // -1 tells Cronet the length is unknown, so the body is sent in chunks and ends
                // only when read reports a final chunk.
                override fun getLength(): Long {
                    // Return -1 for chunked stream upload
                    return -1
                }

                // Elapsed time is taken at the start of the call, before the buffer is filled, and
                // that value is used both in the report and for the Mbps figure.
                override fun read(uploadDataSink: UploadDataSink, byteBuffer: ByteBuffer) {
                    val currentTime = System.currentTimeMillis()
                    val elapsedTime = (currentTime - startTime)

                    byteBuffer.clear()
                    // This writes at most the buffer's capacity. With a 16,384-byte buffer only
                    // 16,384 zeros are copied and counted; with a larger buffer the chunk is
                    // 65,536 bytes.
                    val bytesToWrite = minOf(byteBuffer.capacity(), dataToUpload.size)
                    byteBuffer.put(dataToUpload, 0, bytesToWrite)

                    // This counts bytes handed to Cronet, not bytes confirmed as sent to the
                    // server.
                    totalBytesUpload += bytesToWrite

                    // Report progress every 50 ms
                    if (currentTime - startTimeReport >= 50) {

                        // Reports go out at most once per 50 ms window, and isCompleted is false,
                        // so this code never produces a final snapshot.
                        tracker.updateProgress(
                            ProgressModel(
                                totalBytesUpload,
                                elapsedTime,
                                System.currentTimeMillis(),
                                SpeedCalculator.calculateMbps(
                                    totalBytesUpload,
                                    elapsedTime
                                ),
                                false,
                                TestType.UPLOAD
                            ),
                            threadId
                        )
                        startTimeReport = currentTime
                    }

                    // Indicate whether the end of the data has been reached
                    uploadDataSink.onReadSucceeded(false)
                }

                // Rewinding needs no position reset because every chunk is identical, so it
                // succeeds at once.
                override fun rewind(uploadDataSink: UploadDataSink) {
                    uploadDataSink.onRewindSucceeded()
                }

                override fun close() {
                }
            }


            // Create and start the upload request
            return suspendCancellableCoroutine { continuation ->
                val requestBuilder = engine.newUrlRequestBuilder(
                    url,
                    object : UrlRequest.Callback {
                        override fun onCanceled(request: UrlRequest, info: UrlResponseInfo?) {
                            continuation.cancel()
                        }

                        override fun onFailed(
                            request: UrlRequest,
                            info: UrlResponseInfo?,
                            error: CronetException
                        ) {
                            continuation.resumeWithException(error)
                        }

                        override fun onRedirectReceived(
                            request: UrlRequest,
                            info: UrlResponseInfo,
                            newLocationUrl: String
                        ) {
                            request.followRedirect()
                        }

                        override fun onReadCompleted(
                            request: UrlRequest,
                            info: UrlResponseInfo?,
                            byteBuffer: ByteBuffer
                        ) {
                            // Not needed for uploads
                        }

                        override fun onResponseStarted(
                            request: UrlRequest,
                            info: UrlResponseInfo?
                        ) {
                            // Not needed for uploads
                        }

                        override fun onSucceeded(request: UrlRequest, info: UrlResponseInfo?) {
                            continuation.resume(Unit)
                        }
                    },
                    service
                )
                    .setPriority(UrlRequest.Builder.REQUEST_PRIORITY_HIGHEST)
                    .setHttpMethod("POST")
                    .addHeader("Content-Type", "application/octet-stream")
                    .setUploadDataProvider(dataProvider, service)

                // The builder sends both the provider's reads and the request callbacks to
                // service.
                val urlRequest = requestBuilder.build()

                // This is registered before start, so coroutine cancellation reaches the
                // open-ended upload, which otherwise runs until the request stops.
                continuation.invokeOnCancellation { urlRequest.cancel() }

                urlRequest.start()
            }
        }
    }
}
