package sdk.network

import sdk.data.WebBrowsingTestSample
import sdk.data.enums.MeasurementType
import sdk.data.model.network.NetworkInfo
import sdk.data.model.time.TrueTime
import sdk.data.model.webbrowsing.WebBrowsingResult
import sdk.network.data.remote.webbrowsing.WebBrowsingBlockConfig

/**
 * Runs the web-browsing measurement for [config] and stores the result as a
 * [WebBrowsingTestSample]. Errors while storing the sample are ignored.
 *
 * - [session]: runs the measurement and stores the sample
 * - [config]: the web-browsing block to measure
 * - [time]: timestamp of the sample
 * - [info]: network snapshot attached to the sample
 */
internal class WebBrowsingSampleSaver(
    private val session: MeasurementSession,
    private val config: WebBrowsingBlockConfig,
    private val time: TrueTime,
    private val info: NetworkInfo
) {
    @Suppress("TooGenericExceptionCaught")
    suspend operator fun invoke(): WebBrowsingResult? {
        // The measurement runs outside the try, so its exceptions reach the caller.
        val result = session.measureTargets(config)
        // Only building and saving the sample are guarded here.
        try {
            val webSample = WebBrowsingTestSample(
                timestamp = time,
                testId = session.identityManager.getInstanceId(),
                standbyBucket = DeviceStateReader.getStandbyBucket(),
                requiredPermissions = PermissionsReader.getRequestedPermissions(),
                applicationPackageName = SystemInfoCollector.getGeneralInfo().appPackageName,
                active = DeviceStateReader.isInteractive(),
                metrics = result,
                networkInfo = info
            )
            session.dbHelper.saveMeasurement(
                type = MeasurementType.WEB_BROWSING,
                item = webSample
            )
        } catch (e: Exception) {
        }
        // The result is returned even when the sample could not be built or stored.
        return result
    }
}
