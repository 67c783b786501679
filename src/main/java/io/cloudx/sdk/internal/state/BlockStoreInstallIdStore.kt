/*
 * Keeps one install identifier in Google Play Services Block Store under a fixed key and turns the
 * Task-based callback API into suspend functions. Each call builds a request, starts a Task and
 * suspends until the success, failure or cancel listener resumes it. Failure and cancellation
 * never throw: retrieve then yields null and store simply returns. Each listener checks isActive
 * first, so a continuation that was already resumed or cancelled is not resumed again.
 */
package io.cloudx.sdk.internal.state

import android.content.Context
import com.google.android.gms.auth.blockstore.Blockstore
import com.google.android.gms.auth.blockstore.BlockstoreClient
import com.google.android.gms.auth.blockstore.RetrieveBytesRequest
import com.google.android.gms.auth.blockstore.StoreBytesData
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.internal.CXLogger
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * [InstallIdStore] backed by Google Play Services Block Store.
 *
 * Block Store is best-effort — on failure or cancellation, retrieves resolve to null and
 * stores complete without error.
 */
class BlockStoreInstallIdStore(context: Context) : InstallIdStore {

    private val logger: CloudXLogger = CXLogger.forComponent("InstallIdStore")
    private val client: BlockstoreClient = Blockstore.getClient(context)

    /**
     * The stored bytes are decoded with the platform default charset. A missing key and blank text
     * both come back as null, so callers see either one as no value.
     */
    override suspend fun retrieve(): String? = suspendCancellableCoroutine { cont ->
        val request = RetrieveBytesRequest.Builder()
            .setKeys(listOf("cloudx_install_id"))
            .build()
        val task = client.retrieveBytes(request)
        task.addOnSuccessListener { response ->
            val value = response.blockstoreDataMap["cloudx_install_id"]
                ?.bytes
                ?.let { String(it) }
                ?.takeIf { it.isNotBlank() }
            if (cont.isActive) cont.resume(value)
        }
        task.addOnFailureListener { e ->
            logger.w("Block Store retrieve failed", e)
            if (cont.isActive) cont.resume(null)
        }
        task.addOnCanceledListener {
            if (cont.isActive) cont.resume(null)
        }
    }

    override suspend fun store(value: String) {
        // The value is encoded with the same default charset that retrieve decodes with, and it is
        // flagged for cloud backup.
        suspendCancellableCoroutine<Unit> { cont ->
            val data = StoreBytesData.Builder()
                .setBytes(value.toByteArray())
                .setKey("cloudx_install_id")
                .setShouldBackupToCloud(true)
                .build()
            val task = client.storeBytes(data)
            task.addOnSuccessListener {
                if (cont.isActive) cont.resume(Unit)
            }
            task.addOnFailureListener { e ->
                logger.w("Block Store store failed", e)
                if (cont.isActive) cont.resume(Unit)
            }
            task.addOnCanceledListener {
                if (cont.isActive) cont.resume(Unit)
            }
        }
    }
}
