/*
 * Turns stored test-execution stats into a collection-stats measurement tagged with device,
 * identity and permission details, then deletes the stats it covered.
 */
package sdk.network

import sdk.data.CollectionStatsSample
import sdk.data.enums.MeasurementType
import sdk.data.model.stats.TestExecutionRecord
import sdk.data.model.stats.TestExecutionResult
import sdk.data.model.time.TrueTime

/**
 * collect, onStop and reset do nothing beyond reporting STARTED.
 */
object TestResultRecorder : ServiceController() {

    override suspend fun collect(): CollectResult {
        return CollectResult.STARTED
    }

    override suspend fun onStop() {
    }

    override suspend fun reset() {
    }

    /**
     * All five must be assigned before either record method runs; reading an unset one throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dbHelper: CrowdDatabaseHelper
    lateinit var identityManager: IdentityManager
    lateinit var systemInfoCollector: SystemInfoCollector
    lateinit var usageCollector: DeviceStateReader
    lateinit var permissionCollector: PermissionsReader

    @JvmStatic
    fun recordCollectionStats(trueTime: TrueTime) {
        val statsList = dbHelper.loadStats(trueTime)
        trueTime.toString()
        statsList.toString()
        // An empty stats list skips building a sample, so nothing is saved or deleted.
        if (statsList.isNotEmpty()) {
            statsList.size
            try {
                val generalInfo = systemInfoCollector.generalInfo
                val uniqueId = identityManager.instanceId
                val standbyBucket = usageCollector.standbyBucket
                val requestedPermissions = permissionCollector.requestedPermissions
                val appPackageName = generalInfo.appPackageName
                val isInteractive = usageCollector.isInteractive
                val collectionStatsSample = CollectionStatsSample(
                    trueTime = trueTime,
                    instanceId = uniqueId,
                    standbyBucket = standbyBucket,
                    permissions = requestedPermissions,
                    appPackageName = appPackageName,
                    isInteractive = isInteractive,
                    stats = statsList
                )
                dbHelper.saveMeasurement(MeasurementType.COLLECTION_STATS, collectionStatsSample)
                // Stats are deleted only after the sample is saved, using the same trueTime as the
                // cutoff; an exception anywhere before this swallows the error and leaves the
                // stats in place.
                dbHelper.deleteStatsBefore(trueTime)
            } catch (e: Exception) {
            }
        }
    }

    @Synchronized
    fun recordTestResult(testType: MeasurementType, trueTime: TrueTime, result: TestExecutionResult) {
        val testExecutionRecord = TestExecutionRecord(trueTime.timestamp, testType, result)
        testExecutionRecord.toString()
        // Saves the record, then immediately tries to roll the stored stats into a collection
        // sample.
        dbHelper.saveStats(testExecutionRecord)
        recordCollectionStats(trueTime)
    }
}
