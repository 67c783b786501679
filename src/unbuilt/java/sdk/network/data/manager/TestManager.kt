/*
 * Runs three kinds of background network measurement (a speed test, a multi-latency test and a web
 * browsing test), each through a chain of gates where the first failing gate records its reason
 * and stops the run. The speed and web browsing tests share the same pattern: connectivity must be
 * mobile or Wi-Fi, the common location, time and screen checks must pass, and then a monthly quota
 * is applied from per-network counters in NetworkPrefs. The multi-latency test is gated by a
 * minimum interval instead of a quota and saves its sample to the database. Every path reports
 * exactly one outcome through logExecution, and counters, last-run times and first-start
 * timestamps are only written after a successful run.
 */
package sdk.network.data.manager

import android.content.Context

import androidx.annotation.Keep

import sdk.data.MultiLatencyTestSample
import sdk.data.enums.MeasurementType
import sdk.data.enums.TestOrigin
import sdk.data.enums.Trusted
import sdk.data.model.ConnectivityInfo
import sdk.data.model.ConnectivityType
import sdk.data.model.network.NetworkInfo
import sdk.data.model.stats.TestExecutionResult
import sdk.data.model.test.MultiLatencyTestResult
import sdk.data.model.test.ThroughputStatus
import sdk.data.model.time.TrueTime
import sdk.network.DauThrottleState
import sdk.network.DeviceStateReader
import sdk.network.IdentityManager
import sdk.network.IpMasking
import sdk.network.NetworkInfoFetcher
import sdk.network.NetworkPrefs
import sdk.network.PermissionsReader
import sdk.network.PreferenceStore
import sdk.network.QuotaBalancer
import sdk.network.CrowdDatabaseHelper
import sdk.network.SystemInfoCollector
import sdk.network.TestResultRecorder
import sdk.network.VpnDetector
import sdk.network.createMultiLatencyTestEngine
import sdk.network.createSpeedTestEngine
import sdk.network.createWebBrowsingChecker
import sdk.network.data.remote.config.RemoteConfig
import sdk.network.data.remote.model.PrivacyConfig
import sdk.network.data.remote.speedtest.SpeedTestConfig

/**
 * Kept from shrinking so it can be reached by name; all state lives in the injected collectors and
 * in NetworkPrefs, not in this instance.
 */
