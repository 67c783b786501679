/*
 * Decides whether the Speedchecker SDK may run and turns its manifest components on or off to
 * match. evaluateStart combines the Firebase remote config, a monthly start counter kept in
 * SharedPreferences, the device manufacturer and the Wi-Fi state into a verdict. startWithActivity
 * then either enables components, counts the start and arms a session timer, or disables
 * components and cancels workers. The running flag and the pending timeout job live in one state
 * value, replaced by copy on every change.
 */
package com.tordato.speedchecker.wrapper

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.work.WorkManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.speedchecker.android.sdk.SpeedcheckerSDK
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import timber.log.Timber

object SpeedcheckerWrapper {

    /**
     * Replaced as a whole via copy. stopSessionJob holds at most one pending timeout, because
     * scheduling always cancels the previous one first.
     */
    private var state = WrapperState(
        isSdkRunning = false,
        stopSessionJob = null
    )

    fun isMonthlyStartAllowed(
        monthlyCounters: MonthlyCounters,
        remoteConfig: RemoteConfig2
    ): Boolean {
        // A limit of zero or below means unlimited. With a limit of 3, counts 0 to 2 are allowed
        // and 3 is refused.
        val limit = remoteConfig.maxStartsPerMonth
        if (limit <= 0) return true
        return monthlyCounters.startsCount < limit
    }

    /**
     * Останавливает все копии воркеров, используя WorkManager API.
     */
    fun cancelWorkers(context: Context) {
        // Cancels work under each tag in WorkerNames.workerNames, and any failure is ignored.
        try {
            val workManager = WorkManager.getInstance(context)

            WorkerNames.workerNames.forEach { tag ->
                workManager.cancelAllWorkByTag(tag)
            }

        } catch (t: Throwable) { }
    }


    fun currentMonthId(): Int {
        // Packs year and month into one sortable int as year * 100 + month. Calendar.MONTH is
        // zero-based, so zero-based month 3 becomes 4 and the value ends in 04.
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        return year * 100 + month
    }


    /**
     * Only components that are explicitly disabled are reset to their manifest default, without
     * killing the app. A failing entry is skipped, and the SDK is initialised afterwards.
     */
    fun enableComponents(context: Context) {
        val MANIFEST_COMPONENTS = getComponentClassNames()


        for (className in MANIFEST_COMPONENTS) {
            try {
                val componentName = ComponentName(context, className)
                val currentSetting = context.packageManager.getComponentEnabledSetting(componentName)

                if (currentSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    context.packageManager.setComponentEnabledSetting(
                        componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                        PackageManager.DONT_KILL_APP
                    )
                }
            } catch (e: Throwable) {
            }
        }

        SpeedcheckerSDK.init(context)
    }

    /**
     * Unlike enableComponents, this disables every listed component without checking its current
     * setting, then cancels the tagged workers.
     */
    fun disableComponents(context: Context) {
        val MANIFEST_COMPONENTS = getComponentClassNames()


        for (className in MANIFEST_COMPONENTS) {
            try {
                val componentName = ComponentName(context, className)
                context.packageManager.setComponentEnabledSetting(
                    componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                )
            } catch (t: Throwable) {
            }
        }

        cancelWorkers(context)
    }


    /**
     * Only the blocking paths act here: a blocked manufacturer or a disabled remote config
     * disables the components and returns.
     */
    suspend fun startSession(context: Context) {


        if (isBlockedManufacturer()) {
            disableComponents(context)
            return
        }

        val remoteConfig: RemoteConfig2 = withContext(Dispatchers.IO) {
            loadRemoteConfig()
        }

        if (!remoteConfig.sdkEnabled) {
            disableComponents(context)
            return
        }

    }

    suspend fun startWithActivity(
        activity: AppCompatActivity,
        sessionsCountInDatabase: Int,
        zappingsCountInDatabase: Long
    ) {
        // Evaluation reads preferences and remote config, so it runs on the IO dispatcher. The
        // verdict is then applied back in the caller's context.
        val evaluation = withContext(Dispatchers.IO) {
            evaluateStart(activity.applicationContext, sessionsCountInDatabase, zappingsCountInDatabase)
        }

        when (val verdict = evaluation.verdict) {
            is StartVerdict.BlockedVerdict -> {
                Timber.i("DEBUG [REQUIRES ACTIVITY] BlockedVerdict=${verdict.reason} sessionsCountInDatabase=$sessionsCountInDatabase")
                // The pending timer is cancelled so that no stale timeout remains after a blocked
                // start.
                state = state.copy(isSdkRunning = false)

                cancelSessionTimeout()
                disableComponents(activity)
            }

            is StartVerdict.AllowedVerdict -> {
                Timber.i("DEBUG [REQUIRES ACTIVITY] AllowedVerdict")
                state = state.copy(isSdkRunning = true)
                // Every allowed call counts one more monthly start and restarts the session timer,
                // even if the SDK is already running.
                enableComponents(activity)

                saveMonthlyStart(activity.applicationContext)

                scheduleSessionTimeout(activity, verdict.maxMinutesPerSession)
            }
        }
    }

