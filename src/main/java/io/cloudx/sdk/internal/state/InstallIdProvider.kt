package io.cloudx.sdk.internal.state

import android.content.Context
import android.content.SharedPreferences
import io.cloudx.sdk.internal.util.ContextSingleton
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.internal.util.randomUUID
import io.cloudx.sdk.internal.util.withIOContext
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Stable install id.
 *
 * Resolution order (Prefs is the source of truth):
 *  1. Return from Prefs if present.
 *  2. Adopt the Block Store backup and mirror it to Prefs.
 *  3. Otherwise migrate the legacy id file or generate a fresh UUID, persist it
 *     to Prefs and to the Block Store.
 */
internal class InstallIdProvider(
    private val context: Context,
    private val store: InstallIdStore = BlockStoreInstallIdStore(context),
    private val scope: CoroutineScope = ThreadUtils.createIOScope("InstallIdProvider"),
) {

    private val lock = Any()
    @Volatile private var inFlight: Deferred<String>? = null

    /**
     * Return the install id.
     *
     * Order: Prefs → Block Store backup → legacy file or fresh UUID. Concurrent
     * callers share a single in-flight resolution.
     */
    suspend fun getInstallId(): String? = withIOContext {
        // Fast path: local slot.
        prefsId()?.let { return@withIOContext it }

        // Slow path: share one in-flight resolution between callers.
        val newId = synchronized(lock) {
            // A finished Deferred can linger until its completion handler clears it, so only an
            // active one is shared; otherwise a new resolution starts.
            inFlight?.takeIf { it.isActive } ?: scope.async { resolveOnce() }.also { d ->
                inFlight = d
                d.invokeOnCompletion {
                    // The identity check stops a late handler from an older resolution clearing a
                    // newer in-flight one.
                    synchronized(lock) { if (inFlight === d) inFlight = null }
                }
            }
        }.await()

        newId // never null
    }

    /**
     * Launches a background reconcile of the local id with the Block Store backup.
     */
    fun warmUp() {
        scope.launch {
            reconcile()
        }
    }

    /** Runs the reconcile pass in the caller's coroutine. */
    internal suspend fun warmUpBlocking() {
        reconcile()
    }

    // region resolution internals

    /**
     * Aligns the local id with the Block Store backup: adopts a differing backup,
     * or backs up the local id when no backup exists. Does nothing without a
     * local id.
     */
    private suspend fun reconcile() {
        val local = prefsId() ?: return

        // A blank backup counts as no backup.
        val backup = store.retrieve()?.takeIf { it.isNotBlank() }
        if (backup != null) {
            // When both exist and differ, the backup wins and overwrites the local id.
            if (backup != local) {
                persistLocal(backup)
            }
            return
        }

        store.store(local)
    }

    /**
     * One-time resolve used by [getInstallId] when no local id exists: the Block
     * Store backup, else the legacy file or a fresh UUID, persisted locally and
     * to the Block Store.
     */
    private suspend fun resolveOnce(): String = withIOContext {
        // Checked again because another resolution may have written Prefs after the caller's
        // fast-path check.
        prefsId()?.let { return@withIOContext it }

        val backup = store.retrieve()?.takeIf { it.isNotBlank() }
        if (backup != null) {
            persistLocal(backup)
            return@withIOContext backup
        }

        val newId = migrateLegacyFile() ?: randomUUID()
        persistLocal(newId)
        store.store(newId)
        newId
    }

    private fun prefsId(): String? =
        getPrefs().getString("install_id", null)?.takeIf { it.isNotBlank() }

    private fun persistLocal(id: String) {
        // commit writes synchronously, so the id is on disk before it is returned.
        getPrefs().edit().putString("install_id", id).commit()
    }

    private fun getPrefs(): SharedPreferences =
        context.getSharedPreferences("cloudx_sdk_state", Context.MODE_PRIVATE)

    /**
     * Any file error falls back to a fresh UUID instead of failing resolution.
     */
    private fun migrateLegacyFile(): String? = runCatching {
        val legacy = File(context.noBackupFilesDir, LEGACY_INSTALL_ID_FILE)
        if (legacy.exists()) {
            val migrated = legacy.readText().ifBlank { null }
            // The file is deleted after reading, blank or not, so migration runs at most once; a
            // blank file yields null and a fresh UUID.
            legacy.delete()
            migrated
        } else {
            null
        }
    }.getOrNull()

    // endregion

    companion object {
        private const val LEGACY_INSTALL_ID_FILE = "cloudx_install_id"

        private val singleton: ContextSingleton<InstallIdProvider> =
            ContextSingleton { context -> InstallIdProvider(context) }

        fun instance(context: Context): InstallIdProvider = singleton.get(context)
    }
}
