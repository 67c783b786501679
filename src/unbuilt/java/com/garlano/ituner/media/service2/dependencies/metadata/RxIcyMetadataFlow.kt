/*
 * Turns raw ICY metadata strings from a player's listener into a flow of MasterMetadata by looking
 * each non-empty string up through AppleSongsAPI for the given country. Collecting the flow
 * registers the listener, and cancelling it unregisters the listener. A failed lookup or build
 * yields a MasterMetadata whose source is "ICY_ERROR".
 */
package com.garlano.ituner.media.service2.dependencies.metadata

import com.garlano.ituner.media.player.LocalRemotePlayer
import com.garlano.ituner.media.player.listeners.MetadataListener
import com.garlano.ituner.utils.Clock
import com.garlano.mytuner.dataprovider.api.apple.AppleSongResult
import com.garlano.mytuner.dataprovider.api.apple.AppleSongsAPI
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.withContext

object RxIcyMetadataFlow {

    fun getFlow(
        player: LocalRemotePlayer,
        countryCode: String
    ): Flow<MasterMetadata> {

        // The nearest flowOn runs this block on Dispatchers.Main, and awaitClose keeps the channel
        // open until the collector cancels, then clears the listener by passing null.
        val icyMetadataFlow = callbackFlow<String> {

            player.setMetadataListener(object : MetadataListener {
                override fun onMetadata(metadata: String) {
                    // trySend never suspends, so if the channel cannot take the string it is
                    // dropped and the result is ignored.
                    trySend(metadata).isSuccess
                }
            })

            awaitClose {
                player.setMetadataListener(null)
            }
        }
            .flowOn(Dispatchers.Main)
            .flowOn(Dispatchers.IO)


        // With mapLatest, a new string arriving during a slow lookup cancels that lookup, so only
        // the newest string is resolved.
        return icyMetadataFlow
            .filter { it.isNotEmpty() }
            .mapLatest { raw ->

                val now = Clock.now()

                // A thrown lookup exits early with an error record holding only country, date and
                // source.
                val apple = try {
                    getAppleMetadataFromApi(raw, countryCode)
                } catch (t: Throwable) {
                    // Apple lookup failed
                    return@mapLatest MasterMetadata.create(
                        iTunesCountry = countryCode,
                        date = now,
                        source = "ICY_ERROR"
                    )
                }

                try {
                    buildMetadata(apple, raw, countryCode, now, source = "ICY_PARSE_APPLE")
                } catch (t: Throwable) {
                    // Building the metadata failed
                    MasterMetadata.create(
                        iTunesCountry = countryCode,
                        date = now,
                        source = "ICY_ERROR"
                    )
                }
            }
    }

    private suspend fun getAppleMetadataFromApi(
        raw: String,
        country: String
    ): AppleSongResult {
        return withContext(Dispatchers.IO) {
            // A null search result becomes AppleSongResult.EMPTY, so buildMetadata always gets a
            // value.
            AppleSongsAPI.searchSong(raw, country) ?: AppleSongResult.EMPTY
        }
    }

    private fun buildMetadata(
        apple: AppleSongResult,
        raw: String,
        country: String,
        now: Date,
        source: String
    ): MasterMetadata {
        // Song fields come from the Apple result, while raw, country, date and source come from
        // the caller.
        return MasterMetadata(
            song = apple.title,
            artist = apple.artist,
            album = apple.album,
            raw = raw,
            coverUrl = apple.artwork,
            trackId = apple.id,
            country = country,
            date = now,
            source = source
        )
    }

}
