/*
 * Tracks wifi and mobile traffic per record by holding one start sample per network type and
 * turning each later sample into a range whose rx/tx difference is persisted onto a record.
 * Samples enter through forwardSample. The first valid sample of a type becomes the start and
 * persists a zero range. Each later sample closes a range from that start, then becomes the new
 * start. For wifi, a loop started by startInterval calls refreshWifiWindow every 10 seconds. That
 * method persists the range from the same, unmoved start up to fresh counters. Both the loop and
 * the callers read and replace currentWifiSample and currentMobileSample.
 */
package com.pelmelix.m2sdk.data_collection.datausage

import android.content.Context
import com.pelmelix.m2sdk.business.events.ConnectionEventListener
import com.pelmelix.m2sdk.business.events.RecordEventListener
import com.pelmelix.m2sdk.business.repositories.MNSIRepository
import com.pelmelix.m2sdk.business.repositories.WifiRepository
import com.pelmelix.m2sdk.core.SdkPreferences
import com.pelmelix.m2sdk.coroutines.CoroutineScopes
import com.pelmelix.m2sdk.logger.M2SDKLogger
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class DataUsageManager(
    context: Context,
    private val wifiRepository: WifiRepository,
    private val mnsiRepository: MNSIRepository,
    val sdkPreferences: SdkPreferences,
) : ConnectionEventListener, RecordEventListener {

    /**
     * Source of the counters. The build methods return null whenever the rx or tx value they read
     * from here is null.
     */
    private val trafficTotals = TrafficTotals()

    /**
     * Start samples of the open windows. Null means no window is open for that type, and the code
     * stores only samples that pass isValid.
     */
    private var currentWifiSample: WifiUsageSample? = null
    private var currentMobileSample: MobileUsageSample? = null

    private var intervalJob: Job? = null
    private val logger = M2SDKLogger.getLogger(LOG_TAG)

    // Period between wifi usage updates while the interval runs
    private val intervalWindowMillis = 10_000L

    /**
     * Clearing a start means the next forwarded sample of that type opens a fresh window with a
     * zero range.
     */
    fun clearWifiSample() {
        currentWifiSample = null
    }

    fun clearMobileSample() {
        currentMobileSample = null
    }

    /**
     * The early return keeps repeated new wifi records from stacking loops. The stopInterval call
     * then discards a finished or cancelled job before a new one is launched.
     */
    fun startInterval() {
        if (intervalJob?.isActive == true) return

        stopInterval()
        M2SDKLogger.getLogger(LOG_TAG).d("$LOG_TAG$LOG_TAG_SUFFIX_INTERVAL", "startInterval ${System.currentTimeMillis()} window=$intervalWindowMillis")

        intervalJob = CoroutineScopes.wifiScope.launch {
            // The delay comes before the refresh, so the first refresh runs one window after the
            // start, and the loop repeats until the job is cancelled.
            while (isActive) {
                delay(intervalWindowMillis)
                M2SDKLogger.getLogger(LOG_TAG).d("$LOG_TAG$LOG_TAG_SUFFIX_INTERVAL", "nextInterval ${System.currentTimeMillis()} window=$intervalWindowMillis")
                refreshWifiWindow()
            }
        }
    }

    fun stopInterval() {
        M2SDKLogger.getLogger(LOG_TAG).d("$LOG_TAG$LOG_TAG_SUFFIX_INTERVAL", "stopInterval ${System.currentTimeMillis()}")
        intervalJob?.cancel()
        intervalJob = null
    }

    /**
     * Takes a new wifi sample and persists the range from the current start sample to it.
     *
     * If the range is invalid the start is reset to the new sample, or cleared when that sample is invalid too.
     */
    fun refreshWifiWindow() {

        // With no start there is nothing to extend. The range is tagged with the start's record
        // id, so usage lands on the record that opened the window.
        val recordId = currentWifiSample?.recordId ?: return

        // get the new point, if not possible null will break the range
        val nextEndPointMaybe = buildWifiSample(recordId = recordId)
        // Counters are unavailable, so the start is dropped and the next sample begins a new
        // window.
        if (nextEndPointMaybe == null) {
            clearWifiSample()
            return
        }

        // build the range from the current start sample to the new point
        val range = currentWifiSample?.makeRangeTo(nextEndPointMaybe)
        // makeRangeTo returns null when the sample classes differ or either sample is invalid. In
        // that case the start is kept unchanged.
        if (range == null) {
            return
        }

        M2SDKLogger.getLogger(LOG_TAG).d("$LOG_TAG$LOG_TAG_SUFFIX_INTERVAL", "updateCurrentWindowWifiDataRange Updated $range")
        // A range that runs backwards or exceeds the rate cap moves the start to the new sample. A
        // valid range leaves the start in place, so every tick persists cumulative usage. For
        // example, a start at rx 1,000 with ticks at 5,000 and 9,000 persists 4,000 and then
        // 8,000.
        if (!range.isValid()) {
            logger.d(LOG_TAG, "updateCurrentWindowWifiDataRange resetting start:\n${range.describe()}")
            if (nextEndPointMaybe.isValid()) {
                currentWifiSample = nextEndPointMaybe
            } else {
                clearWifiSample()
            }

            return
        }

        persistRange(range)
    }


    fun forwardSample(
        sample: UsageSample,
    ) {
        processDataSample(sample)
    }

    private fun processDataSample(
        inputSample: UsageSample,
    ) {

        val isWifiSample = inputSample is WifiUsageSample
        // Picks the stored start that matches the incoming sample's network type.
        val getSamplePoint = when (isWifiSample) {
            true -> currentWifiSample
            false -> currentMobileSample
        }

        // First sample of its type: an invalid one is dropped. A valid one becomes the start, and
        // a start-to-itself range with zero totals is persisted.
        if (getSamplePoint == null) {
            M2SDKLogger.getLogger(LOG_TAG).d(LOG_TAG, "processNextDataRange Initial $getSamplePoint")
            if (!inputSample.isValid()) {
                return
            } else {
                when (isWifiSample) {
                    true -> {
                        currentWifiSample = inputSample as WifiUsageSample
                    }

                    false -> {
                        if (inputSample is MobileUsageSample) {
                            currentMobileSample = inputSample
                        }
                    }
                }
            }
            M2SDKLogger.getLogger(LOG_TAG).d(
                LOG_TAG,
                "processNextDataRange Initial ${inputSample::class.simpleName} Rx=0 Tx=0 ",
            )
            val newRange = when (inputSample) {
                is WifiUsageSample -> WifiUsageRange(
                    recordId = inputSample.recordId,
                    start = inputSample,
                    end = inputSample
                )

                else -> MobileUsageRange(
                    recordId = inputSample.recordId,
                    start = inputSample,
                    end = inputSample
                )
            }

            persistRange(newRange)

            return
        }

        if (isWifiSample) {
            val previousRecordId = getSamplePoint.recordId
            val previousRx = getSamplePoint.rxBytes
            val previousTx = getSamplePoint.txBytes
            val nextRecordId = inputSample.recordId
            val nextRx = inputSample.rxBytes
            val nextTx = inputSample.txBytes
        }

        M2SDKLogger.getLogger(LOG_TAG).d(LOG_TAG, "processNextDataRange Next $inputSample")

        // The range takes the start's record id, so usage since the start goes to the previous
        // record. For example, a start for record 7 at rx 1,000 and a sample for record 8 at rx
        // 6,000 persist 5,000 on record 7. The record 8 sample then becomes the start. When the
        // range is null, the start is not replaced.
        var normalSample = getSamplePoint.makeRangeTo(inputSample)
        if (normalSample != null) {
            M2SDKLogger.getLogger(LOG_TAG).d(LOG_TAG, "processNextDataRange Final $normalSample")

            // An invalid range is persisted here anyway, because persistRange rejects it itself.
            // The log below only records the reason.
            persistRange(normalSample)

            if (!normalSample.isValid()) {
                logger.d(
                    LOG_TAG,
                    "processNextDataRange resetting start:\n${normalSample.describe()}"
                )
            }

            if (!inputSample.isValid()) {
                when (isWifiSample) {
                    true -> clearWifiSample()
                    false -> clearMobileSample()
                }
            } else {
                when (inputSample) {
                    is WifiUsageSample -> { currentWifiSample = inputSample }
                    is MobileUsageSample -> { currentMobileSample = inputSample }
                }
            }
        }

        // the stored start takes over the id of the newest record
        getSamplePoint.recordId = inputSample.recordId
    }

    /**
     * Persist a valid range onto its record
     */
    private fun persistRange(
        dataUsageRange: UsageRange,
    ) {
        // All persistence passes through this gate, so a negative, time-reversed or over-cap range
        // never reaches a repository.
        if (!dataUsageRange.isValid()) {
            logger.d(LOG_TAG, "updateDataUsageToRecord invalid Range:\n${dataUsageRange.describe()}")
            return
        }

        // Each subtype goes to its own repository on its own scope. The launches are not awaited,
        // so writes finish after this method returns.
        when (dataUsageRange) {
            is WifiUsageRange -> CoroutineScopes.launchWifi {
                wifiRepository.updatePrevRecordDataUsage(dataUsageRange)
            }

            is MobileUsageRange -> CoroutineScopes.launchMnsi {
                mnsiRepository.updateMobileSignalRxTx(dataUsageRange)
            }
        }
    }

    /**
     * Both counters must be present. The timestamp is taken now, so a sample's time is when it was
     * built, not when its record was created.
     */
    fun buildMobileSample(
        recordId: Int
    ): MobileUsageSample? {

        val txBytes = trafficTotals.mobileTx ?: return null
        val rxBytes = trafficTotals.mobileRx ?: return null

        return MobileUsageSample(
            recordId = recordId,
            timestamp = System.currentTimeMillis(),
            rxBytes = rxBytes,
            txBytes = txBytes,
        )
    }

    fun buildWifiSample(
        recordId: Int,
    ): WifiUsageSample? {
        val txBytes = trafficTotals.wifiTx ?: return null
        val rxBytes = trafficTotals.wifiRx ?: return null

        return WifiUsageSample(
            recordId = recordId,
            timestamp = System.currentTimeMillis(),
            rxBytes = rxBytes,
            txBytes = txBytes,
        )
    }

    companion object {

        const val LOG_TAG = "DATA_USAGE_MANAGER"
        const val LOG_TAG_SUFFIX_INTERVAL = "_INTERVAL"

        /**
         * Per-second byte caps. UsageRange multiplies them by the range's whole seconds, with a
         * minimum of one.
         */
        const val MAX_OVERALL_DATA_MOBILE_BYTES_PER_SECOND: Long = 25_000_000L

        const val MAX_OVERALL_DATA_WIFI_BYTES_PER_SECOND: Long = 100_000_000L

        /**
         * Ensure that usage samples are of the same type and both valid
         */
        private fun isRangePossible(
            start: UsageSample,
            end: UsageSample
        ): Boolean {

            // Exact class equality, so a wifi sample and a mobile sample never form a range.
            if (start::class != end::class) {
                M2SDKLogger.getLogger(LOG_TAG)
                    .d(LOG_TAG, "isDataRangePossible types did not match cannot make range start=${start::class.simpleName} end=${end::class.simpleName}")
                return false
            }

            if (!start.isValid() || !end.isValid()) {
                M2SDKLogger.getLogger(LOG_TAG).d(LOG_TAG, "isDataRangePossible a point is invalid did not make range start=${start} end=${end}")
                return false
            }

            return true
        }

        private fun UsageSample.isValid(): Boolean {
            return timestamp > 0L &&
                rxBytes >= 0L &&
                txBytes >= 0L
        }

        /**
         * The range carries the receiver's record id. A wifi start gives a WifiUsageRange, and any
         * other start gives a MobileUsageRange.
         */
        private fun UsageSample.makeRangeTo(
            end: UsageSample
        ): UsageRange? {

            if (!isRangePossible(this, end)) {
                return null
            }

            val rangeInstance = when (this) {
                is WifiUsageSample -> {
                    val totalRx = end.rxBytes - rxBytes
                    val totalTx = end.txBytes - txBytes

                    WifiUsageRange(
                        recordId = recordId,
                        start = this,
                        end = end,
                    )
                }
                else -> {
                    MobileUsageRange(
                        recordId = recordId,
                        start = this,
                        end = end,
                    )
                }
            }

            return rangeInstance
        }

    }
}
