/*
 * Gates the Ixdatra SDK behind ad-tracking limits, telephony support, a remote config value and a
 * monthly start counter. start must run first, because it fills the lateinit fields that
 * setConsent and onTcStringChanged read. It also registers a callback that runs applyDecision once
 * Ixdatra finishes initializing. decideStart combines fetchRemoteConfig, the Wi-Fi state and the
 * month's start count kept in shared preferences into a Noop, Stop or Start. A Start sets each
 * found adapter's disabled flag, bumps the stored count and then starts Ixdatra.
 */
package com.garlano.monedata

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.tordato.utils.tracking.TrackingConsent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ixdatra.Ixdatra
import org.json.JSONObject
import timber.log.Timber
import java.util.Calendar

object MonedataWrapper {

    private const val PREFS_NAME = "monedata_wrapper_prefs"
    private const val KEY_MONTH_ID = "month_id"
    private const val KEY_MONTHLY_STARTS = "monthly_starts_count"
    private const val REMOTE_CONFIG_KEY = "INIT_MONEDATA_SDK"

    private lateinit var application: Application
    private lateinit var assetKey: String

    fun start(application: Application, assetKey: String, sessionCount: Int, zappings: Long) {
        // The fields are assigned before any check, so a blank key also makes setConsent and
        // onTcStringChanged return early.
        this.application = application
        this.assetKey = assetKey

        if (assetKey.isBlank()) return
        // With limited ad tracking, Ixdatra is explicitly stopped rather than only left
        // uninitialized.
        if (TrackingConsent.hasLimitAdTrackingEnabled()) {
            Ixdatra.stop(application)
            return
        }

        // Without telephony, Ixdatra is never initialized and the listed background components
        // are disabled instead.
        if (!application.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            application.disableBackgroundServices()
            return
        }

        Ixdatra.initialize(application, assetKey, false)
        // The start decision runs only inside this callback, after Ixdatra reports that
        // initialization has finished.
        Ixdatra.waitForInitialization { _ ->
            Timber.d(
                "Ixdatra.isReady() = ${Ixdatra.isReady()}, " +
                    "Ixdatra.isStarted() = ${Ixdatra.isStarted()}, " +
                    "Ixdatra.isInitialized() = ${Ixdatra.isInitialized()}"
            )

            // Diagnostics have their own try, so an exception from getFoundAdapters here cannot
            // keep applyDecision from running.
            try {
                Timber.tag("MONEDATA_DEBUG").d(
                    "Ixdatra.isReady() = ${Ixdatra.isReady()}, " +
                        "Ixdatra.getFoundAdapters() = ${Ixdatra.getFoundAdapters()}"
                )
            } catch (e: Exception) {
                Timber.tag("MONEDATA_DEBUG").e(e, "Unable to read Ixdatra diagnostics")
            }
            // sessionCount and zappings are the values captured when start was called, not values
            // read when the callback fires.
            applyDecision(sessionCount, zappings)
        }
    }

    fun setConsent(granted: Boolean) {
        if (assetKey.isBlank()) return
        // Limited ad tracking takes precedence over the caller's choice: Ixdatra is stopped and
        // granted is ignored.
        if (TrackingConsent.hasLimitAdTrackingEnabled()) {
            Ixdatra.stop(application)
            return
        }
        Ixdatra.Consent.set(application, granted)
    }

    /**
     * Unlike setConsent, this never sets Ixdatra's consent; it only stops Ixdatra when ad tracking
     * is limited.
     */
    fun onTcStringChanged(tcString: String) {
        if (assetKey.isBlank()) return
        if (TrackingConsent.hasLimitAdTrackingEnabled()) {
            Ixdatra.stop(application)
        }
    }

