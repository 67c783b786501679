/*
 * Builds the four radios shown by the notification widget from a remote config entry. The
 * companion reads the NOTIF_WIDGET_ITEMS value and parses it into a schedule delay plus, for each
 * of four positions, an ordered list of sources to try. Bad input falls back to defaults and is
 * recorded in Crashlytics. loadWidgetItems then walks the positions in order, pulling from lazily
 * started per-source iterators that all positions share, skipping radios already picked and
 * filling gaps from top stations. Any failure during selection replaces the whole result with a
 * freshly loaded top-stations list.
 */
package com.garlano.ituner.usecases.playables.suggestions

import com.garlano.ituner.AppApplication
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.ituner.usecases.playables.PlayablesUseCase
import com.garlano.ituner.usecases.playables.PlayablesUseCase2
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONObject
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

class WidgetSuggestions(
    private val userContentRepository: UserDataRepository,
    private val getRemoteTopStations: PlayablesUseCase2,
    private val getRecommendedItems: PlayablesUseCase,
) {
    companion object {
        /**
         * Only a value served remotely or from in-app defaults is used. For any other value
         * source, or if asString throws, the hard-coded JSON applies, with every position set to
         * recent and a delay of -1.
         */
        fun fetchWidgetConfig(): SuggestionsRemoteData {
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            val firebaseValue = firebaseRemoteConfig.getValue("NOTIF_WIDGET_ITEMS")
            val defaultJson = """
                {
                    "schedule_delay": -1,
                    "pos_1": "recent",
                    "pos_2": "recent",
                    "pos_3": "recent",
                    "pos_4": "recent"
                }
            """.trimIndent()
            val jsonFromFirebase = firebaseValue.source.takeIf { it == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || it == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT }
                ?.let { runCatching { firebaseValue.asString() }.getOrDefault(defaultJson) }
                ?: defaultJson

            return parseConfig(jsonFromFirebase)
        }

        /**
         * Maps a comma-separated list to sources in order, ignoring case and surrounding spaces. A
         * numeric token becomes a custom playable and any unknown token becomes top stations.
         * Example: "Recent, 42, foo" gives recent, custom 42, tops; an empty string gives a single
         * tops entry.
         */
        fun parsePositions(posConfigStr: String): List<SuggestionSource> = posConfigStr.split(",")
            .takeIf { it.isNotEmpty() }
            ?.map { source ->
                source.trim()
                    .lowercase()
                    .let { sourceLowercase ->
                        when (sourceLowercase) {
                            "recent" -> SuggestionSource.RecentSource
                            "top" -> SuggestionSource.TopsSource
                            "favorite" -> SuggestionSource.FavoriteSource
                            "recommended" -> SuggestionSource.RecommendedSource
                            else -> sourceLowercase.toLongOrNull()
                                ?.let {
                                    SuggestionSource.CustomPlayable(
                                        playableId = sourceLowercase.toLong()
                                    )
                                } ?: SuggestionSource.TopsSource
                        }
                    }
            }
            ?: listOf(SuggestionSource.TopsSource)

        /**
         * Each field is read in its own catchAndRecord, so a missing or mistyped key leaves only
         * that field at its default (delay -1, position source tops) while the rest still parse.
         * The outer runCatching only catches text that is not a JSON object, in which case every
         * default remains.
         */
        fun parseConfig(json: String): SuggestionsRemoteData {
            val defaultPositionSource: List<SuggestionSource> = listOf(SuggestionSource.TopsSource)
            var scheduleDelaySeconds = -1

            var pos1: List<SuggestionSource> = defaultPositionSource
            var pos2: List<SuggestionSource> = defaultPositionSource
            var pos3: List<SuggestionSource> = defaultPositionSource
            var pos4: List<SuggestionSource> = defaultPositionSource

            runCatching {
                val jsonObject = JSONObject(json)

                catchAndRecord {
                    scheduleDelaySeconds = jsonObject.getInt("schedule_delay")
                }

                catchAndRecord {
                    pos1 = parsePositions(jsonObject.getString("pos_1"))
                }

                catchAndRecord {
                    pos2 = parsePositions(jsonObject.getString("pos_2"))
                }

                catchAndRecord {
                    pos3 = parsePositions(jsonObject.getString("pos_3"))
                }

                catchAndRecord {
                    pos4 = parsePositions(jsonObject.getString("pos_4"))
                }
            }.onFailure {
                FirebaseCrashlytics.getInstance().recordException(it)
            }

            return SuggestionsRemoteData(
                scheduleDelaySeconds = scheduleDelaySeconds,
                positions = listOf(
                    pos1,
                    pos2,
                    pos3,
                    pos4,
                ),
            )
        }

        // Runs the block and reports any failure to Crashlytics instead of propagating it
        fun catchAndRecord(block: () -> Unit) {
            try {
                block()
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * For each position, keeps the first radio from its sources that is non-null and not already
     * picked, so one radio fills two positions only through the padding step.
     */
    suspend fun loadWidgetItems(): SuggestionPositions = coroutineScope {
        val suggestionsConfig = fetchWidgetConfig()

        // Picks are kept in the order they are found. A position that yields nothing adds no
        // entry, so later picks shift to earlier indices.
        val usedRadios = mutableListOf<Radio>()
        // Matches the four positions and also caps how many items each source loads.
        val count = 4

        // LAZY means a source is only loaded when some position first asks for it. Each iterator
        // is shared by all positions, so a radio that is taken and then rejected as a duplicate is
        // still consumed.
        val topRadios = async(start = CoroutineStart.LAZY) {
            getRemoteTopStations.getContentPlaylists(count).iterator()
        }
        val recentRadios = async(start = CoroutineStart.LAZY) {
            // Non-radio entries are dropped before counting, so up to four radios remain.
            userContentRepository.recentItems.filter { it.playable is Radio }.take(count).iterator()
        }
        val favoriteRadios = async(start = CoroutineStart.LAZY) {
            userContentRepository.favoriteItems.filter { it.playable is Radio }.take(count).iterator()
        }
        val recommendedRadios = async(start = CoroutineStart.LAZY) {
            getRecommendedItems.loadRadioPlayables(count).orEmpty().iterator()
        }

        val loadRadio: (Long) -> Radio? = { playableId ->
            Radio.getById(
                AppApplication.getInstance().getDatabase(),
                playableId
            )
        }
        // Returns null once the top list is exhausted instead of throwing, which is what ends the
        // fallback loop below.
        val nextTopRadio: suspend () -> Radio? = {
            val iterator = topRadios.await()
            if (iterator.hasNext()) iterator.next() as Radio else null
        }

        runCatching {
            for (positionIndex in suggestionsConfig.positions.indices) {
                val sources = suggestionsConfig.positions[positionIndex]
                var found = false

                for (sourceIndex in sources.indices) {
                    val pickedRadio: Radio? = when (val source = sources[sourceIndex]) {
                        SuggestionSource.TopsSource -> nextTopRadio()
                        // next() on an exhausted iterator throws, as does a failed load.
                        // runCatching turns either into null so the next source is tried.
                        SuggestionSource.RecentSource -> runCatching {
                            recentRadios.await().next().playable as Radio
                        }.getOrNull()
                        SuggestionSource.FavoriteSource -> runCatching {
                            favoriteRadios.await().next().playable as Radio
                        }.getOrNull()
                        SuggestionSource.RecommendedSource -> runCatching {
                            recommendedRadios.await().next() as Radio
                        }.getOrNull()
                        is SuggestionSource.CustomPlayable -> loadRadio(source.playableId)
                    }

                    ensureActive()
                    // Radio equality decides duplicates. Example: if pos_1 and pos_2 are both
                    // recent and the recent radios are A and B, the positions get A and then B. A
                    // third recent position gets null and moves on to its next source or the top
                    // fallback.
                    if (pickedRadio == null || pickedRadio in usedRadios) {
                        continue
                    }
                    usedRadios.add(pickedRadio)
                    found = true
                    break
                }

                // No configured source gave a new radio: take the next unused top station
                if (!found) {
                    var topRadio = nextTopRadio()
                    // Skips top stations that are already used. If the list runs out, this
                    // position adds nothing.
                    while (topRadio != null && topRadio in usedRadios) {
                        topRadio = nextTopRadio()
                    }
                    if (topRadio != null) {
                        usedRadios.add(topRadio)
                    }
                }

                ensureActive()
                // Stops early once four radios are chosen.
                if (usedRadios.size >= count) {
                    break
                }
            }

            if (usedRadios.size < count) {
                FirebaseCrashlytics.getInstance().recordException(
                    RuntimeException("Not enough items for the notification (size=${usedRadios.size})")
                )
                // Pad the missing positions by repeating an already picked radio
                while (usedRadios.size < count) {
                    // If nothing was picked at all, last() throws, which sends control to the
                    // failure path and its top-stations list.
                    usedRadios.add(usedRadios.last())
                }
            }
        }.onFailure { throwable ->
            FirebaseCrashlytics.getInstance().recordException(throwable)
            // Discards partial picks so the result comes wholly from a fresh top-stations load. A
            // non-radio item there makes the cast throw out of this method.
            usedRadios.clear()
            usedRadios.addAll(getRemoteTopStations.getContentPlaylists(count).map { it as Radio })
        }

        // coroutineScope waits for all its children, and a lazy child that was never awaited stays
        // unstarted. Cancelling each source releases those jobs so the scope can complete.
        topRadios.cancel()
        recentRadios.cancel()
        favoriteRadios.cancel()
        recommendedRadios.cancel()

        // Reads indices 0 to 3, relying on the padding or the fallback list to supply four
        // entries.
        return@coroutineScope SuggestionPositions(
            scheduleDelaySeconds = suggestionsConfig.scheduleDelaySeconds,
            position1 = usedRadios[0],
            position2 = usedRadios[1],
            position3 = usedRadios[2],
            position4 = usedRadios[3],
        )
    }
}
