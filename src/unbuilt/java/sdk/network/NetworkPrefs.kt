package sdk.network

import android.content.Context
import sdk.network.data.remote.model.RemoteConfigurationDto

/**
 * Provides access to stored settings related to speed tests, latency tests,
 * uploads, configuration, offsets, and metadata.
 *
 * @param appContext The application context used to access preferences.
 */
internal class NetworkPrefs(appContext: Context) {

    /**
     * Taken from PrefsProvider, so every NetworkPrefs instance reads and writes the same backing
     * store.
     */
    private val prefs: CrowdDatabaseHelper = PrefsProvider.getPrefs(appContext)

    /**
     * The count is stored as a Long and narrowed with toInt(), so values above Int.MAX_VALUE wrap.
     * Reads 0 when never written.
     */
    val bgSpeedTestCountMobile: Int
        get() = PreferenceStore.getLongValue(
            prefs,
            "bg_speed_test_count_mobile",
            0
        ).toInt()

    /**
     * Reads 0 when never written, the same as the other timestamps here except last_run_time and
     * cached_offset.
     */
    val bgSpeedtestWifiFirstStart: Long
        get() = PreferenceStore.getLongValue(
            prefs,
            "bg_speedtest_wifi_first_start",
            0
        )

    val bgSpeedTestCountWifi: Int
        get() = PreferenceStore.getLongValue(
            prefs,
            "bg_speed_test_count_wifi",
            0
        ).toInt()

    val bgSpeedtestMobileFirstStart: Long
        get() = PreferenceStore.getLongValue(
            prefs,
            "bg_speedtest_mobile_first_start",
            0
        )

    val bgSpeedTestMonthStartMobile: Long
        get() = PreferenceStore.getLongValue(
            prefs,
            "bg_speed_test_month_start_mobile",
            0
        )

    val bgSpeedTestMonthStartWifi: Long
        get() = PreferenceStore.getLongValue(
            prefs,
            "bg_speed_test_month_start_wifi",
            0
        )

    //Web Browsing

    val bgWebBrowsingMobileFirstStart: Long
        get() = PreferenceStore.getLongValue(
            prefs,
            "bg_web_browsing_mobile_first_start",
            0
        )

    val bgWebBrowsingMonthStartMobile: Long
        get() = PreferenceStore.getLongValue(
            prefs,
            "bg_web_browsing_month_start_mobile",
            0
        )

    val bgWebBrowsingWifiFirstStart: Long
        get() = PreferenceStore.getLongValue(
            prefs,
            "bg_web_browsing_wifi_first_start",
            0
        )

    val bgWebBrowsingMonthStartWifi: Long
        get() = PreferenceStore.getLongValue(
            prefs,
            "bg_web_browsing_month_start_wifi",
            0
        )

    /**
     * A Long-stored count narrowed to Int, like the speed-test counts. Reads 0 when unset.
     */
    fun getBgWebBrowsingCountMobile(): Int {
        return PreferenceStore.getLongValue(prefs, "bg_web_browsing_count_mobile", 0).toInt()
    }

    fun getBgWebBrowsingCountWifi(): Int {
        return PreferenceStore.getLongValue(prefs, "bg_web_browsing_count_wifi", 0).toInt()
    }

    /**
     * Retrieves the timestamp of the last multi-latency test execution.
     */
    fun getLastMultiLatencyTestTime(): Long {
        return PreferenceStore.getLongValue(
            prefs,
            "last_multi_latency_test_time",
            0L
        )
    }

    /** Returns the timestamp of the last run, or -1 if none is stored. */
    fun getLastRunTime(): Long {
        // The default here is -1, not 0, so callers must compare against -1 to detect that no run
        // is stored.
        return PreferenceStore.getLongValue(
            prefs,
            "last_run_time",
            -1L
        )
    }


    /**
     * Retrieves the timestamp of the last executed speed test.
     */
    fun getLastSpeedtestExecutionTimestamp(): Long {
        return PreferenceStore.getLongValue(
            prefs,
            "last_speedtest_execution_timestamp",
            0L
        )
    }

    /**
     * Retrieves the timestamp of the last upload.
     */
    fun getLastUploadTime(): Long {
        return PreferenceStore.getLongValue(
            prefs,
            "last_upload_time",
            0L
        )
    }

    /**
     * Retrieves the timestamp of the last web execution.
     */
    fun getLastWebExecutionTimestamp(): Long {
        return PreferenceStore.getLongValue(
            prefs,
            "last_web_execution_timestamp",
            0L
        )
    }

    /**
     * Retrieves the cached time offset, or [Long.MIN_VALUE] if none is stored.
     */
    val cachedOffset: Long
        get() = PreferenceStore.getLongValue(
            prefs,
            "cached_offset",
            Long.MIN_VALUE
        )


    /**
     * Retrieves the timestamp of the last remote configuration fetch.
     */
    fun getRemoteConfigLastFetchTime(): Long {
        return PreferenceStore.getLongValue(
            prefs,
            "remote_config_last_fetch_time",
            0L
        )
    }

    /**
     * Returned as one raw string, unchanged; splitting it into entries is up to the caller.
     */
    fun getCaptivePortalBssidList(): String? {
        return PreferenceStore.getStringValue(
            prefs,
            "captive_portal_bssid_list",
            null
        )
    }

