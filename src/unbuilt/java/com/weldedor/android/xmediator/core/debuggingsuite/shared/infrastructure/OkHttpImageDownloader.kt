/*
 * Downloads images over HTTP as bitmaps and shares one in-flight download per URL. getImage first
 * checks the InMemoryImagesRepository cache, then the map of pending downloads, and only otherwise
 * builds a new shared flow that runs the request on the IO dispatcher. A background collector
 * saves each non-null bitmap to the cache and drops the pending entry, so later calls hit the
 * cache. The private Call.await turns OkHttp's callback API, routed through Firebase Performance's
 * enqueue, into a suspending call.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.ImageDownloader
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class OkHttpImageDownloader(
    private val okHttpClient: OkHttpClient,
    private val cache: InMemoryImagesRepository,
    private val ioDispatcher: CoroutineContext = DispatcherProvider().ioDispatcher.value
) : ImageDownloader {

    /**
     * Keyed by URL, this map holds shared flows whose download has not yet produced a bitmap, so
     * concurrent callers reuse one request.
     */
    private val pendingDownloads = ConcurrentHashMap<String, Flow<Bitmap?>>()
    private val scope = CoroutineScope(ioDispatcher)

    override fun getImage(url: String): Flow<Bitmap?> {
        val cached = cache.get(url)
        if (cached != null) return flowOf(cached)

        val existingFlow = pendingDownloads[url]
        if (existingFlow != null) return existingFlow

        val newFlow = flow<Bitmap?> {
            val request = Request.Builder().url(url).build()
            val response = okHttpClient.newCall(request).await()
            if (response.isSuccessful) {
                // decodeByteArray yields null when the bytes are not a decodable image, so that
                // case also emits null.
                val bytes = response.body!!.bytes()
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                emit(bitmap)
            } else {
                emit(null)
            }
        }.flowOn(ioDispatcher)
            // Download errors end the flow without emitting
            .catch { }
            .shareIn(
                scope = scope,
                started = SharingStarted.Lazily,
                replay = 1
            )

        // Save to cache AFTER the bitmap is emitted
        scope.launch {
            // Collecting here starts the Lazily shared flow at once, so the download begins
            // without waiting for the caller to collect.
            newFlow.collect { bitmap ->
                if (bitmap != null) {
                    cache.save(url, bitmap)
                    pendingDownloads.remove(url)
                }
            }
        }

        // If another thread registered the URL first, its flow is returned instead of this one.
        return pendingDownloads.putIfAbsent(url, newFlow) ?: newFlow
    }

    override fun getImageDrawable(url: String, context: Context): Flow<BitmapDrawable?> {
        return bitmapToDrawableFlow(getImage(url), context)
    }

    fun bitmapToDrawableFlow(bitmapFlow: Flow<Bitmap?>, context: Context): Flow<BitmapDrawable?> {
        return bitmapFlow.map { bitmap ->
            bitmap?.let {
                BitmapDrawable(context.resources, it)
            }
        }
    }
}

private suspend fun Call.await(): Response = suspendCancellableCoroutine { cont ->
    FirebasePerfOkHttpClient.enqueue(this, object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // A failure after cancellation is dropped, since the continuation is already
            // cancelled.
            if (cont.isCancelled) return
            cont.resumeWithException(e)
        }

        override fun onResponse(call: Call, response: Response) {
            cont.resume(response)
        }
    })
    // Cancelling the coroutine cancels the OkHttp call, and runCatching swallows any exception
    // thrown by cancel.
    cont.invokeOnCancellation {
        runCatching { cancel() }
    }
}
