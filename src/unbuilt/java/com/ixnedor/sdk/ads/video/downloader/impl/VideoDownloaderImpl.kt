/*
 * Downloads video files by URL into a disk cache and hands the local path, or null, to a callback
 * on the main thread. Each download call starts a coroutine on the IO dispatcher. That coroutine
 * serves a fresh cached entry directly; otherwise it trims the cache, resumes from a .tmp/.prg
 * pair when both exist and parse, and passes the transfer to ChunkDownloader with any stored ETag
 * or Last-Modified. The result then leads to a cache insert, a touch, a fallback to the stale
 * entry, a retry once the network signals, or a null result. Retries are bounded by a deadline of
 * connectTimeout from the task's start, and finishTask delivers at most one result per task.
 */
package com.ixnedor.sdk.ads.video.downloader.impl

import android.os.Handler
import android.os.Looper
import com.ixnedor.sdk.adsbase.VideoConfig
import com.ixnedor.sdk.internal.ArchiveReader
import com.ixnedor.sdk.internal.CachedFileEntry
import com.ixnedor.sdk.internal.ChunkFileIo
import com.ixnedor.sdk.internal.Clock
import com.ixnedor.sdk.internal.ConnectivityTracker
import com.ixnedor.sdk.internal.Downloaded
import com.ixnedor.sdk.internal.DownloadCallback
import com.ixnedor.sdk.internal.DownloadTask
import com.ixnedor.sdk.internal.Failed
import com.ixnedor.sdk.internal.Failure
import com.ixnedor.sdk.internal.HttpStatusError
import com.ixnedor.sdk.internal.NetworkCallback
import com.ixnedor.sdk.internal.NotModified
import com.ixnedor.sdk.internal.TimeUtils
import com.ixnedor.sdk.internal.ValueProvider
import com.ixnedor.sdk.internal.VideoDownloader
import java.io.File
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Every collaborator arrives as a ValueProvider and is cast to VideoConfig, ConnectivityTracker or
 * File each time it is read. A provider that returns another type throws ClassCastException at
 * that read.
 */
