package com.garlano.ituner.media.service2.dependencies.metadata

import com.garlano.ituner.media.player.LocalRemotePlayer
import com.garlano.ituner.utils.AppUtils
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.retry

object MetadataRepository {
    fun fetchMetadataFlow(
        player: LocalRemotePlayer,
        radioId: Long,
        countryCode: String,
        deviceToken: String
    ): Flow<MetadataInfo> {
        // Polls every 15 s while the server has metadata for the station (or gave no answer); a
        // "no metadata available" answer completes it. Exceptions restart the whole chain, at most
        // twice, 15 s apart.
        val remote = RemoteMetadataSource.metadataFlow(radioId, deviceToken)
            .retryFlow(retryDelay = 15) { it.metadata == null || !it.metadata!!.noMetadataAvailable }
            .map { it.toMetadata(countryCode) }
            .distinctUntilChanged()
            .retryWithDelay(retryCount = 2, retryDelay = 15)

        val player = PlayerMetadataSource.playerMetadataFlow(player, countryCode)

        // The catch is downstream of onCompletion, so the player flow's errors also end in one
        // "MASTER_ERROR" item.
        return remote
            // Once the API polling is over, continue with the player's own metadata
            .onCompletion { emitAll(player) }
            .catch {
                emit(
                    MetadataInfo.empty(
                        countryCode,
                        AppUtils.getCurrentDate(),
                        "MASTER_ERROR"
                    )
                )
            }
    }

    private fun MetadataResult.toMetadata(countryCode: String): MetadataInfo {
        // A failed poll still yields an item, tagged "MASTER_API_NULL", with its request date.
        val metadata = metadata ?: return MetadataInfo.empty(countryCode, requestDate, "MASTER_API_NULL")
        return MetadataInfo(
            metadata.artistName,
            metadata.trackName,
            metadata.artworkUrlLarge,
            metadata.metadata,
            metadata.itunesSongId,
            metadata.previewUrl,
            countryCode,
            requestDate, "MASTER_API_PARSE"
        )
    }

    /**
     * Emits everything the upstream emits and collects it again every [retryDelay] seconds
     * for as long as [retryIf] holds for the last emitted item.
     */
    private fun Flow<MetadataResult>.retryFlow(
        retryDelay: Long,
        retryIf: suspend (MetadataResult) -> Boolean,
    ): Flow<MetadataResult> = flow {
        // The first pass runs without delay. If the upstream emits nothing, shouldRetry stays true
        // and collection repeats forever.
        var shouldRetry = true
        collect {
            emit(it)
            shouldRetry = retryIf(it)
        }
        while (shouldRetry) {
            // For example, 15 becomes 15000 ms.
            delay(TimeUnit.SECONDS.toMillis(retryDelay))
            collect {
                emit(it)
                shouldRetry = retryIf(it)
            }
        }
    }

    /**
     * Retries the upstream up to [retryCount] times on failure, waiting [retryDelay] seconds before each retry.
     */
    private fun <T> Flow<T>.retryWithDelay(
        retryCount: Long,
        retryDelay: Long,
    ): Flow<T> = retry(retries = retryCount) {
        // Every exception is retried. After retryCount retries, the next one propagates.
        delay(TimeUnit.SECONDS.toMillis(retryDelay))
        true
    }
}
