/*
 * Turns raw stream metadata strings from a player into MetadataInfo by searching the Apple song
 * API. playerMetadataFlow attaches a listener to the player while the flow is collected. It drops
 * empty and repeated strings and maps each new one through fetchAppleSong and toMetadataInfo. A
 * failed lookup yields an empty MetadataInfo instead of ending the flow.
 */
package com.garlano.ituner.media.service2.dependencies.metadata

import com.garlano.ituner.media.player.LocalRemotePlayer
import com.garlano.ituner.media.player.listeners.MetadataListener
import com.garlano.ituner.utils.AppUtils
import com.garlano.mytuner.dataprovider.api.apple.AppleSong
import com.garlano.mytuner.dataprovider.api.apple.AppleSongsAPI
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest

object PlayerMetadataSource {

    private suspend fun fetchAppleSong(
        artist: String,
        song: String
    ): AppleSong = withContext(Dispatchers.IO) {
        // A search that finds nothing gives AppleSong.EMPTY, so no null reaches the mapper.
        AppleSongsAPI.searchSong(artist, song) ?: AppleSong.EMPTY
    }

    private fun AppleSong.toMetadataInfo(
        rawMetadata: String,
        countryCode: String,
        requestDate: Date,
        debugSource: String
    ) = MetadataInfo(
        artist = artist,
        song = trackName,
        albumCoverUrl = artwork,
        rawMetadata = rawMetadata,
        itunesSongId = trackId,
        itunesPreviewStream = previewUrl,
        countryCode = countryCode,
        requestDate = requestDate,
        debugSource = debugSource
    )

    fun playerMetadataFlow(
        player: LocalRemotePlayer,
        countryCode: String
    ): Flow<MetadataInfo> = callbackFlow {

        val listener = object : MetadataListener {
            override fun onMetadata(metadata: String) {
                // trySend does not suspend; when the buffer is full, the value is dropped and the
                // player's callback is not blocked.
                trySend(metadata)
            }
        }

        player.setMetadataListener(listener)

        // Keeps the flow open until the collector cancels, then detaches the listener so the
        // player no longer holds it.
        awaitClose {
            player.setMetadataListener(null)
        }

    }
        .flowOn(Dispatchers.Default)
        .flowOn(Dispatchers.IO)
        .filter {
            // Empty strings are dropped first, then consecutive duplicates, so a track string
            // repeated in a row triggers only one lookup.
            it.isNotEmpty()
        }
        .distinctUntilChanged()
        .mapLatest { rawMetadata ->

            val requestDate = AppUtils.getCurrentDate()

            // This runs inside mapLatest, so a newer string cancels the running lookup and only
            // the latest result is emitted.
            try {
                val apple = fetchAppleSong(
                    artist = rawMetadata,
                    song = countryCode
                )

                apple.toMetadataInfo(
                    rawMetadata = rawMetadata,
                    countryCode = countryCode,
                    requestDate = requestDate,
                    debugSource = "ICY_PARSE_APPLE"
                )

            } catch (e: Throwable) {

                // The error value keeps the country code and request time, so it is incomplete but
                // can still be traced.
                MetadataInfo.empty(countryCode, requestDate, "ICY_ERROR")

            }
        }
}
