/*
 * Holds one coverage measurement: the shared sample metadata it overrides from SampleBase, a
 * location snapshot, optional mobile and Wi-Fi snapshots, and the connectivity type.
 */
package sdk.data

import sdk.data.enums.MeasurementType
import sdk.data.enums.StandbyBucket
import sdk.data.model.ConnectivityType
import sdk.data.model.location.LocationSnapshot
import sdk.data.model.mobile.MobileSnapshot
import sdk.data.model.time.TrueTime
import sdk.data.model.wifi.WiFiSnapshot

/**
 * Type defaults to COVERAGE and the version numbers are fixed by default. Callers must pass the
 * time, instance id, permissions, package name, screen state, location and connectivity type,
 * while either network snapshot may stay null.
 */
data class CoverageSample(
    override val type: MeasurementType = MeasurementType.COVERAGE,
    override val modelVersion: Int = 20260618,
    override val sdkVersion: Int = 20260721,
    override val time: TrueTime,
    override val instanceId: String,
    override val standbyBucket: StandbyBucket = StandbyBucket.UNKNOWN,
    override val grantedPermissions: List<String>,
    override val appPackageName: String?,
    override val panelId: String? = "timber",
    override val isScreenInteractive: Boolean?,
    val locationSnapshot: LocationSnapshot,

    //Network
    val mobileSnapshot: MobileSnapshot? = null,
    val wiFiSnapshot: WiFiSnapshot? = null,
    val connectivityType: ConnectivityType
) : SampleBase()
