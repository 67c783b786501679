/*
 * Records BSSIDs with a true-time detection timestamp in an insertion-ordered map. Entries older
 * than 30 days are dropped, the map is capped at 100, and after every change it is written to
 * preferences as a JSON array of bssid/detectedAtMs objects. recordBssid does its update on a
 * background coroutine, and loadFromStorage merges saved entries back. A malformed saved list
 * clears both the map and the stored value. Every map access happens under lock.
 */
package sdk.network

import android.content.Context
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps recently detected BSSIDs with their detection time and persists them in the app preferences.
 */
object WifiCache {

    private const val BSSID_KEY = "bssid"
    private const val DETECTED_AT_KEY = "detectedAtMs"
    private const val ZERO_BSSID = "02:00:00:00:00:00"
    private const val MAX_ENTRIES = 100
    private val MAX_AGE_MILLIS = TimeUnit.DAYS.toMillis(30)
    /**
     * Insertion-ordered: recording an existing BSSID again updates its time but keeps its
     * position, so trimming removes the earliest inserted key, not the oldest time.
     */
    private val cache = LinkedHashMap<String, Long>()
    private val lock = Any()
    private lateinit var appContext: Context
    private lateinit var trueTimeCollector: TrueTimeCollector
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun recordBssid(rawBssid: String?) {

        val normalized = normalizeBssid(rawBssid) ?: return

        // Null or blank input has already returned above, and the ZERO_BSSID value is never
        // stored.
        if (normalized == ZERO_BSSID) return

        scope.launch {

            val trueTime = trueTimeCollector.getTrueTime()

            val timestamp = trueTime.timestamp

            synchronized(lock) {

                cache[normalized] = timestamp

                // Expiry takes the new entry's timestamp as now; then the size cap applies and the
                // result is persisted, all inside one lock.
                evictExpired(timestamp)

                trimToLimit()

                persistCache()
            }
        }
    }

    private fun normalizeBssid(value: String?): String? {

        // Trimming and lower-casing with Locale.ROOT make the same address in different case one
        // key.
        val trimmed = value?.trim()?.lowercase(Locale.ROOT)

        return trimmed?.takeIf { it.isNotEmpty() }
    }

    private fun evictExpired(nowMillis: Long) {

        val iterator = cache.iterator()

        while (iterator.hasNext()) {

            val entry = iterator.next()

            // Only entries strictly older than 30 days go, so one exactly 30 days old stays.
            if (nowMillis - entry.value > MAX_AGE_MILLIS) {
                iterator.remove()
            }
        }
    }

    private fun persistCache() {

        try {

            val payload =
                cache.entries.fold(JSONArray()) {

                        acc: JSONArray,

                        (bssid, detectedAt) ->

                    acc.put(

                        JSONObject()

                            .put(BSSID_KEY, bssid)

                            .put(DETECTED_AT_KEY, detectedAt)
                    )
                }

            createAppPrefs(appContext).setCaptivePortalBssidList(payload.toString())

        } catch (error: Exception) {
            error.message
        }
    }

    private fun trimToLimit() {

        // With 101 entries, one pass removes the first key in iteration order.
        while (cache.size > MAX_ENTRIES) {

            val oldestKey =
                cache.entries.iterator()
                    .next()
                    .key

            cache.remove(oldestKey)
        }
    }

    suspend fun loadFromStorage() {

        try {

            val json = createAppPrefs(appContext).getCaptivePortalBssidList() ?: return

            val array = JSONArray(json)

            val nowMillis = trueTimeCollector.getTrueTime().timestamp

            synchronized(lock) {

                for (index in 0 until array.length()) {

                    val entry = array.opt(index)

                    if (entry is JSONObject) {

                        val bssid =
                            entry.optString(BSSID_KEY)
                                .takeIf { it.isBlank() == false }
                        val detectedAt =
                            entry.optLong(DETECTED_AT_KEY, -1L)

                        val normalizedBssid: String? = normalizeBssid(bssid)

                        // A saved entry must be non-blank, not ZERO_BSSID, have a positive time
                        // and be within 30 days of now. Later duplicates overwrite earlier ones,
                        // and no size trim happens here.
                        if (

                            normalizedBssid != null
                            && normalizedBssid != ZERO_BSSID
                            && detectedAt > 0L
                            && nowMillis - detectedAt <= MAX_AGE_MILLIS
                        ) {

                            cache[normalizedBssid] = detectedAt
                        }
                    }
                }
            }

        } catch (error: JSONException) {

            error.message

            // Only JSON errors reset the cache and the stored list; other exceptions propagate to
            // the caller.
            synchronized(lock) {

                cache.clear()

                createAppPrefs(appContext).setCaptivePortalBssidList(null)
            }
        }
    }
}
