package sdk.data

import sdk.data.enums.MeasurementType
import sdk.data.enums.StandbyBucket
import sdk.data.model.systemInfo.GeneralInfo
import sdk.data.model.time.TrueTime

/**
 * Device registration sample
 *
 * @property time The time in various formats
 * @property instanceId Id of this app installation
 * @property standbyBucket Measure of how recently the app was used.
 * @property grantedPermissions Permissions of Android system
 * @property appPackageName Name of an app that has access ba measurement
 * @property panelId Client identifier
 * @property isScreenInteractive The screen is interactive if it is considered "on"
 * @property generalInfo contains all device-related information
 */
data class DeviceRegistration(
    override val type: MeasurementType = MeasurementType.REGISTRATION,
    override val modelVersion: Int = 20260618,
    override val sdkVersion: Int = 20260721,
    override val time: TrueTime,
    override val instanceId: String,
    override val standbyBucket: StandbyBucket,
    override val grantedPermissions: List<String>,
    override val appPackageName: String?,
    override val panelId: String? = "timber",
    override val isScreenInteractive: Boolean?,
    val generalInfo: GeneralInfo
) : SampleBase()