@Keep
class TestManager(
    private val appContext: Context,
    private val p3SharedPrefs: NetworkPrefs,
    private val collectionManager: CollectionManager,
    private val identityManager: IdentityManager,
    private val dbHelper: CrowdDatabaseHelper,
    private val usageCollector: DeviceStateReader,
    private val permissionCollector: PermissionsReader,
    private val systemInfoCollector: SystemInfoCollector,
    private val statsCollector: TestResultRecorder
) {
    private val TAG = "TestManager"
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private val ONE_DAY_MS = 24 * 60 * 60 * 1000L
    /**
     * One quota cycle: 30 × 86,400,000 = 2,592,000,000 ms. It also sets how far in the future a
     * stored first-start timestamp may lie before it is overwritten.
     */
    private val THIRTY_DAYS_MS = 30 * 24 * 60 * 60 * 1000L

    /**
     * Checks run in a fixed order, and the first failure logs its own result and returns false.
     * testType is only used for logging and measurementType selects the screen-off rule; every
     * caller passes the same value for both.
     */
    private fun checkCommonPreExecutionConstraints(
        testType: MeasurementType,
        trueTime: TrueTime,
        measurementType: MeasurementType,
        isScreenInteractive: Boolean?
    ): Boolean {
        // VPN state is checked before anything else, so a VPN run is reported as VPN_ACTIVE even
        // when the time or location would also fail.
        if (VpnDetector.isVpnActive(appContext)) {
            logExecution(testType, trueTime, TestExecutionResult.VPN_ACTIVE)
            return false
        }

        val currentTimestamp = trueTime.timestamp
        // A run is refused whenever the clock source is marked NOT_TRUSTED.
        if (trueTime.trusted == Trusted.NOT_TRUSTED) {
            logExecution(testType, trueTime, TestExecutionResult.SKIPPED_NOT_TRUSTED)
            return false
        }

        val locationSnapshot = collectionManager.locationCollector.getLocationSnapshot()
        // Without any location snapshot, none of the location rules below can be applied, so the
        // run is skipped.
        if (locationSnapshot == null) {
            logExecution(testType, trueTime, TestExecutionResult.SKIPPED_NO_LOCATION)
            return false
        }

        val locationAgeMs = locationSnapshot.ageMillis
        val isMockLocation = locationSnapshot.isMock
        val accuracyMeters = locationSnapshot.accuracy

        // Only an explicit true rejects the run; a null mock flag passes.
        if (isMockLocation == true) {
            logExecution(testType, trueTime, TestExecutionResult.SKIPPED_MOCK_LOCATION)
            return false
        }

        val locationConfig = RemoteConfig.getConfig()?.locationConfig
        // The defaults apply when the config, its location section or the field is missing. With
        // the 5000 ms default, a fix that is 6000 ms old is skipped.
        val maxLocationAge = locationConfig?.maxLocationAgeMs ?: 5000L
        val maxAccuracy = locationConfig?.maxAccuracyMeters ?: 100f

        if (locationAgeMs > maxLocationAge) {
            logExecution(testType, trueTime, TestExecutionResult.SKIPPED_LOCATION_MAX_AGE)
            return false
        }

        // A missing accuracy is treated like an insufficient one
        if (accuracyMeters == null || accuracyMeters > maxAccuracy) {
            logExecution(testType, trueTime, TestExecutionResult.SKIPPED_LOCATION_MAX_ACCURACY)
            return false
        }

        // Only a known-off screen applies these rules; null (unknown) passes. Speed and web tests
        // never run with the screen off, while the multi-latency test may still run if the mobile
        // snapshot is recent enough.
        if (isScreenInteractive == false) {
            if (measurementType == MeasurementType.SPEED_TEST || measurementType == MeasurementType.WEB_BROWSING) {
                logExecution(testType, trueTime, TestExecutionResult.SKIPPED_SCREEN_OFF)
                return false
            } else if (measurementType == MeasurementType.MULTI_LATENCY_TEST) {
                // An unknown snapshot age becomes Long.MAX_VALUE, so it always counts as older
                // than any non-negative limit.
                val mobileAgeMs = collectionManager.mobileCollector.getMobileSnapshot().ageMillis ?: Long.MAX_VALUE
                val maxScreenOffAge = RemoteConfig.getConfig()?.sharedConfig?.maxScreenOffAge ?: 600000L

                // Skips when 0 ≤ maxScreenOffAge < mobileAgeMs. With the 600,000 ms default, an
                // age of 700,000 skips and an age of 600,000 runs. A negative limit never skips.
                if (maxScreenOffAge in 0..<mobileAgeMs) {
                    logExecution(testType, trueTime, TestExecutionResult.SKIPPED_SCREEN_OFF)
                    return false
                }
            }
        }

        return true
    }

    /**
     * This is the single reporting point, so every skip, failure and success passes through the
     * result recorder.
     */
    private fun logExecution(
        testType: MeasurementType,
        time: TrueTime,
        result: TestExecutionResult
    ) {
        statsCollector.recordTestResult(testType, time, result)
    }

    /**
     * Collects device, identity and network state when the result is saved, not when the test
     * started. Any exception is swallowed, so the caller still updates the last-run time and logs
     * SUCCESS even if nothing was saved.
     */
    private fun persistMultiLatencyTestResult(
        result: MultiLatencyTestResult,
        time: TrueTime,
        ispNetworkInfo: NetworkInfo?,
        isScreenInteractive: Boolean?
    ) {
        try {
            val standbyBucket = usageCollector.getStandbyBucket()
            val participantId = identityManager.getInstanceId()
            val requestedPermissions = permissionCollector.getRequestedPermissions()
            val appPackageName = systemInfoCollector.getGeneralInfo().appPackageName

            val mobileSnapshot = collectionManager.mobileCollector.getMobileSnapshot()
            val wifiSnapshot = collectionManager.wiFiCollector.getWiFiSnapshot()
            val connectivityType = collectionManager.connectivityCollector.getCurrentConnectivityInfo().type
            val locationSnapshot = collectionManager.locationCollector.getLocationSnapshot()

            val sample = MultiLatencyTestSample(
                timestamp = time,
                participantId = participantId,
                standbyBucket = standbyBucket,
                requestedPermissions = requestedPermissions,
                isScreenInteractive = isScreenInteractive,
                mobileSnapshot = mobileSnapshot,
                wifiSnapshot = wifiSnapshot,
                activeConnectivityType = connectivityType,
                locationSnapshot = locationSnapshot,
                multiLatencyTestResult = result,
                ispNetworkInfo = ispNetworkInfo,
                appPackageName = appPackageName
            )
            dbHelper.saveMeasurement(MeasurementType.MULTI_LATENCY_TEST, sample)
        } catch (e: Exception) {
            // persistence failures are ignored
        }
    }

    /**
     * Decides whether a quota-limited test may start. A limit of 0 or less is reported as
     * SKIPPED_NO_CONFIG. Exhaustion is checked before the cycle, so reaching the maximum blocks
     * the run before any cycle reset is considered. This method never increments the count;
     * callers do that after a successful run.
     */
    private fun shouldExecuteBasedOnQuota(
        maxExecutions: Int,
        currentCount: Int,
        lastStart: Long,
        startSetter: (Long) -> Unit,
        countSetter: (Int) -> Unit,
        time: TrueTime,
        testType: MeasurementType,
        firsRun: Long
    ): Boolean {
        val currentTimestamp = time.timestamp

        if (maxExecutions <= 0) {
            statsCollector.recordTestResult(testType, time, TestExecutionResult.SKIPPED_NO_CONFIG)
            return false
        }
        if (currentCount >= maxExecutions) {
            val msg = "Quota exhausted ($currentCount/$maxExecutions)."
            logExecution(testType, time, TestExecutionResult.SKIPPED_QUOTA)
            return false
        }

        // A zero lastStart means no cycle has started yet. With lastStart = T, a call at T + 29
        // days is in the same cycle, and one at T + 30 days starts a new one.
        val isSameCycle = (lastStart != 0L && currentTimestamp - lastStart < THIRTY_DAYS_MS)

        if (isSameCycle) {
            // Within a cycle, the balancer built from now, the maximum and the first-run time
            // makes the decision. availableQuota only feeds the diagnostic text.
            val monthly = QuotaBalancer(currentTimestamp, maxExecutions, firsRun)
            val shouldExecute = monthly.shouldExecute(currentCount)
            val availableQuote = monthly.availableQuota(currentCount)
            if (shouldExecute) {
                return true
            } else {
                val msg =
                    "Skipping to balance execution rate (maxExecution: $maxExecutions, currentCount: $currentCount, availableQuote:$availableQuote, shouldExecute: $shouldExecute, firstRun:$firsRun, currentTimestamp: $currentTimestamp)."
                logExecution(testType, time, TestExecutionResult.SKIPPED_QUOTA)
                return false
            }
        }

        // On a new cycle the start is moved to now and the counter is reset before returning true,
        // which is why callers read the count again afterwards.
        startSetter(currentTimestamp)
        countSetter(0)
        return true
    }

    /**
     * The first-start value is written when it is unset (0) or lies more than 30 days after now.
     * For example, a stored value of now + 31 days is replaced with now, while a value already in
     * the past is kept.
     */
    private fun updateFirstRun(p3SharedPrefs: NetworkPrefs, isMobile: Boolean, trueTime: TrueTime) {
        if (isMobile) {
            if (PreferenceStore.readLong(p3SharedPrefs.prefs, "bg_speedtest_mobile_first_start", 0L) == 0L || PreferenceStore.readLong(
                    p3SharedPrefs.prefs, "bg_speedtest_mobile_first_start", 0L
                ) - THIRTY_DAYS_MS > trueTime.timestamp
            ) {
                PreferenceStore.writeLong(p3SharedPrefs.prefs, "bg_speedtest_mobile_first_start", trueTime.timestamp)
            }
        } else {
            if (PreferenceStore.readLong(p3SharedPrefs.prefs, "bg_speedtest_wifi_first_start", 0L) == 0L || PreferenceStore.readLong(
                    p3SharedPrefs.prefs, "bg_speedtest_wifi_first_start", 0L
                ) - THIRTY_DAYS_MS > trueTime.timestamp
            ) {
                PreferenceStore.writeLong(p3SharedPrefs.prefs, "bg_speedtest_wifi_first_start", trueTime.timestamp)
            }
        }
    }

    /**
     * Same rule as updateFirstRun, applied to the web browsing keys and to the field prefs instead
     * of a parameter.
     */
    private fun updateWebBrowsingFirstRun(isMobile: Boolean, trueTime: TrueTime) {
        if (isMobile) {
            if (PreferenceStore.readLong(p3SharedPrefs.prefs, "bg_web_browsing_mobile_first_start", 0L) == 0L || PreferenceStore.readLong(
                    p3SharedPrefs.prefs, "bg_web_browsing_mobile_first_start", 0L
                ) - THIRTY_DAYS_MS > trueTime.timestamp
            ) {
                PreferenceStore.writeLong(p3SharedPrefs.prefs, "bg_web_browsing_mobile_first_start", trueTime.timestamp)
            }
        } else {
            if (PreferenceStore.readLong(p3SharedPrefs.prefs, "bg_web_browsing_wifi_first_start", 0L) == 0L || PreferenceStore.readLong(
                    p3SharedPrefs.prefs, "bg_web_browsing_wifi_first_start", 0L
                ) - THIRTY_DAYS_MS > trueTime.timestamp
            ) {
                PreferenceStore.writeLong(p3SharedPrefs.prefs, "bg_web_browsing_wifi_first_start", trueTime.timestamp)
            }
        }
    }

    /**
     * Returns true only when the engine produced a usable result and the mobile or Wi-Fi counter
     * was incremented. Every other path logs its reason and returns false.
     */
    suspend fun performBackgroundSpeedTest(trueTime: TrueTime): Boolean {
        val testType = MeasurementType.SPEED_TEST
        val currentTimestamp = trueTime.timestamp

        // The return inside the catch exits the whole method, so a connectivity error never
        // reaches the config or quota checks.
        val currentConnectivity = try {
            collectionManager.getConnectivityInfo()
        } catch (e: Exception) {
            e.message
            logExecution(testType, trueTime, TestExecutionResult.FAILED_CONNECTIVITY)
            return false
        }

        val isMobile = currentConnectivity.type == ConnectivityType.MOBILE
        val isWiFi = currentConnectivity.type == ConnectivityType.WIFI

        // Quota counters exist only for mobile and Wi-Fi, so other connectivity types cannot be
        // accounted for and are skipped.
        if (!isMobile && !isWiFi) {
            logExecution(testType, trueTime, TestExecutionResult.SKIPPED_NO_WIFI_OR_MOBILE)
            return false
        }

        // The full config is kept because its throttle state is read again just before the run.
        val remoteConfig = RemoteConfig.getConfig()
        val config = remoteConfig?.speedTestBackgroundConfig
            ?: run {
                logExecution(testType, trueTime, TestExecutionResult.SKIPPED_NO_CONFIG)
                return false
            }

        val screenInteractive = usageCollector.isInteractive()
        if (!checkCommonPreExecutionConstraints(testType, trueTime, testType, screenInteractive)) {
            return false
        }

        // determine quota params
        val maxExecutions: Int
        var count: Int
        val lastStart: Long
        val setStart: (Long) -> Unit

        var firstRun = 0L
        val setCount: (Int) -> Unit

        // Each branch picks the limit, counter, cycle start and first-run value for the active
        // network. The setters write the same count and month-start keys that the success path
        // later updates.
        if (isMobile) {
            maxExecutions = config.maximumExecutionPerMonthMobile
            count = p3SharedPrefs.bgSpeedTestCountMobile
            lastStart = p3SharedPrefs.bgSpeedTestMonthStartMobile
            firstRun = p3SharedPrefs.bgSpeedtestMobileFirstRun
            setCount = { value -> PreferenceStore.writeInt(p3SharedPrefs.prefs, "bg_speed_test_count_mobile", value) }
            setStart = { PreferenceStore.writeLong(p3SharedPrefs.prefs, "bg_speed_test_month_start_mobile", it) }
        } else {
            maxExecutions = config.maximumExecutionPerMonthWiFi
            count = p3SharedPrefs.bgSpeedTestCountWifi
            lastStart = p3SharedPrefs.bgSpeedTestMonthStartWifi

            firstRun = p3SharedPrefs.bgSpeedtestWifiFirstRun
            setCount = { value -> PreferenceStore.writeInt(p3SharedPrefs.prefs, "bg_speed_test_count_wifi", value) }
            setStart = { PreferenceStore.writeLong(p3SharedPrefs.prefs, "bg_speed_test_month_start_wifi", it) }
        }

        // Passing this gate may already have reset the counter and cycle start in prefs, even if a
        // later gate stops the run.
        if (!shouldExecuteBasedOnQuota(
                maxExecutions,
                count,
                lastStart,
                setStart,
                setCount,
                trueTime,
                testType,
                firstRun
            )
        ) {
            return false
        }

        // The count is read again because a new cycle resets it. For example, a count of 12 from
        // the previous cycle is reset to 0, and a success then writes 1 rather than 13.
        count = if (isMobile) p3SharedPrefs.bgSpeedTestCountMobile else p3SharedPrefs.bgSpeedTestCountWifi


        val engine = createSpeedTestEngine(appContext)
        val speedTestConfig = SpeedTestConfig(
            downloadUrl = config.downloadUrl,
            uploadUrl = config.uploadUrl,
            latencyHost = config.latencyHost,
            durationMs = config.durationMs,
            warmUpMs = config.warmUpMs,
            initialThreadCount = config.initialThreadCount,
            maxThreadCount = config.maxThreadCount,
            bufferSize = config.bufferSize,
            updateIntervalMs = config.updateIntervalMs,
            thresholdMediumBps = config.thresholdMediumBps,
            thresholdHighBps = config.thresholdHighBps
        )

        // Throttling is checked after quota admission but before the engine runs. Because the
        // counter only grows on success, a throttled run does not use up quota.
        if (remoteConfig?.dauThrottleState == DauThrottleState.SLEEP) {
            logExecution(
                testType,
                trueTime,
                TestExecutionResult.SKIPPED_DAU_THROTTLE_SLEEP
            )
            return false
        }

        return try {
            val speedTestResult = engine.runFullTest(speedTestConfig, TestOrigin.BACKGROUND)

            // A null result is reported as a connectivity type change and does not count toward
            // the quota.
            if (speedTestResult == null) {
                logExecution(
                    testType, trueTime,
                    TestExecutionResult.FAILED_CONNECTIVITY_TYPE_CHANGED
                )
                return false
            }

            // DNS failure and general failure are logged separately, and neither increments the
            // counter.
            if (speedTestResult.throughputStatus == ThroughputStatus.DNS_FAILED) {
                logExecution(testType, trueTime, TestExecutionResult.FAILED_DNS)
                return false
            }
            if (speedTestResult.throughputStatus == ThroughputStatus.FAILED) {
                logExecution(testType, trueTime, TestExecutionResult.FAILED_EXECUTION)
                return false
            }

            // commit quota
            if (isMobile) {
                // The quota is only committed here, after all failure checks, so failed and
                // throwing runs can be retried within the same cycle.
                PreferenceStore.writeInt(p3SharedPrefs.prefs, "bg_speed_test_count_mobile", count + 1)
            } else {
                PreferenceStore.writeInt(p3SharedPrefs.prefs, "bg_speed_test_count_wifi", count + 1)
            }
            p3SharedPrefs.setLastBackgroundSpeedTestTime(currentTimestamp)
            // Runs after the counter write and can set the first-start time for this network if it
            // was unset or too far in the future.
            updateFirstRun(p3SharedPrefs, isMobile, trueTime)
            logExecution(testType, trueTime, TestExecutionResult.SUCCESS)
            true
        } catch (e: Exception) {
            logExecution(testType, trueTime, TestExecutionResult.FAILED_EXECUTION)
            false
        }
    }

    /**
     * Reports its outcome only through logExecution and returns nothing. Runs are spaced by
     * executionIntervalMinutes instead of a monthly quota.
     */
    suspend fun performMultiLatencyTest(trueTime: TrueTime) {
        val testType = MeasurementType.MULTI_LATENCY_TEST
        val currentTimestamp = trueTime.timestamp

        val multiLatencyConfig = RemoteConfig.getConfig()?.multiLatencyTestConfig
        // A config that exists but has no blocks is treated the same as no config, which also
        // keeps blocks.random() below from seeing an empty list.
        if (multiLatencyConfig == null || multiLatencyConfig.blocks.isEmpty()) {
            logExecution(testType, trueTime, TestExecutionResult.SKIPPED_NO_CONFIG)
            return
        }

        // An interval of zero turns the test off.
        if (multiLatencyConfig.executionIntervalMinutes == 0) {
            logExecution(testType, trueTime, TestExecutionResult.SKIPPED_NOT_ENABLED)
            return
        }

        // For example, 15 minutes gives 900,000 ms, so after a run at T the next one is allowed
        // from T + 900,000.
        val intervalMs = multiLatencyConfig.executionIntervalMinutes * 60 * 1000L
        val nextEligibleTime = p3SharedPrefs.getLastMultiLatencyTestTime() + intervalMs
        if (currentTimestamp < nextEligibleTime) {
            val waitTimeSeconds = (nextEligibleTime - currentTimestamp) / 1000
            logExecution(testType, trueTime, TestExecutionResult.SKIPPED_INTERVAL)
            return
        }

        val isScreenInteractive = usageCollector.isInteractive()
        // The multi-latency rule in the common checks lets this test run with the screen off as
        // long as the mobile snapshot is recent.
        if (!checkCommonPreExecutionConstraints(testType, trueTime, testType, isScreenInteractive)) {
            return
        }

        // A default PrivacyConfig is used for masking when the remote one is missing.
        val privacy = RemoteConfig.getConfig()?.privacyConfig ?: PrivacyConfig()

        // Unlike the other tests, a connectivity error does not stop the run; it is treated as
        // NONE, which only skips the ISP lookup.
        val connectivityInfo = try {
            collectionManager.getConnectivityInfo()
        } catch (e: Exception) {
            ConnectivityInfo(ConnectivityType.NONE)
        }
        // ISP details are only fetched on Wi-Fi and are masked with the privacy settings before
        // they are stored.
        val fetched = if (connectivityInfo.type == ConnectivityType.WIFI) {
            NetworkInfoFetcher.fetchNetworkInfo { msg ->
                msg
            }
        } else null

        val ispNetworkInfo = fetched?.let { IpMasking.maskIpAddress(it, privacy) }

        val remoteConfig = RemoteConfig.getConfig()
        // Checked after the ISP lookup, so a throttled run has already made that request but
        // records no result.
        if (remoteConfig?.dauThrottleState == DauThrottleState.SLEEP) {
            logExecution(
                testType,
                trueTime,
                TestExecutionResult.SKIPPED_DAU_THROTTLE_SLEEP
            )
            return
        }

        val engine = createMultiLatencyTestEngine()
        try {
            // A random block is chosen on each run, so different runs can measure different host
            // sets.
            val selectedBlockConfig = multiLatencyConfig.blocks.random()
            selectedBlockConfig.hosts?.map { it.url }
            val multiLatencyTestResult =
                engine.runTests(selectedBlockConfig.hosts, collectionManager)

            // Saving happens before the last-run time is updated. Since save errors are swallowed,
            // the interval restarts even when nothing was stored.
            persistMultiLatencyTestResult(
                multiLatencyTestResult,
                trueTime,
                ispNetworkInfo,
                isScreenInteractive
            )
            p3SharedPrefs.setLastMultiLatencyTestTime(currentTimestamp)
            logExecution(testType, trueTime, TestExecutionResult.SUCCESS)
        } catch (e: Exception) {
            logExecution(testType, trueTime, TestExecutionResult.FAILED_EXECUTION)
        }
    }

    /**
     * Follows the same path as the speed test: config, connectivity, common checks, quota,
     * throttle, run, then commit on success only. Blocks are filtered and a country override is
     * applied before measuring.
     */
    suspend fun performWebBrowsingTest(trueTime: TrueTime): Boolean {
        val testType = MeasurementType.WEB_BROWSING
        val currentTimestamp = trueTime.timestamp

        val config = RemoteConfig.getConfig()?.webBrowsingConfig
        // Deleted blocks and blocks without any non-blank URL are removed. A config whose blocks
        // are all filtered out is reported as SKIPPED_NO_CONFIG.
        val blocks = config?.blocks
            ?.filter { block ->
                !block.deleted && block.targetUrls.any { it.url.isNotBlank() }
            } ?: emptyList()

        if (config == null || blocks.isEmpty()) {
            logExecution(testType, trueTime, TestExecutionResult.SKIPPED_NO_CONFIG)
            return false
        }

        val currentConnectivity = try {
            collectionManager.getConnectivityInfo()
        } catch (e: Exception) {
            e.message
            logExecution(testType, trueTime, TestExecutionResult.FAILED_CONNECTIVITY)
            return false
        }

        val isMobile = currentConnectivity.type == ConnectivityType.MOBILE
        val isWiFi = currentConnectivity.type == ConnectivityType.WIFI

        if (!isMobile && !isWiFi) {
            logExecution(testType, trueTime, TestExecutionResult.SKIPPED_NO_WIFI_OR_MOBILE)
            return false
        }

        val screenInteractiveState = usageCollector.isInteractive()
        if (!checkCommonPreExecutionConstraints(
                testType,
                trueTime,
                MeasurementType.WEB_BROWSING,
                screenInteractiveState
            )
        ) {
            return false
        }

        // determine quota params
        val maxExecutions: Int
        var count: Int
        val setCount: (Int) -> Unit
        var firstRun = 0L
        val lastStart: Long
        val setStart: (Long) -> Unit

        // The mobile and Wi-Fi branches use separate counters, cycle starts and first-run values,
        // so each network type has its own monthly quota.
        if (isMobile) {
            maxExecutions = config.maximumExecutionPerMonthMobile
            count = p3SharedPrefs.bgWebBrowsingCountMobile
            lastStart = p3SharedPrefs.bgWebBrowsingMonthStartMobile
            firstRun = p3SharedPrefs.bgWebBrowsingMobileFirstRun
            setCount =
                { value -> PreferenceStore.writeInt(p3SharedPrefs.prefs, "bg_web_browsing_count_mobile", value) }
            setStart =
                { PreferenceStore.writeLong(p3SharedPrefs.prefs, "bg_web_browsing_month_start_mobile", it) }
        } else {
            maxExecutions = config.maximumExecutionPerMonthWiFi
            count = p3SharedPrefs.bgWebBrowsingCountWifi
            lastStart = p3SharedPrefs.bgWebBrowsingMonthStartWifi
            firstRun = p3SharedPrefs.bgWebBrowsingWifiFirstRun
            setCount =
                { value -> PreferenceStore.writeInt(p3SharedPrefs.prefs, "bg_web_browsing_count_wifi", value) }
            setStart =
                { PreferenceStore.writeLong(p3SharedPrefs.prefs, "bg_web_browsing_month_start_wifi", it) }
        }

        if (!shouldExecuteBasedOnQuota(
                maxExecutions,
                count,
                lastStart,
                setStart,
                setCount,
                trueTime,
                testType,
                firstRun
            )
        ) {
            return false
        }

        // Read again because the quota check may have reset the counter to 0 for a new cycle.
        count = if (isMobile)
            p3SharedPrefs.bgWebBrowsingCountMobile
        else
            p3SharedPrefs.bgWebBrowsingCountWifi

        // Fetch and mask ISP info if Wi-Fi
        val privacy = RemoteConfig.getConfig()?.privacyConfig ?: PrivacyConfig()
        // On mobile the ISP info is null. On Wi-Fi it is null when the fetch returns nothing,
        // otherwise it is masked with the privacy settings.
        val ispNetworkInfo = if (isWiFi) {
            NetworkInfoFetcher.fetchNetworkInfo { msg ->
                msg
            }?.let { raw ->
                IpMasking.maskIpAddress(raw, privacy)
            }
        } else null

        val remoteConfig = RemoteConfig.getConfig()
        if (remoteConfig?.dauThrottleState == DauThrottleState.SLEEP) {
            logExecution(
                testType,
                trueTime,
                TestExecutionResult.SKIPPED_DAU_THROTTLE_SLEEP
            )
            return false
        }

        val checker = createWebBrowsingChecker(appContext)

        // The country code comes from the current location snapshot and is compared without regard
        // to case. Only the first matching override entry is used.
        val blockConfig = blocks.random()
        val currentCountryCode = collectionManager.locationCollector.getLocationSnapshot()?.countryCode?.uppercase()
        // Overrides with only blank URLs fall back to the block's own targetUrls, as does a
        // missing country code or an empty override map.
        val finalConfig = if (currentCountryCode != null && blockConfig.countryUrlOverrides.isNotEmpty()) {
            val selectedCountryUrls = blockConfig.countryUrlOverrides.entries
                .firstOrNull { it.key.uppercase() == currentCountryCode }?.value
                ?.filter { it.url.isNotBlank() }

            if (!selectedCountryUrls.isNullOrEmpty()) {
                selectedCountryUrls
                blockConfig.copy(targetUrls = selectedCountryUrls)
            } else {
                blockConfig
            }
        } else {
            blockConfig
        }

        finalConfig.uniqueId
        finalConfig.targetUrls.toString()
        return try {
            val compositeResult = checker.measureAll(
                config = finalConfig,
                time = trueTime,
                ispNetworkInfo = ispNetworkInfo
            )

            val results = compositeResult.urlResults
            // The run counts as a DNS failure only if there is at least one result and every
            // result is incomplete with an error message containing the exact text "DNS". An empty
            // result list skips this check.
            val allDnsFailed = results.isNotEmpty() && results.all { r -> !r.completed && r.errorMessage?.contains("DNS") == true }
            if (allDnsFailed) {
                logExecution(testType, trueTime, TestExecutionResult.FAILED_DNS)
                return false
            }

            // The checker's own non-success result is logged as it is, without mapping it to
            // another value.
            if (compositeResult.testExecutionResult != TestExecutionResult.SUCCESS) {
                compositeResult.testExecutionResult
                logExecution(testType, trueTime, compositeResult.testExecutionResult)
                return false
            }

            // As with the speed test, the counter and last-run time only advance after a
            // successful measurement.
            if (isMobile) {
                PreferenceStore.writeInt(p3SharedPrefs.prefs, "bg_web_browsing_count_mobile", count + 1)
            } else {
                PreferenceStore.writeInt(p3SharedPrefs.prefs, "bg_web_browsing_count_wifi", count + 1)
            }
            p3SharedPrefs.setLastWebBrowsingTestTime(currentTimestamp)
            updateWebBrowsingFirstRun(isMobile, trueTime)
            logExecution(testType, trueTime, TestExecutionResult.SUCCESS)
            true
        } catch (e: Exception) {
            logExecution(testType, trueTime, TestExecutionResult.FAILED_EXECUTION)
            false
        }
    }
}