class VideoDownloaderImpl(
    private val networkMonitor: ValueProvider,
    private val config: ValueProvider,
    prefs: ValueProvider,
    cacheDir: ValueProvider,
    private val clock: Clock,
): VideoDownloader {

    /**
     * Callbacks are posted to the main looper, so onResult always runs on the main thread, not on
     * an IO worker.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * With SupervisorJob, one failing task coroutine does not cancel sibling downloads or the
     * cleanup job.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * The cache owns the directory that the .tmp and .prg files are written to below.
     */
    private val cache = DiskCache(cacheDir, prefs)

    // Config values are read lazily on first use and clamped to fixed ranges
    private val connectTimeout by lazy { computeConnectTimeout() }
    private val idleTimeout by lazy { computeIdleTimeout() }
    private val readTimeout by lazy { computeReadTimeout() }
    private val chunkSize by lazy { computeChunkSize() }
    private val cacheTtl by lazy { computeCacheTtl() }
    private val maxCacheSize by lazy { computeMaxCacheSize() }
    private val settings by lazy { createSettings() }

    /**
     * Durations become milliseconds clamped to 1 ms through 10 minutes; a configured 0 becomes 1.
     * In runTask this value is the whole retry deadline, not a per-connection limit.
     */
    private fun computeConnectTimeout(): Int {
        val duration = (config.get() as VideoConfig).connectTimeout()
        val timeMs = TimeUtils.toMillis(duration)
        return timeMs.toInt().coerceIn(1, 10 * 60 * 1000)
    }

    private fun computeIdleTimeout(): Int {
        val duration = (config.get() as VideoConfig).idleTimeout()
        val timeMs = TimeUtils.toMillis(duration)
        return timeMs.toInt().coerceIn(1, 10 * 60 * 1000)
    }

    private fun computeReadTimeout(): Int {
        val duration = (config.get() as VideoConfig).readTimeout()
        val timeMs = TimeUtils.toMillis(duration)
        return timeMs.toInt().coerceIn(1, 10 * 60 * 1000)
    }

    /**
     * Clamped to 1 KiB through 1 MiB, so a configured 512 becomes 1024.
     */
    private fun computeChunkSize(): Int {
        val size = (config.get() as VideoConfig).chunkSize()
        return size.coerceIn(1024, 1024 * 1024)
    }

    /**
     * Clamped to 1 hour through 30 days.
     */
    private fun computeCacheTtl(): Long {
        val duration = (config.get() as VideoConfig).cacheTtl()
        val timeMs = TimeUtils.toMillis(duration)
        return timeMs.coerceIn(60L * 60 * 1000, 30L * 24 * 60 * 60 * 1000)
    }

    /**
     * Clamped to 1 MiB through 100 MiB, then passed to trim before each network download.
     */
    private fun computeMaxCacheSize(): Int {
        val size = (config.get() as VideoConfig).maxCacheSize()
        return size.coerceIn(1024 * 1024, 100 * 1024 * 1024)
    }

    /**
     * Built once on first use, which also forces idleTimeout and readTimeout. Buffer, block and
     * attempt counts are clamped to 1 KiB–1 MiB, 1–16 MiB and 1–100.
     */
    private fun createSettings() = ChunkDownloader(
        idleTimeout,
        readTimeout,
        (config.get() as VideoConfig).bufferSize().coerceIn(1024, 1024 * 1024),
        (config.get() as VideoConfig).blockSize().coerceIn(1024 * 1024, 16 * 1024 * 1024),
        (config.get() as VideoConfig).maxAttempts().coerceIn(1, 100)
    )

    private val lock = Semaphore(1)

    /**
     * Cleanup is not awaited, so the first downloads may run while it is still in progress.
     */
    init {
        scope.launch {
            cache.cleanUp()
        }
    }

    override fun download(
        urlString: String,
        callback: DownloadCallback
    ) {
        // URL is parsed on the caller's thread, so a malformed string throws from download itself
        // and the callback is never called.
        val task = DownloadTask(URL(urlString),callback)
        scope.launch {
            runTask(task)
        }
    }

    private fun finishTask(task: DownloadTask, path: String?) {
        // compareAndSet lets only the first result through; later calls for the same task are
        // ignored.
        if (task.completed.compareAndSet(false,true)) {
            handler.post { notifyCallback(task,path) }
        }
    }

    private fun notifyCallback(task: DownloadTask, path: String?) {
        task.callback.onResult(path)
    }

    private suspend fun runTask(task: DownloadTask) {
        // Example: connectTimeout 5000 ms at now 1000 gives deadline 6000. If the first attempt
        // fails retryably at 2500, the loop waits up to 3500 ms for a network event before trying
        // again.
        val deadline = clock.now() + connectTimeout

        // The first attempt runs immediately, without waiting for a network event.
        if (tryDownload(task))
            return

        while (true) {
            val remaining = deadline - clock.now()

            // Once the deadline has passed, the task ends with a null result.
            if (remaining <= 0) {
                finishTask(task,null)
                return
            }

            // No network event within the remaining time also ends the task with null.
            if (!waitForNetwork(remaining)) {
                finishTask(task,null)
                return
            }

            if (tryDownload(task))
                return
        }
    }

    /**
     * Returns true when a result has been delivered, false when runTask should wait for the
     * network and call again.
     */
    private suspend fun tryDownload(task: DownloadTask): Boolean {

        //1. check if in cache -> cache hit
        val cacheEntry = cache.getEntry(task.fileId)
        if (cacheEntry != null) {
            // Check if cache has expired based on last usage timestamp
            val isExpired = cacheTtl > 0 && clock.now() >= cacheEntry.lastUsedTimestamp + cacheTtl

            // An expired entry that has validators falls through to a conditional request. Without
            // validators it is still served as is.
            if (isExpired) {
                // Cache has expired, check if entry has ETag or Last-Modified
                if (cacheEntry.etag != null || cacheEntry.lastModified != null) {
                    // Entry has revalidation headers, continue to make conditional request
                    // Will be handled by the download below
                } else {
                    // No revalidation headers -> keep serving the cached file
                    cache.touch(task.fileId)
                    finishTask(task,cacheEntry.path)
                    return true
                }
            } else {
                // Cache is still valid
                cache.touch(task.fileId)
                finishTask(task,cacheEntry.path)
                return true
            }
        }

        //2. cache miss -> check cache size, evict entries if needed
        cache.trim(maxCacheSize,task.fileId)

        //3. check if we can download from previous interruption
        (cache.cacheDir.get() as File).mkdirs()
        // The .tmp file holds partial bytes; the .prg file holds etag, lastModified and chunk
        // progress written by the lambda below.
        var tmp = File(cache.cacheDir.get() as File,"${task.fileId}.tmp")
        var tmpInfo = File(cache.cacheDir.get() as File,"${task.fileId}.prg")
        var restoredFile: ArchiveReader? = null
        // Resuming needs both files; if either is missing, both are deleted and the download
        // starts fresh.
        if (!tmp.exists() || !tmpInfo.exists()) {
            tmp.delete()
            tmpInfo.delete()
        } else {
            restoredFile = ChunkFileIo.read(tmpInfo)
            // A progress file that cannot be read discards both files.
            if (restoredFile == null) {
                tmp.delete()
                tmpInfo.delete()
            }
        }

        //4. cache miss -> download from network
        val result = settings.download(task.url,
            tmp,
            (networkMonitor.get() as ConnectivityTracker).currentNetworkType(),
            restoredFile,
            chunkSize,
            cacheEntry?.etag,
            cacheEntry?.lastModified,
            { etagParam, lastModifiedParam, chunksList ->
                ChunkFileIo.write(tmpInfo, etagParam, lastModifiedParam, chunksList)
            }
        )

        // The restored stream is closed whatever the result was.
        restoredFile?.stream?.close()

        // Handle download result
        return when (result) {
            is Downloaded -> {
                // Add to cache
                val newEntry = cache.put(task.fileId, tmp, result.sizeBytes, result.etag, result.lastModified)
                // put may return null, in which case the callback receives null.
                finishTask(task,newEntry?.path)
                true
            }

            is NotModified -> {
                // This should only happen when we sent conditional headers and got 304
                // which means the cache entry is valid
                cache.touch(task.fileId)
                // The non-null assertion relies on validators only being sent when cacheEntry
                // existed.
                finishTask(task,cacheEntry!!.path)
                true
            }

            is HttpStatusError -> {
                // HTTP errors - retry only for 5xx server errors
                val isRetryable = result.statusCode in 500..599
                // For example, 503 is retryable and 404 is not.
                handleDownloadError(task, cacheEntry, tmp,tmpInfo, isRetryable)
            }

            is Failure -> {
                // Exceptions (network errors, timeouts) - retry only for IOException/SocketException
                val isRetryable = result.exception is IOException
                // Any IOException subclass, such as SocketException, counts as retryable.
                handleDownloadError(task, cacheEntry, tmp, tmpInfo, isRetryable)
            }
            is Failed -> {
                // Partial files are deleted and false is returned, so the next attempt after a
                // network event starts from scratch.
                tmp.delete()
                tmpInfo.delete()
                false
            }
        }
    }

    /**
     * A stale cached file takes priority over retrying. False is returned only when there is no
     * entry and the error is retryable, and in that case the temp files are kept so the next
     * attempt can resume.
     */
    private suspend fun handleDownloadError(
        task: DownloadTask,
        cacheEntry: CachedFileEntry?,
        tmp: File,
        tmpInfo: File,
        isRetryable: Boolean
    ): Boolean {
        if (cacheEntry != null) {
            // Fall back to the cached file
            cache.touch(task.fileId)
            finishTask(task, cacheEntry.path)
            return true
        } else {
            if (isRetryable) {
                // Retry after network interruption
                return false
            } else {
                // Non-retryable error and no cached entry -> remove temp file and return null
                tmp.delete()
                tmpInfo.delete()
                finishTask(task,null)
                return true
            }
        }
    }

    /**
     * Returns true as soon as any listener callback fires before the timeout, and false on
     * timeout. The callback does not check which network is available.
     */
    private suspend fun waitForNetwork(timeout: Long): Boolean {
        val deferred = CompletableDeferred<Unit>()
        val callback = NetworkCallback {
            deferred.complete(Unit)
        }

        val connectivity = networkMonitor.get() as ConnectivityTracker
        connectivity.addListener(callback)

        return try {
            withTimeoutOrNull(timeout) {
                deferred.await()
            } != null
        } finally {
            // The listener is removed on success, on timeout and on cancellation alike.
            connectivity.removeListener(callback)
        }
    }

}
