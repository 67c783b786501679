/*
 * Picks four radio stations for a notification from a remote-config layout of four positions, each
 * listing candidate sources tried in order. loadConfig reads the remote JSON or a built-in
 * all-recent layout, and parseConfig and parseSources turn it into a delay plus four source lists.
 * execute then walks the positions, taking the first station not already chosen. Favorite, recent,
 * top and recommended lookups start lazily, so each is fetched only when a position first needs
 * it. If selection throws, the whole result is replaced by remote top stations.
 */
package com.garlano.ituner.usecases.playables.suggestions

import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.LocalRepository
import com.garlano.ituner.usecases.playables.GetRecommendedItemsUseCase
import com.garlano.ituner.usecases.playables.GetRemoteTopStationsUseCase
import com.garlano.ituner.usecases.playables.suggestions.SuggestionConfig.SuggestionSource
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlin.collections.F
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import org.json.JSONObject

class GetNotificationSuggestionsUseCase(
    private val userContentRepository: LocalRepository,
    private val getRemoteTopStations: GetRemoteTopStationsUseCase,
    private val getRecommendedItems: GetRecommendedItemsUseCase
) {

    /**
     * The result reads indexes 0 to 3, so the list must hold four entries by then; the padding
     * loop and the catch path are what fill it.
     */
    suspend fun execute(): SuggestionResult = coroutineScope {
        val firebaseConfig = loadConfig()
        val targetCount = 4
        val resultPosts = ArrayList<Radio>()

        // LAZY means the repository is queried only on the first await; later awaits return the
        // same iterator, so each Favorite position takes the next unused favorite instead of
        // restarting.
        val favoritesFetch = async(start = CoroutineStart.LAZY) {
            F.m1(userContentRepository.getFavorites().filter { it.selectable is Radio }, targetCount).map { it.selectable as Radio }
                .iterator()
        }

        val recentFetch = async(start = CoroutineStart.LAZY) {
            F.m1(userContentRepository.getRecent().filter { it.selectable is Radio }, targetCount).map { it.selectable as Radio }
                .iterator()
        }

        val topFetch = async(start = CoroutineStart.LAZY) {
            getRemoteTopStations.getTopRadios(targetCount).iterator()
        }

        val recommendationsFetch = async(start = CoroutineStart.LAZY) {
            (getRecommendedItems.fetchItems(targetCount) ?: emptyList()).iterator()
        }

        // Top positions and the fallback below share this one iterator, so a top station handed
        // out here is not offered again.
        suspend fun nextTopStation(): Radio? =
            topFetch.await().let { if (it.hasNext()) it.next() as Radio else null }

        // Recent, Favorite and Recommended turn a failed fetch or an exhausted iterator into null
        // through runCatching, so the position moves on to its next candidate.
        suspend fun resolveSuggestion(source: SuggestionSource): Radio? = when (source) {
            is SuggestionSource.ById -> {
                Radio.queries.getById(MyApplication.getInstance().getDaoSession(), source.id)
            }
            SuggestionSource.Top -> nextTopStation()
            SuggestionSource.Recent -> runCatching { recentFetch.await().next() }.getOrNull()
            SuggestionSource.Favorite -> runCatching { favoritesFetch.await().next() }.getOrNull()
            SuggestionSource.Recommended -> runCatching { recommendationsFetch.await().next() as Radio }.getOrNull()
        }

        try {

            // Example: if pos_1 is "favorite,top" and favorites are used up, Favorite gives null,
            // then Top supplies the next top station not yet listed.
            for (position in firebaseConfig.sources) {
                var found = false
                for (radio in position) {
                    val resolvedRadio = resolveSuggestion(radio)
                    // Checked after each suspending lookup, so a cancelled caller stops before
                    // adding more.
                    ensureActive()
                    if (resolvedRadio != null) {
                        // A duplicate does not end the position; the loop tries the position's
                        // next source.
                        val isDuplicate = resultPosts.contains(resolvedRadio)
                        if (!isDuplicate) {
                            resultPosts.add(resolvedRadio)
                            found = true
                            break
                        }
                    }
                }

                // No source of this position gave a new station: use the next top station not yet listed
                if (!found) {
                    // Skips listed top stations and stops when the top iterator runs out, leaving
                    // this position unfilled.
                    var topRadio = nextTopStation()
                    while (topRadio != null && resultPosts.contains(topRadio)) {
                        topRadio = nextTopStation()
                    }
                    if (topRadio != null) {
                        resultPosts.add(topRadio)
                    }
                }

                ensureActive()
                // Each position adds at most one station, so the list never grows past four.
                if (resultPosts.size >= targetCount) {
                    break
                }
            }

            if (resultPosts.size < targetCount) {
                // The shortfall is only reported; the loop below then pads the list instead of
                // failing.
                FirebaseCrashlytics.getInstance().recordException(RuntimeException("Not enough items for the notification (size=${resultPosts.size})"))

                while (resultPosts.size < targetCount) {
                    resultPosts.add(F.J0(resultPosts))
                }
            }

        } catch (t: Throwable) {
            // Partial results are dropped for the remote top stations; this call sits outside the
            // try, so its own failure propagates.
            FirebaseCrashlytics.getInstance().recordException(t)
            resultPosts.clear()
            resultPosts.addAll(getRemoteTopStations.getTopRadios(targetCount).map { it as Radio })
        }

        // coroutineScope waits for all its children, and a LAZY child that was never started never
        // completes, so these cancels let the scope return.
        favoritesFetch.cancel()
        recentFetch.cancel()
        topFetch.cancel()
        recommendationsFetch.cancel()

        SuggestionResult(
            nextDelay = firebaseConfig.scheduleDelay,
            p1 = resultPosts[0],
            p2 = resultPosts[1],
            p3 = resultPosts[2],
            p4 = resultPosts[3]
        )
    }

    companion object {
        fun loadConfig(): SuggestionConfig {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            // Only values from the remote or default source are read; any other source, such as
            // static, uses the built-in all-recent layout.
            val configFlag = remoteConfig.getValue("NOTIF_WIDGET_ITEMS")
            val jsonPayload =
                if (configFlag.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || configFlag.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT) {
                    configFlag.runCatching { asString() }.getOrNull() ?: """
    {
        "schedule_delay": -1,
        "pos_1": "recent",
        "pos_2": "recent",
        "pos_3": "recent",
        "pos_4": "recent"
    }
""".trimIndent()
                } else {
                    """
    {
        "schedule_delay": -1,
        "pos_1": "recent",
        "pos_2": "recent",
        "pos_3": "recent",
        "pos_4": "recent"
    }
""".trimIndent()
                }

            return parseConfig(jsonPayload)
        }

        /**
         * Tokens are trimmed and lowercased; numbers become ById, and any other unknown token
         * becomes Top. Example: " Recent, 42,foo" gives Recent, ById(42), Top.
         */
        fun parseSources(raw: String): List<SuggestionSource> {
            val tokens = raw.split(",")
            if (tokens.isEmpty()) return listOf(SuggestionSource.Top)

            return tokens.map { token ->
                when (val normalised = token.trim().lowercase()) {
                    "recent" -> SuggestionSource.Recent
                    "favorite" -> SuggestionSource.Favorite
                    "recommended" -> SuggestionSource.Recommended
                    "top" -> SuggestionSource.Top
                    else -> normalised.toLongOrNull()?.let { SuggestionSource.ById(it) } ?: SuggestionSource.Top
                }
            }
        }

        /**
         * Each field goes through its own runSafely, so a missing or malformed pos_3 leaves only
         * that position at Top. Invalid JSON keeps every default, with a delay of -1.
         */
        fun parseConfig(raw: String): SuggestionConfig {
            var delay = -1
            var p1 = listOf<SuggestionSource>(SuggestionSource.Top)
            var p2 = listOf<SuggestionSource>(SuggestionSource.Top)
            var p3 = listOf<SuggestionSource>(SuggestionSource.Top)
            var p4 = listOf<SuggestionSource>(SuggestionSource.Top)

            try {
                val json = JSONObject(raw)

                runSafely { delay = json.getInt("schedule_delay") }
                runSafely { p1 = parseSources(json.getString("pos_1")) }
                runSafely { p2 = parseSources(json.getString("pos_2")) }
                runSafely { p3 = parseSources(json.getString("pos_3")) }
                runSafely { p4 = parseSources(json.getString("pos_4")) }
            } catch (t: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(t)
            }

            return SuggestionConfig(delay, listOf(p1, p2, p3, p4))
        }

        /**
         * Any exception from the block is logged and swallowed.
         */
        fun runSafely(block: () -> Unit) {
            try {
                block()
            } catch (t: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(t)
            }
        }
    }
}