    fun isZappingAllowed(
        zappingsCountInDatabase: Long,
        remoteConfig: RemoteConfig2
    ): Boolean {
        // Unlike the start limit, this check is inclusive. With a limit of 50, 50 zappings still
        // pass and 51 are refused. A limit of zero or below means unlimited.
        val limit = remoteConfig.maxZappingsPerMonth
        if (limit <= 0) return true
        return zappingsCountInDatabase <= limit
    }

    fun evaluateStart(
        context: Context,
        sessionsCountInDatabase: Int,
        zappingsCountInDatabase: Long
    ): EvaluationResult {
        // loadMonthlyCounters writes a reset to preferences when the month has changed, so
        // evaluation can modify stored state.
        val remoteConfig = loadRemoteConfig()
        val monthlyCounters = loadMonthlyCounters(context)
        val blockedManufacturer = isBlockedManufacturer()
        val wifiConnected = isWifiConnected(context)

        Timber.i("""[DEBUG] SpeedcheckerWrapper.evaluateStart(
            remoteConfig.sdkEnabled=${remoteConfig.sdkEnabled},
            remoteConfig.startWifiOnly=${remoteConfig.startWifiOnly},
            remoteConfig.minSessionCountToStart=${remoteConfig.minSessionCountToStart},
            remoteConfig.maxStartsPerMonth=${remoteConfig.maxStartsPerMonth},
            remoteConfig.maxMinutesPerSession=${remoteConfig.maxMinutesPerSession},
            remoteConfig.maxZappingsPerMonth=${remoteConfig.maxZappingsPerMonth},
            sessionsCountInDatabase=${sessionsCountInDatabase},
            monthlyCounters.startsCount=${monthlyCounters.startsCount},
        )""".trimIndent())

        val monthlyStartAllowed = isMonthlyStartAllowed(monthlyCounters, remoteConfig)
        val zappingAllowed = isZappingAllowed(zappingsCountInDatabase, remoteConfig)

        // The checks run in a fixed order and the first match wins, so a blocked manufacturer is
        // reported even when remote config also disables the SDK. For example, with sdkEnabled
        // true, Wi-Fi-only off, minSessionCountToStart 2 and 1 stored session, the verdict is
        // WAITING_SECOND_SESSION before either monthly limit is checked.
        val verdict = when {
            blockedManufacturer -> {
                StartVerdict.BlockedVerdict(BlockReason.BLOCKED_MANUFACTURER)
            }

            remoteConfig.sdkEnabled.not() -> {
                StartVerdict.BlockedVerdict(BlockReason.REMOTE_CONFIG_DISABLED)
            }

            remoteConfig.startWifiOnly && wifiConnected.not() -> {
                StartVerdict.BlockedVerdict(BlockReason.NOT_WIFI_CONNECTION)
            }

            sessionsCountInDatabase < remoteConfig.minSessionCountToStart -> {
                StartVerdict.BlockedVerdict(BlockReason.WAITING_SECOND_SESSION)
            }

            monthlyStartAllowed.not() -> {
                StartVerdict.BlockedVerdict(BlockReason.MONTHLY_START_LIMIT_REACHED)
            }

            zappingAllowed.not() -> {
                StartVerdict.BlockedVerdict(BlockReason.MONTHLY_ZAPPINGS_LIMIT_REACHED)
            }

            else -> {
                StartVerdict.AllowedVerdict(
                    maxMinutesPerSession = remoteConfig.maxMinutesPerSession
                )
            }
        }

            return EvaluationResult(
                verdict = verdict
            )

    }

    /**
     * Fully qualified SDK manifest components toggled by enableComponents and disableComponents. A
     * name that does not match a declared component makes its call throw, and that entry is
     * skipped.
     */
    fun getComponentClassNames(): List<String> = listOf(
        "com.speedchecker.android.sdk.Services.PassiveMeasurementsService",
        "com.speedchecker.android.sdk.BroadcastReceivers.GeofenceBroadcastReceiver",
        "com.speedchecker.android.sdk.Workers.AlarmReceiver",
        "com.speedchecker.android.sdk.BroadcastReceivers.BootReceiver",
        "com.speedchecker.android.sdk.BroadcastReceivers.UpdateReceiver",
    )

    fun isBlockedManufacturer(): Boolean {
        return WorkerNames.honorNames.any { it.equals(Build.MANUFACTURER, ignoreCase = true)}
    }