    private fun applyDecision(sessionCount: Int, zappings: Long) {
        // Background location is switched off on every callback, before the decision and
        // regardless of it, Noop included.
        Ixdatra.enableBackgroundLocation(application, false)
        when (val decision = decideStart(sessionCount, zappings)) {
            is StartDecision.Noop -> Unit
            is StartDecision.Stop -> {
                Timber.d("Stopping Ixdatra. Reason: ${decision.reason}")
                Ixdatra.stop(application)
            }
            is StartDecision.Start -> {
                Timber.d(
                    "Starting Ixdatra. Disabled adapters from remote config: ${decision.disabledAdapters}"
                )
                // If the adapter list cannot be read, no adapter is toggled, but Ixdatra is still
                // started.
                val foundAdapters = try {
                    Ixdatra.getFoundAdapters()
                } catch (e: Exception) {
                    Timber.tag("MONEDATA_DEBUG").e(e, "Unable to read Ixdatra found adapters")
                    emptyList()
                }
                // Every found adapter is enabled or disabled according to the remote config list
                foundAdapters.forEach { adapter ->
                    try {
                        // Matching is exact string equality against the remote list; adapters
                        // absent from it are passed disabled = false rather than skipped.
                        val disabled = adapter in decision.disabledAdapters
                        Timber.tag("MONEDATA_DEBUG").d(
                            "Ixdatra.disableAdapter(adapter = $adapter, disabled = $disabled)"
                        )
                        Ixdatra.disableAdapter(application, adapter, disabled)
                    } catch (e: Exception) {
                        Timber.tag("MONEDATA_DEBUG").e(
                            e,
                            "Unable to disable Ixdatra adapter: $adapter"
                        )
                    }
                }
                // The counter is bumped before Ixdatra.start, so this start counts toward the
                // monthly limit even if starting throws afterwards.
                incrementMonthlyStarts()
                Ixdatra.start(application)
            }
        }
    }

    private fun decideStart(sessionCount: Int, zappings: Long): StartDecision {
        val config = fetchRemoteConfig() ?: run {
            Timber.d("Remote config not available from remote source")
            return StartDecision.Noop
        }
        // Loading resets the stored count when the month has changed, even if the decision ends up
        // as Stop.
        val monthlyStats = loadMonthlyStats()

        Timber.d(
            "RemoteConfig.sdkEnabled = ${config.sdkEnabled}, " +
                "RemoteConfig.startWifiOnly = ${config.startWifiOnly}, " +
                "RemoteConfig.minSessionCountToStart = ${config.minSessionCountToStart}, " +
                "RemoteConfig.maxStartsPerMonth = ${config.maxStartsPerMonth}, " +
                "RemoteConfig.maxZappingsPerMonth = ${config.maxZappingsPerMonth}, " +
                "RemoteConfig.disabledAdapters = ${config.disabledAdapters}"
        )
        Timber.d("MonthlyStats.count = ${monthlyStats.count}")

        val wifiConnected = isWifiConnected()
        val withinStartLimit = isWithinStartLimit(monthlyStats, config)
        val withinZappingsLimit = isWithinZappingLimit(zappings, config)

        // Conditions are checked in order and the first failing one names the Stop reason, e.g.
        // sdkEnabled false with no Wi-Fi reports REMOTE_CONFIG_DISABLED, not NOT_WIFI_CONNECTION.
        return when {
            config.sdkEnabled.not() -> StartDecision.Stop(StopReason.REMOTE_CONFIG_DISABLED)
            config.startWifiOnly && !wifiConnected -> StartDecision.Stop(StopReason.NOT_WIFI_CONNECTION)
            // With the default minimum of 2, a sessionCount of 1 stops with
            // WAITING_SECOND_SESSION.
            sessionCount < config.minSessionCountToStart -> StartDecision.Stop(StopReason.WAITING_SECOND_SESSION)
            !withinStartLimit -> StartDecision.Stop(StopReason.MONTHLY_START_LIMIT_REACHED)
            !withinZappingsLimit -> StartDecision.Stop(StopReason.MONTHLY_ZAPPINGS_LIMIT_REACHED)
            else -> StartDecision.Start(config.disabledAdapters)
        }
    }

