/*
 * Keeps per-install usage statistics in a Preferences store and builds GlobalStatsReport objects
 * from them. load registers this object with the session tracker and reads install time, last
 * activity, per-ad-type floors and last-viewed times into memory. It also bumps the saved session
 * count. registerFloor and registerFullscreenAdViewed update the in-memory maps and write them
 * back. create reads only the in-memory state, and on SDK events it saves a new last-activity time
 * in the background.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal class SessionStatsStore(
    clock: SystemClock2,
    private val dataStore: PreferencesStore,
    private val registry: AppSessionTracker,
    dispatcherProvider: DispatcherProvider,
) : ReportGenerator<GlobalStatsReport>,
    StatsObserver,
    AdViewTracker {
    private val clock: Clock = clock
    /**
     * SupervisorJob keeps one failed background write, launched from create or complete, from
     * cancelling the others.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatcherProvider.io)

    /**
     * Stays zero until load runs, so a report made earlier measures install age from the epoch.
     */
    private var installTime: Duration = Duration.ZERO

    /**
     * Null when no activity was ever stored; create then reports zero time since last activity.
     */
    private var lastActivity: Duration? = null

    /**
     * Null until loadFcpm runs, and while it is null registerFloor changes and writes nothing.
     */
    private var fcpmByAdType: ConcurrentHashMap<AdType, Float>? = null

    private var timeSinceLastAdViewed: ConcurrentHashMap<AdType, Duration>? = null

    private var sessionCount: Int = 0

    /**
     * Each call increments the session count again, so two calls in one session count as two
     * sessions.
     */
    suspend fun load() {
        registry += this
        loadInstallTime()
        loadLastActivity()
        loadFcpm()
        loadTimeSinceLastAdViewed()
        updateSessionCount()
    }

    private suspend fun loadInstallTime() {
        val time = readTimestamp(install)
        if (time != null) installTime = time
        else dataStore.edit { preferences ->
            // First run: store the current time as install time and keep it in memory
            val now = clock.currentTimeMillis()
            preferences[install] = now
            installTime = now.toDuration(DurationUnit.MILLISECONDS)
        }
    }

    private suspend fun loadLastActivity() {
        val time = readTimestamp(lastActivityKey)
        if (time != null) lastActivity = time
    }

    private suspend fun loadFcpm() {
        val floors: ConcurrentHashMap<AdType, Float> = ConcurrentHashMap()
        // Reads a single snapshot; if the store yields none, an empty map is still installed.
        val data = dataStore.data.firstOrNull()
        if (data != null) {
            AdType.entries.forEach { type ->
                val key = floatPreferencesKey("x3m_fcpm_${type.value}")
                data[key]?.let { floor -> floors[type] = floor }
            }
        }
        fcpmByAdType = floors
    }

    private suspend fun loadTimeSinceLastAdViewed() {
        if (!XMediatorToggles.isTimeSinceLastAdViewedEnabled) {
            timeSinceLastAdViewed = null
            return
        }

        val viewed: ConcurrentHashMap<AdType, Duration> = ConcurrentHashMap()
        val data = dataStore.data.firstOrNull()
        if (data != null) {
            AdType.entries.forEach { type ->
                val key = longPreferencesKey("x3m_tslv_${type.value}")
                data[key]?.let { millis -> viewed[type] = millis.toDuration(DurationUnit.MILLISECONDS) }
            }
        }
        timeSinceLastAdViewed = viewed
    }

    override suspend fun registerFloor(type: AdType, floorPrice: Float) {
        // putIfAbsent returns null only for a type with no floor yet, so only the first floor per
        // type is kept and written. Floors 1.5 then 2.0 for one type keep 1.5. The write rewrites
        // every cached floor, not just the new one.
        if (fcpmByAdType?.putIfAbsent(type, floorPrice) == null) {
            fcpmByAdType?.let { floors ->
                dataStore.edit { preferences ->
                    floors.forEach { (floorType, floor) ->
                        preferences[floatPreferencesKey("x3m_fcpm_${floorType.value}")] = floor
                    }
                }
            }
        }
    }

    override suspend fun registerFullscreenAdViewed(adType: AdType) {
        if (!XMediatorToggles.isTimeSinceLastAdViewedEnabled) return

        // The same millisecond value goes into memory as a Duration and into the store as a Long,
        // so a later load rebuilds the same timestamp.
        val now = clock.currentTimeMillis()
        (timeSinceLastAdViewed ?: ConcurrentHashMap<AdType, Duration>().also { timeSinceLastAdViewed = it })[adType] =
            now.toDuration(DurationUnit.MILLISECONDS)
        dataStore.edit { preferences ->
            preferences[longPreferencesKey("x3m_tslv_${adType.value}")] = now
        }
    }

    override fun create(trigger: GlobalStatsReport.Trigger): GlobalStatsReport {
        val now = clock.currentTimeMillis()
        // Install at 1,000 ms with now at 61,000 ms gives an install age of 60 s.
        val installTimeDelta = now.toDuration(DurationUnit.MILLISECONDS) - installTime
        val timeSinceLastActivity = lastActivity?.let {
            clock.currentTimeMillis().toDuration(DurationUnit.MILLISECONDS) - it
        } ?: Duration.ZERO

        val stats = KeyValueRepository(
            installTimeDelta,
            timeSinceLastActivity,
            sessionCount,
            fcpmByAdType,
            if (!XMediatorToggles.isTimeSinceLastAdViewedEnabled) {
                null
            } else {
                // Stored values are absolute view times and become ages here: viewed at 5,000 ms
                // with now at 8,000 ms gives 3 s. A missing map gives an empty map, while a
                // disabled toggle gives null.
                timeSinceLastAdViewed?.let { viewed ->
                    val nowMillis = clock.currentTimeMillis().toDuration(DurationUnit.MILLISECONDS)
                    viewed.mapValues { (_, lastViewed) -> nowMillis - lastViewed }
                } ?: emptyMap()
            },
        )
        // Only SDK events save a new last-activity time, and the write runs in the background. The
        // in-memory lastActivity read above stays unchanged until the next load.
        if (trigger == GlobalStatsReport.Trigger.SDK_EVENT) {
            scope.launch {
                dataStore.edit { preferences ->
                    preferences[lastActivityKey] = clock.currentTimeMillis()
                }
            }
        }
        return GlobalStatsReport(stats)
    }

    override fun complete() {
        scope.launch {
            // Rerunning load adds this object to the registry again and increments the session
            // count.
            load()
        }
    }

    private suspend fun updateSessionCount() {
        // A missing count starts from zero, so the first session stores 1; a stored 4 becomes 5.
        val savedSessionCount = dataStore.data.map { it[sessionCountKey] }.firstOrNull()
        if (savedSessionCount != null) sessionCount = savedSessionCount
        ++sessionCount
        dataStore.edit { preferences ->
            preferences[sessionCountKey] = sessionCount
        }
    }

    private suspend fun readTimestamp(key: Preferences.Key<Long>): Duration? {
        // Returns null when the key is absent or the store emits nothing.
        return dataStore.data.map { it[key] }.firstOrNull()?.toDuration(DurationUnit.MILLISECONDS)
    }

    companion object {
        private val install: Preferences.Key<Long> = longPreferencesKey("x3m_install_time")
        private val lastActivityKey: Preferences.Key<Long> = longPreferencesKey("x3m_last_activity_time")
        private val sessionCountKey: Preferences.Key<Int> = intPreferencesKey("x3m_session_count")
    }
}