    /**
     * Retrieves the cached remote configuration from storage.
     *
     * @return the parsed [RemoteConfigurationDto], or null if none is cached or parsing fails.
     */
    fun getRemoteConfig(): RemoteConfigurationDto? {
        // Stored as JSON text and parsed again on every call.
        val json = PreferenceStore.getStringValue(
            prefs,
            "remote_config_json",
            null
        )
        return try {
            json?.let { JsonConverter.fromJson(it, RemoteConfigurationDto::class.java) }
        } catch (e: Exception) {
            // Malformed or incompatible JSON is treated as no cached config, so the error does not
            // reach the caller.
            null
        }
    }

    /**
     * Retrieves the current remote configuration version.
     */
    fun getRemoteConfigVersion(): Long {
        return PreferenceStore.getLongValue(
            prefs,
            "remote_config_version",
            0L
        )
    }

    /**
     * Retrieves the stored instance ID.
     */
    fun getInstanceId(): String? {
        return PreferenceStore.getStringValue(
            prefs,
            "instance_id",
            null
        )
    }

    fun setLastWebExecutionTimestamp(timestamp: Long) {
        PreferenceStore.putLongValue(
            prefs,
            "last_web_execution_timestamp",
            timestamp
        )
    }

    /**
     * This key is separate from last_speedtest_execution_timestamp; updating one leaves the other
     * unchanged.
     */
    fun setLastBackgroundSpeedTestTime(timestamp: Long) {
        PreferenceStore.putLongValue(
            prefs,
            "last_background_speed_test_time",
            timestamp
        )
    }

    /**
     * This key is separate from last_web_execution_timestamp; updating one leaves the other
     * unchanged.
     */
    fun setLastWebBrowsingTestTime(timestamp: Long) {
        PreferenceStore.putLongValue(
            prefs,
            "last_web_browsing_test_time",
            timestamp
        )
    }

    /**
     * Updates the stored timestamp representing the last multi-latency test execution.
     *
     * @param timestamp the timestamp to store.
     */
    fun setLastMultiLatencyTestTime(timestamp: Long) {
        PreferenceStore.putLongValue(
            prefs,
            "last_multi_latency_test_time",
            timestamp
        )
    }

    /**
     * Updates the stored timestamp representing the last run.
     *
     * @param timestamp the timestamp to store.
     */
    fun setLastRunTime(timestamp: Long) {
        // Writing -1 restores the state that getLastRunTime reports when nothing is stored.
        PreferenceStore.putLongValue(
            prefs,
            "last_run_time",
            timestamp
        )
    }


    /**
     * Saves the timestamp representing the last executed speed test.
     */
    fun setLastSpeedtestExecutionTimestamp(timestamp: Long) {
        PreferenceStore.putLongValue(
            prefs,
            "last_speedtest_execution_timestamp",
            timestamp
        )
    }

    /**
     * Saves the timestamp representing the last upload.
     */
    fun setLastUploadTime(timestamp: Long) {
        PreferenceStore.putLongValue(
            prefs,
            "last_upload_time",
            timestamp
        )
    }

    /**
     * Saves the cached elapsed timestamp.
     */
    fun setCachedElapsedTimestamp(timestamp: Long) {
        PreferenceStore.putLongValue(
            prefs,
            "cached_elapsed_timestamp",
            timestamp
        )
    }

    /**
     * Saves the cached time offset.
     */
    fun setCachedOffset(offset: Long) {
        // Storing Long.MIN_VALUE makes cachedOffset read as if no offset were cached.
        PreferenceStore.putLongValue(
            prefs,
            "cached_offset",
            offset
        )
    }


    /**
     * Updates the timestamp indicating when remote configuration was last fetched.
     */
    fun setRemoteConfigLastFetchTime(timestamp: Long) {
        PreferenceStore.putLongValue(
            prefs,
            "remote_config_last_fetch_time",
            timestamp
        )
    }

    fun setCaptivePortalBssidList(value: String?) {
        PreferenceStore.putStringValue(
            prefs,
            "captive_portal_bssid_list",
            value
        )
    }

    /**
     * Saves the remote configuration to preferences as a JSON string.
     *
     * @param remoteConfigDto the remote configuration to store, or null to clear.
     * A configuration that cannot be serialized clears the stored value.
     */
    fun setRemoteConfig(remoteConfigDto: RemoteConfigurationDto?) {
        val json = remoteConfigDto?.let {
            try {
                JsonConverter.toJsonString(it)
            } catch (e: Exception) {
                null
            }
        }
        // Writes even when json is null. The version lives under its own key, so
        // setRemoteConfigVersion must be called separately to keep the two in step.
        PreferenceStore.putStringValue(
            prefs,
            "remote_config_json",
            json
        )
    }

    /**
     * Saves the remote configuration version number.
     */
    fun setRemoteConfigVersion(version: Long) {
        PreferenceStore.putLongValue(
            prefs,
            "remote_config_version",
            version
        )
    }

    /**
     * Saves the synced timestamp.
     */
    fun setSyncedTimestamp(timestamp: Long) {
        PreferenceStore.putLongValue(
            prefs,
            "synced_timestamp",
            timestamp
        )
    }

    /**
     * Saves the cached timestamp.
     */
    fun setCachedTimestamp(timestamp: Long) {
        PreferenceStore.putLongValue(
            prefs,
            "cached_timestamp",
            timestamp
        )
    }

    /**
     * Stores the instance ID.
     */
    fun setInstanceIdValue(instanceId: String?) {
        // Stored apart from instance_id_timestamp, so each needs its own setter call.
        PreferenceStore.putStringValue(
            prefs,
            "instance_id",
            instanceId
        )
    }

    /**
     * Saves the instance ID timestamp.
     */
    fun setInstanceIdTimestamp(timestamp: Long) {
        PreferenceStore.putLongValue(
            prefs,
            "instance_id_timestamp",
            timestamp
        )
    }

    companion object
}