    private fun fetchRemoteConfig(): MonedataRemoteConfig? {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val allValues = remoteConfig.all
        val remoteValue = remoteConfig.getValue(REMOTE_CONFIG_KEY)
        val hasRemoteValue = REMOTE_CONFIG_KEY in allValues

        // Only a value that Firebase reports as coming from the remote source counts; a default or
        // static value returns null, which decideStart turns into Noop.
        if (!hasRemoteValue || remoteValue.source != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            return null
        }

        val rawValue = remoteValue.asString()
        // A value that is not a JSON object is read as a plain on/off flag
        val json = runCatching { JSONObject(rawValue) }.getOrNull()
            ?: return MonedataRemoteConfig(
                sdkEnabled = remoteValue.asBoolean(),
                startWifiOnly = false,
                minSessionCountToStart = 2,
                maxStartsPerMonth = 0,
                maxZappingsPerMonth = 0,
                disabledAdapters = emptyList()
            )

        // A missing or non-array disabledAdapters entry gives an empty list, so every found
        // adapter is passed disabled = false.
        val disabledArray = json.optJSONArray("disabledAdapters")
        val disabledAdapters = if (disabledArray != null) {
            (0 until disabledArray.length()).map { index -> disabledArray.getString(index) }
        } else {
            emptyList()
        }

        // Missing keys fall back to defaults: sdkEnabled false, so a JSON object without it stops
        // Ixdatra; both limits 0, meaning unlimited; minimum sessions 2.
        return MonedataRemoteConfig(
            sdkEnabled = json.optBoolean("sdkEnabled", false),
            startWifiOnly = json.optBoolean("startWifiOnly", false),
            minSessionCountToStart = json.optInt("minSessionCountToStart", 2),
            maxStartsPerMonth = json.optInt("maxStartsPerMonth", 0),
            maxZappingsPerMonth = json.optInt("maxZappingsPerMonth", 0),
            disabledAdapters = disabledAdapters
        )
    }

    private fun isWifiConnected(): Boolean {
        // Any missing piece (service, active network or capabilities) counts as not on Wi-Fi; a
        // network with Wi-Fi plus other transports still returns true.
        val connectivityManager =
            application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    private fun loadMonthlyStats(): AdRequestBuilder {
        val prefs = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val currentMonthId = currentMonthId()
        // The stored month id defaults to 0, which no real id equals, so the first call stores the
        // current month with a count of 0.
        val storedMonthId = prefs.getInt(KEY_MONTH_ID, 0)
        val storedCount = prefs.getInt(KEY_MONTHLY_STARTS, 0)

        if (storedMonthId == currentMonthId) {
            return AdRequestBuilder(currentMonthId, storedCount)
        }

        prefs.edit()
            .putInt(KEY_MONTH_ID, currentMonthId)
            .putInt(KEY_MONTHLY_STARTS, 0)
            .apply()

        return AdRequestBuilder(currentMonthId, 0)
    }

    private fun incrementMonthlyStarts() {
        // Reloading first applies any month rollover since decideStart, so the first start of a
        // month is stored as 1.
        val stats = loadMonthlyStats()
        application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putInt(KEY_MONTH_ID, stats.monthId)
            .putInt(KEY_MONTHLY_STARTS, stats.count + 1)
            .apply()
    }

    private fun isWithinStartLimit(
        stats: AdRequestBuilder,
        config: MonedataRemoteConfig
    ): Boolean {
        // A limit of 0 or less disables the check; with maxStartsPerMonth 3, stored counts 0 to 2
        // allow a start and 3 blocks it.
        if (config.maxStartsPerMonth <= 0) return true
        return stats.count < config.maxStartsPerMonth
    }

    private fun isWithinZappingLimit(
        zappings: Long,
        config: MonedataRemoteConfig
    ): Boolean {
        // 0 or less means no limit; unlike the start check this one is inclusive, so with
        // maxZappingsPerMonth 100, 100 zappings pass and 101 block.
        if (config.maxZappingsPerMonth <= 0) return true
        return zappings <= config.maxZappingsPerMonth
    }

    private fun currentMonthId(): Int {
        val now = Calendar.getInstance()
        // Calendar.MONTH is zero-based, hence the +1; month index 11 of year Y gives Y * 100 + 12,
        // so ids increase month by month.
        return (now.get(Calendar.YEAR) * 100) + (now.get(Calendar.MONTH) + 1)
    }

    private fun Application.disableBackgroundServices() {
        // Each component is disabled inside its own runCatching, so a failure on one still lets
        // the other be tried; DONT_KILL_APP keeps the process running.
        listOf(
            "sdk.network.data.jobScheduler.implementation.WorkerService",
            "com.calbevan.background_service_plugin.BackgroundService"
        ).forEach { className ->
            runCatching {
                packageManager.setComponentEnabledSetting(
                    ComponentName(this, className),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                )
            }
        }
    }
}
