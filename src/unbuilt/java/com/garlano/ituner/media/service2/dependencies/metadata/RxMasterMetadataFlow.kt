/*
 * Builds one flow of MasterMetadata by polling server metadata and then falling back to
 * stream-derived metadata. The server flow is collected again every 15 seconds, mapped,
 * deduplicated and retried up to twice after a failure. When it completes, the ICY flow is
 * appended. Any error reaching catch ends the flow with an error entry tagged "MASTER_ERROR".
 */
package com.garlano.ituner.media.service2.dependencies.metadata

import com.garlano.ituner.media.player.LocalRemotePlayer
import com.garlano.ituner.utils.Clock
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

object RxMasterMetadataFlow {

    fun observeMetadata(
        player: LocalRemotePlayer,
        serverId: Long,
        countryCode: String,
        deviceToken: String,
        appCodename: String
    ): Flow<MasterMetadata> {
        val serverMetadataFlow = RxServerMetadataFlow.getFlow(
            serverId, deviceToken, appCodename
        )

        // Poll the server while it keeps returning valid metadata
        val masterVideoFlow = repeatUntil(serverMetadataFlow, 15) {
            // Polling goes on while the latest response has null metadata or isValid() is not
            // true, and a valid response stops it.
            it.metadata?.isValid() != true
        }.map { toResult(it, countryCode) }.distinctUntilChanged().retryWithDelay(2, 15)

        // This flow is only collected from onCompletion once the server flow finishes.
        val radioPlayerFlow = RxIcyMetadataFlow.getFlow(player, countryCode)

        // Once the server stops providing metadata, fall back to the stream's ICY metadata
        return masterVideoFlow
            .onCompletion { emitAll(radioPlayerFlow) }
            .catch { error ->
                emit(
                    MasterMetadata.ErrorMetadataFactory
                        .create(countryCode, Clock.now(), "MASTER_ERROR")
                )
            }
    }

    private fun repeatUntil(
        source: Flow<MasterResponse>,
        delaySeconds: Long,
        predicate: suspend (MasterResponse) -> Boolean
    ): Flow<MasterResponse> = flow {
        // Starts true, so the source is always collected at least once.
        var repeat = true
        val collectSource: suspend () -> Unit = {
            source.collect { value ->
                emit(value)
                // Only the last value of each collection decides whether to poll again, and an
                // empty collection leaves the previous value unchanged.
                repeat = predicate(value)
            }
        }
        collectSource()
        while (repeat) {
            delay(TimeUnit.SECONDS.toMillis(delaySeconds))
            collectSource()
        }
    }

    /**
     * A retry collects upstream again, so repeatUntil starts over, after a 15 second wait each
     * time.
     */
    private fun Flow<MasterMetadata>.retryWithDelay(
        times: Long,
        delaySeconds: Long
    ): Flow<MasterMetadata> = retry(times) { e ->
        delay(TimeUnit.SECONDS.toMillis(delaySeconds))
        true
    }

    /**
     * Missing metadata becomes an error entry tagged "MASTER_API_NULL" that keeps the response
     * timestamp.
     */
    private fun toResult(response: MasterResponse, countryCode: String): MasterMetadata =
        response.metadata?.run {
            MasterMetadata(
                title, artist, album, imageUrl, stationName, streamUrl,
                countryCode, response.timestamp, "MASTER_API_PARSE"
            )
        } ?: MasterMetadata.ErrorMetadataFactory.create(
            code = countryCode,
            responseTimestamp = response.timestamp,
            createdBy = "MASTER_API_NULL"
        )
}