    fun isWifiConnected(context: Context): Boolean {
        // A missing service, active network or capabilities counts as not on Wi-Fi. Only the
        // active network's transport is checked.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    fun loadMonthlyCounters(context: Context): MonthlyCounters {
        // A stored month of 0 (nothing saved yet) or any other month resets the count to zero and
        // saves the current month asynchronously via apply.
        val prefs = context.getSharedPreferences("speedchecker_wrapper_prefs", Context.MODE_PRIVATE)
        val currentMonthId = currentMonthId()

        val storedMonthId = prefs.getInt("month_id", 0)
        val storedStartsCount = prefs.getInt("monthly_starts_count", 0)

        if (storedMonthId != currentMonthId) {

            prefs.edit()
                .putInt("month_id", currentMonthId)
                .putInt("monthly_starts_count", 0)
                .apply()

            return MonthlyCounters(
                monthId = currentMonthId,
                startsCount = 0
            )
        }

        return MonthlyCounters(
            monthId = currentMonthId,
            startsCount = storedStartsCount
        )
    }

    fun saveMonthlyStart(context: Context) {
        // Loading first applies any month rollover before incrementing. A count of 2 in the
        // current month becomes 3, and a stale month becomes 1.
        val monthlyCounters = loadMonthlyCounters(context)

        context.getSharedPreferences("speedchecker_wrapper_prefs", Context.MODE_PRIVATE)
            .edit()
            .putInt("month_id", monthlyCounters.monthId)
            .putInt("monthly_starts_count", monthlyCounters.startsCount + 1)
            .apply()
    }

    fun loadRemoteConfig(): RemoteConfig2 {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val all = firebaseRemoteConfig.all
        val key = "INIT_SPEEDCHECKER_SDK_2"
        val rawValue = firebaseRemoteConfig.getValue(key)
        // The value is used only when it came from the fetched remote source. Default or static
        // values fall through to the all-off config with sdkEnabled false.
        if (all.containsKey(key) && rawValue.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            val raw = rawValue.asString()
            val json: JSONObject? = try {
                JSONObject(raw)
            } catch (t: Throwable) {
                null
            }
            // A JSON object gives each field its own fallback. A missing minSessionCountToStart
            // becomes 2, and missing limits and session minutes become 0, which the checks treat
            // as no limit.
            if (json != null) {
                return RemoteConfig2(
                    sdkEnabled = json.optBoolean("sdkEnabled", false),
                    startWifiOnly = json.optBoolean("startWifiOnly", false),
                    minSessionCountToStart = json.optInt("minSessionCountToStart", 2),
                    maxStartsPerMonth = json.optInt("maxStartsPerMonth", 0),
                    maxMinutesPerSession = json.optInt("maxMinutesPerSession", 0),
                    maxZappingsPerMonth = json.optInt("maxZappingsPerMonth", 0),
                )
            } else {
                // A value that is not JSON is read as a plain boolean switch, and every other
                // setting keeps its default.
                return RemoteConfig2(
                    sdkEnabled = rawValue.asBoolean(),
                    startWifiOnly = false,
                    minSessionCountToStart = 2,
                    maxStartsPerMonth = 0,
                    maxMinutesPerSession = 0,
                    maxZappingsPerMonth = 0,
                )
            }
        } else {
            return RemoteConfig2(
                sdkEnabled = false,
                startWifiOnly = false,
                minSessionCountToStart = 2,
                maxStartsPerMonth = 0,
                maxMinutesPerSession = 0,
                maxZappingsPerMonth = 0,
            )
        }
    }

    private fun scheduleSessionTimeout(activity: AppCompatActivity, maxMinutesPerSession: Int) {
        cancelSessionTimeout()

        // Cancelling first keeps at most one timeout pending. Zero or negative minutes leaves the
        // session without a time limit.
        if (maxMinutesPerSession <= 0) return

        val job = CoroutineScope(Dispatchers.Main.immediate).launch {
            // For example, 15 minutes delays 900000 ms. The job runs in its own main-dispatcher
            // scope, not the activity's, so cancelSessionTimeout is what stops it.
            delay(maxMinutesPerSession * 60_000L)
            Timber.i("""DEBUG BlockedVerdict=${BlockReason.SESSION_TIMEOUT_REACHED}""")
            // On expiry the job removes itself from state and then disables the components.
            state = state.copy(isSdkRunning = false, stopSessionJob = null)
            disableComponents(activity)
        }

        state = state.copy(stopSessionJob = job)
    }

    private fun cancelSessionTimeout() {
        state.stopSessionJob?.cancel()
        state = state.copy(stopSessionJob = null)
    }
}
