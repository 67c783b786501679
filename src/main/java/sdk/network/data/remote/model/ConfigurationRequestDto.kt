package sdk.network.data.remote.model

import androidx.annotation.Keep
import sdk.data.enums.StandbyBucket

/**
 * A Data Transfer Object for sending configuration requests from the device to the server.
 * It describes the device's state (e.g., location, standby bucket)
 * and the version of the configuration it already has.
 */
@Keep
data class ConfigurationRequestDto(
    val instanceId: String,
    val networkOperatorCountry: String?,
    val latitude: Double?,
    val longitude: Double?,
    val standbyBucket: StandbyBucket,
    val grantedPermissions: List<String>,
    /**
     * The version of the SDK library.
     */
    val sdkVersion: Int,
    /**
     * The version of the configuration currently stored on the device.
     */
    val configVersion: Long = 0
)
