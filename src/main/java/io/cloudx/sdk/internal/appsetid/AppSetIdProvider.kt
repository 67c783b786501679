package io.cloudx.sdk.internal.appsetid

import android.content.Context
import com.google.android.gms.appset.AppSet
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.state.DeviceIdStore
import io.cloudx.sdk.internal.util.ContextSingleton
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.internal.util.withIOContext
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Provides access to the App Set ID (AppSetIdClient).
 *
 * On first access, if an App Set ID has been persisted from a previous session
 * (including a previously persisted null), returns that value immediately and
 * refreshes it in the background. Otherwise fetches one on demand.
 * Returns null if the App Set ID is unavailable or if fetching fails.
 */
internal class AppSetIdProvider(
    private val context: Context,
    private val store: DeviceIdStore = DeviceIdStore.instance(context),
    private val scope: CoroutineScope = ThreadUtils.createIOScope("AppSetIdProvider"),
) {

    companion object {
        private const val KEY_APP_SET_ID = "app_set_id"

        private val singleton = ContextSingleton(::AppSetIdProvider)

        fun instance(context: Context): AppSetIdProvider = singleton.get(context)
    }

    /**
     * Wraps a persisted value so that a stored `null`
     * is distinguishable from a missing key.
     */
    class Persisted(val value: String?)

    // Last known value; null until resolved, or when the App Set ID is unavailable.
    @Volatile
    private var cached: String? = null

    // Set once a value (or null after a failure) has been loaded from storage or fetched.
    @Volatile
    private var resolved = false

    @Volatile
    private var inFlight: Deferred<String?>? = null
    private val lock = Any()

    private val logger: CloudXLogger = CXLogger.forComponent("AppSetIdProvider")

    // ── Fetch ▸ Memory ▸ Persist ▸ Return ────────────────────────────────────

    private suspend fun fetchAppSetId(): String? {
        return suspendCancellableCoroutine { continuation ->
            val client = AppSet.getClient(context)
            val task = client.appSetIdInfo

            task.addOnSuccessListener { appSetIdInfo ->
                val id = appSetIdInfo.id.takeIf { !it.isNullOrBlank() }
                // Only the first listener to fire resumes. The check skips a continuation that was
                // already resumed or cancelled.
                if (continuation.isActive) {
                    continuation.resume(id)
                }
            }

            task.addOnFailureListener { e ->
                logger.w("App Set ID request failed", e)
                if (continuation.isActive) {
                    continuation.resume(null)
                }
            }

            task.addOnCanceledListener {
                if (continuation.isActive) {
                    continuation.resume(null)
                }
            }
        }
    }

    private suspend fun fetchAndStore(): String? = withIOContext {
        val id = try {
            fetchAppSetId()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.w("Failed to get App Set ID", e)
            null
        }

        // Memory is updated before disk, so later callers see the value even while the write is
        // pending. A null is stored too, so the next session finds the key and does not block on a
        // fetch.
        cached = id
        resolved = true
        store.putString(KEY_APP_SET_ID, id)

        id
    }

    /**
     * Returns the persisted App Set ID on disk, or null if nothing has ever been
     * persisted. A persisted null returns [Persisted] with a null value.
     */
    private fun persistedOrNull(): Persisted? {
        if (store.contains(KEY_APP_SET_ID)) {
            return Persisted(store.getString(KEY_APP_SET_ID))
        }
        return null
    }

    /**
     * Fetches the App Set ID, joining a fetch already in flight, and waits for the result.
     */
    private suspend fun refreshAndJoin(): String? {
        val deferred = synchronized(lock) {
            // Concurrent callers share one active fetch. A finished deferred is replaced, so each
            // refresh queries the App Set client again.
            inFlight?.takeIf { it.isActive } ?: scope.async {
                fetchAndStore()
            }.also { newDeferred ->
                inFlight = newDeferred
                newDeferred.invokeOnCompletion {
                    synchronized(lock) {
                        // Clear only if the slot still holds this fetch, so a newer fetch started
                        // after this one completed is not dropped.
                        if (inFlight === newDeferred) {
                            inFlight = null
                        }
                    }
                }
            }
        }

        return deferred.await()
    }

    // ── public API ──────────────────────────────────────────────────────────

    /**
     * Returns the App Set ID: cached value, persisted value, or fetched on demand.
     *
     * - Proceeds only when not resolved.
     * - Persisted value becomes current (can be null if that was stored).
     */
    suspend fun getAppSetId(): String? {
        if (resolved) return cached

        // Read the persisted value off the calling thread, then re-check
        // in case another caller resolved in the meantime.
        val persisted = withIOContext { persistedOrNull() }

        // Another caller may have finished a fetch while storage was being read; its result wins
        // over the older persisted value.
        if (resolved) return cached

        // A persisted null also counts as resolved, so the caller gets null immediately rather
        // than waiting for a fetch.
        if (persisted != null) {
            cached = persisted.value
            resolved = true

            // Refresh async; write results to disk in the background.
            warmUp()

            return persisted.value
        }

        // First-ever run: fetch on demand, persist for next time.
        return refreshAndJoin()
    }

    /**
     * Kicks off an async refresh of the App Set ID.
     * Useful during app startup to pre-fetch asynchronously
     * so the id is available by the time it's needed.
     */
    fun warmUp() {
        scope.launch {
            // The result is not used here. fetchAndStore already updates the cache and disk.
            refreshAndJoin()
        }
    }
}
